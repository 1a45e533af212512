/*
 * A dialog for adding scores in one of three modes, chosen with a radio group. Team and single
 * modes ask the server for a QR code and load it into scoreQrCodeImage. Number mode sends a score
 * for a typed student number straight away. onCreateView reads the arguments, wires the listeners,
 * and checks the single button, which loads the first QR code. It also parses scoreConfig to fill
 * in the team text. Every request opens a progress dialog that one of its result paths closes, and
 * onStart and onResume set the dialog window to 80% of the display width.
 */
package com.eldaren.weclassapp.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.StringUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityAddScoreFragment extends DialogFragment {
    private final String TAG = ActivityAddScoreFragment.class.getSimpleName();
    private int kclassRecId;
    /**
     * Assigned in onCreateView after the radio listener is registered but before any button is
     * checked; the single-mode branch of that listener reads it, so checking a button earlier
     * would hit a null picker.
     */
    private NumberPicker score_picker;
    private Context mContext;
    private NumberPicker num_amount;
    /**
     * JSON of nested maps; only type2's "speaker" and "member" entries are read, to build the team
     * mode text.
     */
    private String scoreConfig;
    private ImageView scoreQrCodeImage;
    private EditText studentNum;
    private Button stu_add_score;
    private int kclassId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_add_score, container);

        // The arguments bundle is required; a fragment shown without one fails on the next line.
        // Both ids fall back to 0 when absent, and scoreConfig may be null, which the isEmpty
        // check below handles.
        Bundle bundleObject = getArguments();
        kclassRecId = bundleObject.getInt("kclassRecId", 0);
        kclassId = bundleObject.getInt("kclassId");
        scoreConfig = bundleObject.getString("scoreConfig");
        RadioGroup score_group = view.findViewById(R.id.score_group);
        RadioButton score_single = view.findViewById(R.id.score_single);
        RadioButton score_team = view.findViewById(R.id.score_team);
        RadioButton score_num = view.findViewById(R.id.score_num);

        LinearLayout score_team_container = view.findViewById(R.id.score_team_container);
        LinearLayout score_other_container = view.findViewById(R.id.score_other_container);
        LinearLayout score_num_container = view.findViewById(R.id.score_num_container);

        scoreQrCodeImage = view.findViewById(R.id.qrcode_image);

        studentNum = view.findViewById(R.id.student_num);
        stu_add_score = view.findViewById(R.id.stu_add_score);
        // Score sent by number mode, limited to 1 to 100.
        num_amount = view.findViewById(R.id.num_amount);
        num_amount.setMinValue(1);//设置最小值
        num_amount.setMaxValue(100);//设置最大值


        score_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Team mode asks for scoreType 2 with level "speaker". Single mode asks for
                // scoreType 4 with the picker's level. Each selection starts a new request.
                if (score_team.getId() == checkedId) {
                    score_team_container.setVisibility(View.VISIBLE);
                    score_other_container.setVisibility(View.GONE);
                    score_num_container.setVisibility(View.GONE);

                    scoreQrCodeImage.setVisibility(View.VISIBLE);
                    getAddScoreQR(kclassRecId, 2, "speaker");
                }
                if (score_single.getId() == checkedId) {
                    score_team_container.setVisibility(View.GONE);
                    score_other_container.setVisibility(View.VISIBLE);
                    score_num_container.setVisibility(View.GONE);

                    scoreQrCodeImage.setVisibility(View.VISIBLE);
                    getAddScoreQR(kclassRecId, 4, score_picker.getValue() + "");
                }
                // Number mode shows its container, hides the QR image and sends no request;
                // scoring then happens only through the add button.
                if (score_num.getId() == checkedId) {
                    score_team_container.setVisibility(View.GONE);
                    score_other_container.setVisibility(View.GONE);
                    score_num_container.setVisibility(View.VISIBLE);

                    scoreQrCodeImage.setVisibility(View.GONE);
                }
            }
        });


        stu_add_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text and picker value are read at click time and passed on as they
                // are; an empty student number is still sent.
                addScoreByStuNo(studentNum.getText().toString(), kclassRecId, num_amount.getValue());
            }
        });

        // Level for single mode, 1 to 100. Its value starts at the minimum, so the first QR
        // request asks for level "1".
        score_picker = view.findViewById(R.id.score_picker);
        score_picker.setMinValue(1);//设置最小值
        score_picker.setMaxValue(100);//设置最大值

        // This must run after the checked-change listener is set and the picker's range. Checking
        // the button fires the listener, which shows the single-mode container and loads the
        // initial QR code with level "1".
        score_single.setChecked(true);


        // Every step of the picker starts a new QR request with its own progress dialog, so
        // scrolling from 1 to 5 sends four requests.
        score_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                getAddScoreQR(kclassRecId, 4, newVal + "");
            }
        });

        TextView teamText = view.findViewById(R.id.teamText);

        if (!StringUtils.isEmpty(scoreConfig)) {
            Gson gson = new Gson();
            Map<String, Map<String, Double>> scoreConfigMap;

            try {
                // Expects a shape like {"type2":{"speaker":3,"member":1}}, giving the text "演讲者 +3
                // ，小组其他成员 +1". A missing type2 entry or key throws inside the try, so the text
                // keeps its layout default.
                scoreConfigMap = gson.fromJson(scoreConfig, new TypeToken<Map<String, Map<String, Double>>>() {
                }.getType());

                double speaker = scoreConfigMap.get("type2").get("speaker");
                double member = scoreConfigMap.get("type2").get("member");

                // The pattern has only integer digits, so fractions are dropped with the default
                // half-even rounding: 2.5 becomes "2" and 3.5 becomes "4".
                DecimalFormat decimalFormat = new DecimalFormat("###################");//格式化设置
                teamText.setText("演讲者" + " +" + decimalFormat.format(speaker) + " ，小组其他成员" + " +" + decimalFormat.format(member));

            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return view;
    }

    /**
     * Builds the URL with the query parameters stuNo, kclassRecId and score, all encoded by
     * Uri.Builder. For example "A1", 5 and 3 give
     * ".../REST/addScoreByStuNo?stuNo=A1&kclassRecId=5&score=3". The reply is shown in a dialog.
     */
    private void addScoreByStuNo(String stuNo, int kclassRecId, int score) {
        String url = MyApplication.appBaseUrl + "/REST/addScoreByStuNo";
        Uri parseUri = Uri.parse(url);
        Uri.Builder builder = parseUri.buildUpon();

        builder.appendQueryParameter("stuNo", stuNo);
        builder.appendQueryParameter("kclassRecId", kclassRecId + "");
        builder.appendQueryParameter("score", score + "");

        ProgressDialogUtils.showProgressDialog(getContext(), "loading...");
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // "message" is checked first, so a reply carrying both keys is shown as a success.
                // A reply with neither key shows nothing beyond closing the progress dialog.
                if (response.has("message")) {
                    try {
                        new SweetAlertDialog(getContext(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("消息")
                                .setContentText(getContext().getString(R.string.add_score_success) + ": " + response.getString("message"))
                                .show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (response.has("error")) {
                    try {
                        new SweetAlertDialog(getContext(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("消息")
                                .setContentText(getContext().getString(R.string.add_score_fail) + ": " + response.getString("error"))
                                .show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs after whichever branch was taken, so the progress dialog closes even when a
                // key cannot be read.
                ProgressDialogUtils.hideProgressDialog(getContext());
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showLong(getContext(), msg);
                ProgressDialogUtils.hideProgressDialog(getContext());
            }
        });

    }


    /**
     * Requests a score QR code and loads it into scoreQrCodeImage. When an image is loaded, the
     * progress dialog is closed by the Glide listener rather than by this callback.
     */
    private void getAddScoreQR(int kclassRecId, int scoreType, String scoreLevel) {
        String url = MyApplication.appBaseUrl + "/REST/getAddScoreQR";

        Uri parseUri = Uri.parse(url);
        Uri.Builder builder = parseUri.buildUpon();

        // The requested image size is fixed at 400 whatever the mode.
        builder.appendQueryParameter("imgSize", "400");
        builder.appendQueryParameter("kclassRecId", kclassRecId + "");
        builder.appendQueryParameter("scoreType", scoreType + "");
        builder.appendQueryParameter("scoreLevel", scoreLevel);

        // The dialog opened here closes on exactly one path: at once when there is no qrImgUrl or
        // no context, on a JSON error, on failure of the request, or in the Glide listener once
        // the image loads or fails.
        ProgressDialogUtils.showProgressDialog(getContext(), "loading...");
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A dialog closed before the answer has no context left to load the image in.
                    if (response.has("qrImgUrl") && getContext() != null) {
                        Glide
                                .with(getContext())
                                .load(MyApplication.appBaseUrl + response.getString("qrImgUrl"))
                                .listener(new RequestListener<String, GlideDrawable>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                                        ProgressDialogUtils.hideProgressDialog(getContext());
                                        ToastUtils.showLong(getContext(), "数据加载失败");
                                        // Returning false lets Glide go on with its normal failure
                                        // handling of the target after the progress dialog is
                                        // closed and the toast shown.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        ProgressDialogUtils.hideProgressDialog(getContext());
                                        // Returning false lets Glide put the image into
                                        // scoreQrCodeImage itself.
                                        return false;
                                    }
                                })
                                /**单独为图片设置缓存*/
                                .skipMemoryCache(false)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(scoreQrCodeImage);
                    } else {
                        ProgressDialogUtils.hideProgressDialog(getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ProgressDialogUtils.hideProgressDialog(getContext());
                }
            }

            @Override
            public void onFail(String msg) {
                if (getContext() != null) {
                    ToastUtils.showLong(getContext(), msg);
                }
                ProgressDialogUtils.hideProgressDialog(getContext());
            }
        });

    }


    @Override
    public void onResume() {

        // onStart has already set the same width; it is set again here before super.onResume().
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width is 80% of the display width, cut to an int: a 1080 px wide display gives 864.
        layoutParams.width = (int) (defaultDisplay.getWidth() * 0.8);
        window.setAttributes(layoutParams);

        super.onResume();


    }

    @Override
    public void onStart() {
        // Runs before onResume, so the window already has its width when it first shows.
        super.onStart();
        //设置Dialog的宽
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (defaultDisplay.getWidth() * 0.8);
        window.setAttributes(layoutParams);
    }


}
