/*
 * Builds a score-adding panel, attaches it to the given FrameLayout, and offers three modes
 * through a radio group: single, team and by student number. Single and team modes ask the server
 * for a QR image and load it into scoreQrCodeImage with Glide. Number mode hides the QR and posts
 * the typed student number with the amount from num_amount. The scoreConfig field starts from the
 * passed ClassRecInfoEntity and feeds the team description text; it is replaced from the server
 * each time the team mode is picked. The submit button is enabled by a text watcher on the student
 * number and disabled while a submit request runs.
 */
package com.eldaren.weclassapp.Tools;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eldaren.weclassapp.Business.KClassRest;
import com.eldaren.weclassapp.Entities.ClassRecInfoEntity;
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

public class AddScore extends BaseTool implements View.OnClickListener{
    private final String TAG = AddScore.class.getSimpleName();

    private View view_add_score;
    private ImageView back_main;
    private EditText studentNum;
    private ImageView scoreQrCodeImage;
    private Button stu_add_score;
    private NumberPicker score_picker;
    private NumberPicker num_amount;
    private Context mContext;
    private AddScoreListener addScoreListener;
    /**
     * Class record id sent as the kclassRecId query parameter by both requests and passed to
     * MyApplication.updateClassRec.
     */
    private int kclassRecId;
    private int kclassId;
    /**
     * JSON text read by showGroupDesc; it is seeded in the constructor and overwritten after each
     * successful fetch in team mode.
     */
    private String scoreConfig;

