/*
 * Shows an attendance panel inside the parent frame, with counts of all, signed and unsigned
 * students taken from a class record. The constructor inflates the layout, fills the counts
 * through updateUI, builds the signed and unsigned summary entries and adds the view to the
 * parent. Pressing start-sign asks the server for a sign-in QR code for the class record. When the
 * response carries an image URL, it opens the projection activity with the code, the counts and
 * the unsigned students. Pressing back hides the panel and shows the parent's fixed content again.
 */
package com.eldaren.weclassapp.Tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldaren.weclassapp.Entities.AttendItemEntity;
import com.eldaren.weclassapp.Entities.ClassRecInfoEntity;
import com.eldaren.weclassapp.Entities.Item;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.Entities.Student;
import com.eldaren.weclassapp.Entities.SubItem;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.ProjectionMiracastActivity;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Attend extends BaseTool implements View.OnClickListener {
    private View view_attend;
    private TextView total_stu;
    private TextView signed_stu;
    private TextView unsigned_stu;
    private Button start_sign;
    private ImageView back_main;
    /**
     * Class record id, sent as the kclassRecId query parameter of the QR request and stored on the
     * entity handed to the projection activity.
     */
    private int kclassRecId;
    private Context mContext;

    private AttendListener attendListener;

    /**
     * Both lists start empty, but updateUI replaces them with the class record's own lists, so
     * later reads see whatever updateUI last stored.
     */
    private ArrayList<Student> unSignedStudents = new ArrayList<>();
    private ArrayList<Student> signedStudents = new ArrayList<>();
    private ArrayList<AttendItemEntity> attendStudentsList = new ArrayList<>();


    public Attend(Context context, FrameLayout parentView, int kclassRecId, ClassRecInfoEntity classRecInfoEntity) {
        super(parentView);
        if (view_attend == null) {
            this.mContext = context;
            this.kclassRecId = kclassRecId;
            view_attend = View.inflate(context, R.layout.layout_attend, null);
            total_stu = view_attend.findViewById(R.id.total_stu);
            signed_stu = view_attend.findViewById(R.id.signed_stu);
            unsigned_stu = view_attend.findViewById(R.id.unsigned_stu);
            start_sign = view_attend.findViewById(R.id.start_sign);
            start_sign.setOnClickListener(this);
            back_main = view_attend.findViewById(R.id.back_main);
            back_main.setOnClickListener(this);
            // updateUI must run after the three count TextViews are found, since it writes to
            // them, and before the titles below, which read the list sizes it sets; with 12 signed
            // and 8 unsigned students the titles read 已签到（12） and 未签到（8）.
            updateUI(classRecInfoEntity);
            AttendItemEntity signedStudentsEntity = new AttendItemEntity();
            AttendItemEntity unSignedStudentsEntity = new AttendItemEntity();
            signedStudentsEntity.setTitle("已签到（" + signedStudents.size() + "）");
            signedStudentsEntity.setAttendStudents(signedStudents);
            unSignedStudentsEntity.setTitle("未签到（" + unSignedStudents.size() + "）");
            unSignedStudentsEntity.setAttendStudents(unSignedStudents);
            attendStudentsList.add(signedStudentsEntity);
            attendStudentsList.add(unSignedStudentsEntity);
            // The two summary SubItems take the list sizes at this moment and are reused as the
            // sub items of every QR request.
            unSignedStudentsSubItem = new SubItem();
            signedStudentsSubItem = new SubItem();
            unSignedStudentsSubItem.setDesc("未签到");
            signedStudentsSubItem.setDesc("已签到");
            unSignedStudentsSubItem.setHits(unSignedStudents.size());
            signedStudentsSubItem.setHits(signedStudents.size());
            view_attend.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view_attend.setVisibility(View.VISIBLE);
            parentView.addView(view_attend);
        } else {
            view_attend.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_main:
                // Hides only this panel; setContentViewVisible in BaseTool then shows the
                // fixed_content view of the same parent frame.
                setAttendViewVisible(View.GONE);
                setContentViewVisible();
                break;
            case R.id.start_sign:
                fetchQrCode(kclassRecId);
                break;
            default:
                break;
        }
    }

    /************
     * 设置AttendView显示或隐藏
     *************/
    public void setAttendViewVisible(int viewVisible) {
        if (view_attend != null) {
            view_attend.setVisibility(viewVisible);
        }
    }


    /********************
     * fetch 二维码
     *****************/
    private void fetchQrCode(int kclassRecId) {
        // The URL is the app base URL plus /REST/signStudents with three query parameters; for
        // record 15 it ends in /REST/signStudents?imgSize=200&kclassRecId=15&qrValidSeconds=30.
        String url = MyApplication.appBaseUrl + "/REST/signStudents";
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("imgSize", "200");
        builder.appendQueryParameter("kclassRecId", kclassRecId + "");
        builder.appendQueryParameter("qrValidSeconds", "30");
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // Without qrImgUrl nothing is launched, and a long toast says the QR code failed
                // to load.
                if (response.has("qrImgUrl")) {
                    try {
                        Item attendItem = new Item();
                        // The item name is signed over total, so 12 signed and 8 unsigned give
                        // 12/20.
                        attendItem.setiName(signedStudents.size() + "/" + (signedStudents.size() + unSignedStudents.size()));
                        ArrayList<SubItem> subItems = new ArrayList<>();
                        subItems.add(unSignedStudentsSubItem);
                        subItems.add(signedStudentsSubItem);
                        attendItem.setSubItems(subItems);
                        String qrImgUrl = response.getString("qrImgUrl");
                        // getString throws JSONException when verifyCode is missing; the catch
                        // below only prints the trace, so in that case the activity is not
                        // started.
                        String verifyCode = response.getString("verifyCode");
                        OthersEntity othersEntity = new OthersEntity();
                        othersEntity.setType(60);
                        othersEntity.setVerifyCode(verifyCode);
                        othersEntity.setQrCode(true);
                        othersEntity.setThumbnailUrl(qrImgUrl);
                        othersEntity.setStudentCount(signedStudents.size() + unSignedStudents.size());
                        othersEntity.setChild(attendItem);
                        // Only the unsigned students travel with the entity as its data, while the
                        // total count is set separately above.
                        othersEntity.setData(unSignedStudents);
                        othersEntity.setKclassRecId(kclassRecId);
                        Intent intent = new Intent(mContext, ProjectionMiracastActivity.class);
                        intent.putExtra("othersEntity", othersEntity);
                        intent.putExtra("actionBarTitle", "签到二维码");
                        mContext.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showLong(mContext, "加载二维码失败");
                }
            }

            @Override
            public void onFail(String msg) {
                // On a failed request the callback's message is shown unchanged in a long toast.
                ToastUtils.showLong(mContext, msg);
            }
        });
    }


    private SubItem unSignedStudentsSubItem;
    private SubItem signedStudentsSubItem;

    /**
     * Replaces both list references with the record's own lists, which must not be null, and
     * writes the counts. The total is added as ints before the string join, so 12 and 8 show as
     * 20, not 128.
     */
    public void updateUI(ClassRecInfoEntity classRecInfoEntity) {
        signedStudents = classRecInfoEntity.getSignedStudents();
        unSignedStudents = classRecInfoEntity.getUnSignedStudents();
        total_stu.setText(signedStudents.size() + unSignedStudents.size() + "");
        signed_stu.setText(signedStudents.size() + "");
        unsigned_stu.setText(unSignedStudents.size() + "");
    }


    public void setAttendListener(AttendListener attendListener) {
        this.attendListener = attendListener;
    }

    /************
     * 回调事件
     ***********/
    public interface AttendListener {
        void onBtnChecked();

        void onBtnUnchecked(int stuIndex);

        void onEndRandom();
    }


}
