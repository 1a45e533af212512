/*
 * Builds REST URLs on MyApplication.appBaseUrl, sends them through the HttpUtil singleton, and
 * either handles the reply itself or passes it to a callback the caller supplies. The two QR
 * methods show a progress dialog first and hide it at the end of onSuccess and in onFail. On
 * success they either open a popup with the QR image or start ProjectionMiracastActivity with an
 * OthersEntity, depending on MyApplication.isSameScreen(). The other public methods only build the
 * request and hand it on.
 */
package com.eldaren.weclassapp.Business;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.eldaren.weclassapp.Entities.Activity;
import com.eldaren.weclassapp.Entities.FileInfo;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.ProjectionMiracastActivity;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;
import com.eldaren.weclassapp.helper.QrCodePopupHelper;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KClassRest {

    /**
     * Requests a QR image for the given activity and shows it; act.getId() and act.getName() are
     * both read, so act must not be null.
     */
    public static void getAssQR(final Context context, Activity act) {
        ProgressDialogUtils.showProgressDialog(context, context.getString(R.string.loading));
        String url = MyApplication.appBaseUrl + "/REST/getAssQR";
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        // The popup branch below rewrites only the exact text width=200&height=200, so whether the
        // image is enlarged depends on the returned URL containing that text.
        int size = 300;
        uriBuilder.appendQueryParameter("imgSize", "" + size);
        uriBuilder.appendQueryParameter("actId", "" + act.getId());
        HttpUtil.getInstance().request(uriBuilder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // A response without qrImgUrl goes to the failure toast, and the dialog is still
                // hidden afterwards.
                if (response.has("qrImgUrl")) {
                    if (MyApplication.isSameScreen()) {
                        try {
                            // The popup gets an absolute URL: appBaseUrl plus the returned path
                            // with width=200&height=200 changed to width=400&height=400, so
                            // "...?width=200&height=200" becomes "...?width=400&height=400";
                            // replaceAll reads the first argument as a regex, but it holds no
                            // special characters.
                            QrCodePopupHelper popupHelper = new QrCodePopupHelper(context, MyApplication.appBaseUrl + response.getString("qrImgUrl")
                                    .replaceAll("width=200&height=200", "width=400&height=400"));
                            popupHelper.showPopupWindow();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        OthersEntity oFile = new OthersEntity();
                        try {
                            // Unlike the popup branch, this stores the raw qrImgUrl without the
                            // appBaseUrl prefix or the size rewrite.
                            String url = response.getString("qrImgUrl");
                            // Sets type 10 and the QR flag; kclassRecId keeps its default 0 here,
                            // unlike in fetchQrCode.
                            oFile.setType(10);
                            oFile.setThumbnailUrl(url);
                            oFile.setQrCode(true);

                            Intent intent = new Intent(context, ProjectionMiracastActivity.class);
                            // OthersEntity is Serializable, so it travels as the othersEntity
                            // extra, and the title appends a fixed caption to the activity name.
                            intent.putExtra("othersEntity", oFile);
                            String title = act.getName() + " 测评二维码 微信扫一扫";
                            intent.putExtra("actionBarTitle", title);
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtils.showLong(context, "加载二维码失败");
                }
                // Runs after both branches and after the toast, so a caught JSONException still
                // closes the dialog.
                ProgressDialogUtils.hideProgressDialog(context);
            }

            @Override
            public void onFail(String msg) {
                ProgressDialogUtils.hideProgressDialog(context);
                ToastUtils.showLong(context, msg);
            }
        });
    }

    /**
     * Calls REST/openQuiz with quizId and kclassRecId and shows the returned QR the same way
     * getAssQR does, but with qrImgSize 200 and msg as the projection title.
     */
    public static void fetchQrCode(final Context context, final int kclassRecId, final int quizId, final int type, final String msg) {
        ProgressDialogUtils.showProgressDialog(context, context.getString(R.string.loading));
        String url = MyApplication.appBaseUrl + "/REST/openQuiz";
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        // The 200 here matches the width=200&height=200 text that the popup branch rewrites.
        int size = 200;
        uriBuilder.appendQueryParameter("qrImgSize", "" + size);
        uriBuilder.appendQueryParameter("kclassRecId", "" + kclassRecId);
        uriBuilder.appendQueryParameter("quizId", "" + quizId);
        HttpUtil.getInstance().request(uriBuilder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                if (response.has("qrImgUrl")) {
                    if (MyApplication.isSameScreen()) {
                        try {
                            QrCodePopupHelper popupHelper = new QrCodePopupHelper(context, MyApplication.appBaseUrl + response.getString("qrImgUrl")
                                    .replaceAll("width=200&height=200", "width=400&height=400"));
                            popupHelper.showPopupWindow();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        OthersEntity oFile = new OthersEntity();
                        try {
                            String url = response.getString("qrImgUrl");
                            oFile.setType(10);
                            oFile.setThumbnailUrl(url);
                            oFile.setQrCode(true);//二维码格式
                            // Sends the record id along with the entity to the projection screen;
                            // getAssQR leaves it at 0.
                            oFile.setKclassRecId(kclassRecId);//课堂实录ID
                            Intent intent = new Intent(context, ProjectionMiracastActivity.class);
                            intent.putExtra("othersEntity", oFile);
                            intent.putExtra("actionBarTitle", msg);
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtils.showLong(context, "加载二维码失败");
                }
                ProgressDialogUtils.hideProgressDialog(context);
            }

            @Override
            public void onFail(String msg) {
                // This msg is onFail's own parameter and hides the outer title argument, so the
                // toast shows the failure text that HttpUtil passes in.
                ProgressDialogUtils.hideProgressDialog(context);
                ToastUtils.showLong(context, msg);
            }
        });
    }

    /**
     * Parses url and rebuilds it unchanged through Uri.Builder, then sends it; success prints the
     * JSON to standard output and failure shows a toast.
     */
    private void fetchFileInfo(final Context context, String url) {
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();

        HttpUtil.getInstance().request(uriBuilder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {

                System.out.println(response);
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showLong(context, msg);
            }
        });
    }

    /**
     * Linear scan that returns the first FileInfo whose uuid equals the given one, or null for an
     * empty list or no match; for [a, b] where only b matches, it returns b. A null list, or an
     * element before the match whose getUuid() is null, throws NullPointerException.
     */
    private FileInfo searchFileInfo(ArrayList<FileInfo> finFiles, String uuid) {
        if (!finFiles.isEmpty()) {
            FileInfo temp = null;
            for (FileInfo fileInfo : finFiles) {
                if (fileInfo.getUuid().equals(uuid)) {
                    temp = fileInfo;
                    break;
                }
            }
            return temp;
        }

        return null;
    }

    /**
     * POSTs params and expects a JSONArray; success is ignored and failure is only logged under
     * the tag "fail", so the caller gets no result back.
     */
    public static void createUpdateOther4Rec(Map<String, Object> params) {
        HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "REST/createUpdateOther4Rec", params, new HttpCallBack<JSONArray>() {
            @Override
            public void onSuccess(JSONArray response) {

            }

            @Override
            public void onFail(String msg) {
                Log.d("fail", msg);
            }
        });
    }

    /**
     * Passes a raw HttpCallBack straight through, so the response type is whatever the caller's
     * callback declares.
     */
    public static void updateRawBizObject(Map<String, Object> params, HttpCallBack httpCallBack) {
        HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "BIZREST/updateRawBizObject", params, httpCallBack);
    }

    /**
     * GETs REST/getClassRec with kclassRecId as a query parameter; the caller's callback handles
     * both outcomes, and no dialog is shown.
     */
    public static void fetchClassRec(int kclassRecId, HttpCallBack<JSONObject> callBack){
        String url = MyApplication.appBaseUrl + "/REST/getClassRec";
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        uriBuilder.appendQueryParameter("kclassRecId", "" + kclassRecId);
        HttpUtil.getInstance().request(uriBuilder.toString(), callBack);
    }

    public static void getQuizResult(int kclassRecId, int assId, HttpCallBack<JSONObject> callBack){

        String url = MyApplication.appBaseUrl + "REST/getQuizResult";
        Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
        uriBuilder.appendQueryParameter("kclassRecId", "" + kclassRecId);
        // assId is sent under the key quizId, the same key fetchQrCode uses for its quizId.
        uriBuilder.appendQueryParameter("quizId", "" + assId);

        HttpUtil.getInstance().request(uriBuilder.toString(), callBack);
    }
}