    /**
     * Inflates the layout, wires every listener, selects single mode, fills the team text, and
     * only then adds the panel to parentView. The entity must be non-null, because its kclassId
     * and scoreConfig are read at once.
     */
    public AddScore(Context context, final FrameLayout parentView, final int kclassRecId, ClassRecInfoEntity classRecInfoEntity){
        super(parentView);
        if(view_add_score==null) {
            this.mContext = context;
            this.kclassRecId = kclassRecId;
            // Inflated with no parent, so the panel is attached to parentView only by the addView
            // call at the end of this block.
            view_add_score = View.inflate(mContext, R.layout.layout_add_score, null);
            this.kclassId = classRecInfoEntity.getKclassId();
            this.scoreConfig = classRecInfoEntity.getScoreConfig();
            back_main = (ImageView) view_add_score.findViewById(R.id.back_main);
            back_main.setOnClickListener(this);
            RadioGroup score_group = (RadioGroup) view_add_score.findViewById(R.id.score_group);
            final RadioButton score_single = (RadioButton) view_add_score.findViewById(R.id.score_single);
            final RadioButton score_team = (RadioButton) view_add_score.findViewById(R.id.score_team);
            final RadioButton score_num = (RadioButton) view_add_score.findViewById(R.id.score_num);
            final LinearLayout score_team_container = (LinearLayout) view_add_score.findViewById(R.id.score_team_container);
            final LinearLayout score_other_container = (LinearLayout) view_add_score.findViewById(R.id.score_other_container);
            final LinearLayout score_num_container = (LinearLayout) view_add_score.findViewById(R.id.score_num_container);
            scoreQrCodeImage = (ImageView) view_add_score.findViewById(R.id.qrcode_image);
            studentNum = (EditText) view_add_score.findViewById(R.id.student_num);
            stu_add_score = (Button) view_add_score.findViewById(R.id.stu_add_score);
            num_amount = (NumberPicker) view_add_score.findViewById(R.id.num_amount);
            // Amounts sent by addScoreByStuNo are limited to 1 through 100 by this picker.
            num_amount.setMinValue(1);
            num_amount.setMaxValue(100);

            studentNum.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // Only afterTextChanged acts: the button's enabled state, text colour and
                // background all follow whether the field is empty.
                @Override
                public void afterTextChanged(Editable s) {
                    String strStudentNum = s.toString();
                    // For example, text "" disables the button, and "20" enables it. Spaces are
                    // handled however StringUtils.isEmpty decides.
                    if(StringUtils.isEmpty(strStudentNum)) {
                        stu_add_score.setEnabled(false);
                        stu_add_score.setTextColor(mContext.getResources().getColor(R.color.font_grey));
                        stu_add_score.setBackground(mContext.getDrawable(R.drawable.btn_round_disabled));
                    } else {
                        stu_add_score.setEnabled(true);
                        stu_add_score.setTextColor(mContext.getResources().getColor(R.color.white));
                        stu_add_score.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));
                    }
                }
            });

            score_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int id) {
                    // The three id checks are separate ifs, and only the branch whose button
                    // matches the checked id changes the containers.
                    if(score_team.getId() == id) {
                        score_team_container.setVisibility(View.VISIBLE);
                        score_other_container.setVisibility(View.GONE);
                        score_num_container.setVisibility(View.GONE);
                        scoreQrCodeImage.setVisibility(View.VISIBLE);

                        // The QR request is sent first. The record is then refetched, so the
                        // description shows the server's current type2 values instead of the
                        // values from construction.
                        getAddScoreQR(kclassRecId, 2, "speaker");
                        MyApplication.updateClassRec(kclassRecId);
                        KClassRest.fetchClassRec(kclassRecId, new HttpCallBack<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                Gson gs = new Gson();
                                ClassRecInfoEntity recInfoEntity = gs.fromJson(response.toString(), ClassRecInfoEntity.class);
                                // Replaces the shared field before showGroupDesc reads it. A
                                // failed fetch only logs, and the old text stays.
                                scoreConfig = recInfoEntity.getScoreConfig();
                                showGroupDesc();
                            }

                            @Override
                            public void onFail(String msg) {
                                Log.e(TAG, msg);
                            }
                        });
                    }
                    if(score_single.getId() == id) {
                        score_team_container.setVisibility(View.GONE);
                        score_other_container.setVisibility(View.VISIBLE);
                        score_num_container.setVisibility(View.GONE);
                        scoreQrCodeImage.setVisibility(View.VISIBLE);
                        // Single mode always requests level "1" here. Other levels are requested
                        // only by the score_picker listener.
                        getAddScoreQR(kclassRecId, 4, "1");
                    }
                    if(score_num.getId() == id) {
                        score_team_container.setVisibility(View.GONE);
                        score_other_container.setVisibility(View.GONE);
                        score_num_container.setVisibility(View.VISIBLE);
                        // Number mode sends no request; scoring happens only when the submit
                        // button is clicked.
                        scoreQrCodeImage.setVisibility(View.GONE);
                    }
                }
            });

            stu_add_score.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the current field text and the num_amount value. For example, student
                    // "20" with the picker at 5 gives score=5.
                    addScoreByStuNo(studentNum.getText().toString(), kclassRecId, num_amount.getValue());
                }
            });

            // The check listener is already set, so if this changes the checked state, the single
            // branch runs and the first QR request (level "1") is sent during construction.
            score_single.setChecked(true);
            score_picker = (NumberPicker) view_add_score.findViewById(R.id.score_picker);
            score_picker.setMinValue(1);
            score_picker.setMaxValue(100);
            score_picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    // The new value becomes the level string, for example 7 gives scoreLevel "7"
                    // with scoreType 4.
                    getAddScoreQR(kclassRecId, 4, newVal+"");
                }
            });

            // Uses the scoreConfig from the constructor's entity; team mode later refreshes it
            // from the server.
            showGroupDesc();

            view_add_score.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view_add_score.setVisibility(View.VISIBLE);
            parentView.addView(view_add_score);
        } else {
            view_add_score.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Parses scoreConfig as a map of maps of numbers and writes the type2 speaker and member
     * values into teamText. An empty config leaves the text unchanged.
     */
    private void showGroupDesc() {
        TextView teamText = (TextView) view_add_score.findViewById(R.id.teamText);
        if(!StringUtils.isEmpty(scoreConfig)) {
            Gson gson = new Gson();
            try {
                Map<String, Map<String, Double>> scoreConfigMap = gson.fromJson(scoreConfig, new TypeToken<Map<String, Map<String, Double>>>(){}.getType());
                // A missing "type2", "speaker" or "member" key makes get or unboxing throw a
                // NullPointerException. The catch below only logs it, so teamText keeps its old
                // text.
                double speaker = scoreConfigMap.get("type2").get("speaker");
                double member = scoreConfigMap.get("type2").get("member");
                // The pattern has no fraction digits, so values print as whole numbers, for
                // example 3.0 prints as "3" and 3.7 as "4".
                DecimalFormat decimalFormat = new DecimalFormat("###################");
                teamText.setText("演讲者 +" + decimalFormat.format(speaker) + " ，小组其他成员 +" + decimalFormat.format(member));
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_main:
                // The record is refreshed before the panel is hidden, and then the inherited
                // setContentViewVisible runs.
                MyApplication.updateClassRec(kclassRecId);
                setAddScoreViewVisible(View.GONE);
                setContentViewVisible();
                break;
            default:
                break;
        }
    }

    /**
     * Loads the QR image for a score type and level. The progress dialog shown here is hidden by
     * the Glide callbacks, by onFail, or when the answer carries no readable image path.
     */
    private void getAddScoreQR(int kclassRecId, int scoreType, String scoreLevel) {
        // Builds a GET URL under appBaseUrl with a fixed imgSize of 400, for example
        // kclassRecId=12, scoreType=4 and scoreLevel=1.
        final String url = MyApplication.appBaseUrl + "/REST/getAddScoreQR";
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("imgSize", "400");
        builder.appendQueryParameter("kclassRecId", kclassRecId + "");
        builder.appendQueryParameter("scoreType", scoreType + "");
        builder.appendQueryParameter("scoreLevel", scoreLevel);

        ProgressDialogUtils.showProgressDialog(mContext, "loading...");
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if(response.has("qrImgUrl")) {
                        // qrImgUrl is treated as a path and appended to appBaseUrl. Both listener
                        // methods return false, so Glide still places the image or handles the
                        // error after the dialog is hidden.
                        Glide.with(mContext).load(MyApplication.appBaseUrl + response.getString("qrImgUrl")).listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                                ProgressDialogUtils.hideProgressDialog(mContext);
                                ToastUtils.showLong(mContext, "数据加载失败");
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b1) {
                                ProgressDialogUtils.hideProgressDialog(mContext);
                                return false;
                            }
                        }).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).into(scoreQrCodeImage);
                    } else {
                        // A response without qrImgUrl ends the same way as a failed load: the
                        // dialog is hidden and the failure toast is shown.
                        ProgressDialogUtils.hideProgressDialog(mContext);
                        ToastUtils.showLong(mContext, "数据加载失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ProgressDialogUtils.hideProgressDialog(mContext);
                    ToastUtils.showLong(mContext, "数据加载失败");
                }
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showLong(mContext, msg);
                ProgressDialogUtils.hideProgressDialog(mContext);
            }
        });
    }

    /**
     * Submits a score for one student number in the current class record. The button stays
     * disabled until the server answers with "message" or "error", or the request fails.
     */
    private void addScoreByStuNo(String stuNo, int kclassRecId, int score) {
        // Disabling first stops repeated taps from sending duplicate score requests while this one
        // is in flight.
        setBtnStatus(false);
        final String url = MyApplication.appBaseUrl + "/REST/addScoreByStuNo";
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        builder.appendQueryParameter("stuNo", stuNo);
        builder.appendQueryParameter("kclassRecId", kclassRecId + "");
        builder.appendQueryParameter("score", score + "");
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // "message" is checked before "error". If both are present, only the success toast
                // is shown.
                if(response.has("message")) {
                    try {
                        ToastUtils.showShort(mContext, mContext.getString(R.string.add_score_success) + ": " + response.getString("message"));
                        setBtnStatus(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if(response.has("error")) {
                    try {
                        ToastUtils.showShort(mContext, mContext.getString(R.string.add_score_fail) + ": " + response.getString("error"));
                        setBtnStatus(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showLong(mContext, msg);
                setBtnStatus(true);
            }
        });
    }

    /**
     * Switches the submit button between its normal label and a busy label. Only the enabled
     * state, text and background change here; the text colour stays whatever the text watcher last
     * set.
     */
    private void setBtnStatus(boolean clickable) {
        stu_add_score.setEnabled(clickable);
        if(clickable) {
            stu_add_score.setText("加分");
            stu_add_score.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));
        } else {
            stu_add_score.setText("处理中...");
            stu_add_score.setBackground(mContext.getDrawable(R.drawable.btn_round_disabled));
        }
    }

    /**
     * Does nothing if the panel view is null.
     */
    public void setAddScoreViewVisible(int viewVisible) {
        if(view_add_score!=null){
            view_add_score.setVisibility(viewVisible);
        }
    }

    public void setAddScoreListener(AddScoreListener addScoreListener) {
        this.addScoreListener = addScoreListener;
    }

    /**
     * Listener type stored by setAddScoreListener.
     */
    public interface AddScoreListener {
        void onBtnChecked();
        void onBtnUnchecked(int groupId);
        void onEndRandom();
    }
}
