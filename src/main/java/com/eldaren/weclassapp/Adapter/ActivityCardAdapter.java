/*
 * Shows one card per activity in a RecyclerView, with its name, enrollment count, a QR-code image
 * and a publish button. onBindViewHolder wires the QR image to KClassRest.getAssQR and the button
 * to a confirmation dialog. Confirming calls publishActivity, which sends the activity id and the
 * record id given to the constructor to the server. On a successful reply the shared Activity
 * object is flagged published and the whole list is rebound, which greys out that card's button.
 * Taps on a card go through its ViewHolder to the listener set with setItemClickListener.
 */
package com.eldaren.weclassapp.Adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.eldaren.weclassapp.Business.KClassRest;
import com.eldaren.weclassapp.Entities.Activity;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;

import java.util.List;

import org.json.JSONObject;

public class ActivityCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference: publishActivity changes its Activity objects in place, and getItemCount
     * reads its size on each call, so it must not be null.
     */
    private List<Activity> list;
    /**
     * Record id sent as the recId query parameter with every publish request made from this
     * adapter.
     */
    private int mKclassRecId;
    private LayoutInflater inflater;
    /**
     * Handed to each ViewHolder when it is created, so a listener set later reaches only holders
     * created after that.
     */
    private MyItemClickListener mItemClickListener;

    public ActivityCardAdapter(Context context, List<Activity> list, int recId) {
        this.context = context;
        this.list = list;
        this.mKclassRecId = recId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.activity_card, null);
        return new ViewHolder(view, mItemClickListener);
    }

    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder viewHolder = (ViewHolder) holder;
        Activity activity = list.get(position);
        viewHolder.content.setText(activity.getName());
        // Appending an empty string turns the count into text, so setText shows the number instead
        // of treating it as a string resource id.
        viewHolder.enrollNum.setText(activity.getEnrollNum() + "");
        // Listeners are set again on every bind, so a recycled holder acts on the activity at its
        // current position and not on the one it showed before.
        viewHolder.qrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //打开二维码图片，获取二维码
                KClassRest.getAssQR(context, activity);
            }
        });

        // Both branches set the enabled state, background and text colour, because a recycled
        // holder may still carry the other state.
        if (activity.isPublish()) {
            viewHolder.btn_publish.setEnabled(false);
            viewHolder.btn_publish.setBackground(context.getDrawable(R.drawable.btn_round_disabled));
            viewHolder.btn_publish.setTextColor(context.getResources().getColor(R.color.gray));
        } else {
            viewHolder.btn_publish.setEnabled(true);
            viewHolder.btn_publish.setBackground(context.getDrawable(R.drawable.btn_round_normal));
            viewHolder.btn_publish.setTextColor(context.getResources().getColor(R.color.white));
        }

        viewHolder.btn_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText(context.getString(R.string.warning))
                        .setContentText(context.getString(R.string.publish_warning_activity))
                        .setConfirmText(context.getString(R.string.confirm))
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // The request goes out at once and the dialog switches to an info
                                // message straight away, without waiting for the reply; the result
                                // shows up later as a toast from publishActivity.
                                publishActivity(context, activity.getId(), mKclassRecId, activity);
                                sDialog.setTitleText(context.getString(R.string.info))
                                        .setContentText(context.getString(R.string.publish_confirm))
                                        .showCancelButton(false)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismissWithAnimation();
                                            }
                                        })
                                        .changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                sDialog.setContentText(context.getString(R.string.publish_confirm));
                            }
                        })
                        .showCancelButton(true)
                        .setCancelText(context.getString(R.string.cancel))
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                            }
                        })
                        .show();
            }
        });

    }

    /**
     * Shows a progress dialog, then asks the server to publish. For actId 7 and recId 3 the
     * request goes to appBaseUrl + "REST/app/publishActivity?actId=7&recId=3". The progress dialog
     * is hidden in both the success and the failure callback, and on failure the message text is
     * shown as a long toast.
     */
    private void publishActivity(Context context, int actId, int recId, final Activity activity) {
        ProgressDialogUtils.showProgressDialog(context, context.getString(R.string.loading));
        String url = MyApplication.appBaseUrl + "REST/app/publishActivity";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("actId", actId + "");
        builder.appendQueryParameter("recId", recId + "");
        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject ret) {
                // On success the activity is marked published and the list rebound, so whichever
                // card shows it gets the disabled look of onBindViewHolder.
                if (ret.optBoolean("success")) {
                    ToastUtils.showShort(context, "发布成功!");
                    activity.setPublish(true);
                    notifyDataSetChanged();
                } else {
                    ToastUtils.showLong(context, "发布失败!");
                }
                ProgressDialogUtils.hideProgressDialog(context);
            }

            @Override
            public void onFail(String s) {
                ProgressDialogUtils.hideProgressDialog(context);
                ToastUtils.showLong(context, s);
            }
        });
    }


    /**
     * Looks up the card's four views once and forwards a tap on the whole card, with its position,
     * to the listener it was given; with a null listener a tap does nothing.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView content;
        private ImageView qrCode;
        private TextView enrollNum;
        private Button btn_publish;
        private MyItemClickListener mListener;

        public ViewHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            content = (TextView) itemView.findViewById(R.id.content);
            qrCode = (ImageView) itemView.findViewById(R.id.qrCode);
            enrollNum = (TextView) itemView.findViewById(R.id.enrollNum);
            btn_publish = (Button) itemView.findViewById(R.id.btn_publish);
            mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    public void setItemClickListener(MyItemClickListener myItemClickListener) {
        this.mItemClickListener = myItemClickListener;
    }

    public interface MyItemClickListener {
        void onItemClick(View view, int position);
    }
}
