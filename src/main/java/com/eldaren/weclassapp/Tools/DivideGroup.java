/*
 * Shows the class's groups as cards in a one-column RecyclerView and lets the user add or remove
 * groups at the end of the list with an AmountView counter. Each add or remove first changes the
 * local groups list, then posts the whole list as JSON to the server, and the counter stays
 * disabled until the answer comes. On success, currentAmountStatus picks the adapter notification
 * for the changed card, and the list is copied to savedGroups. On failure the list is restored
 * from savedGroups. updateUI loads the groups and the class id from a class record and builds a
 * fresh adapter.
 */
package com.eldaren.weclassapp.Tools;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.eldaren.weclassapp.Adapter.GroupCardAdapter;
import com.eldaren.weclassapp.Entities.ClassRecInfoEntity;
import com.eldaren.weclassapp.Entities.Group;
import com.eldaren.weclassapp.ExtraImport.AmountView;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DivideGroup extends BaseTool implements View.OnClickListener {
    private View view_divide_group;
    private Context mContext;
    private ImageView back_main;
    /**
     * Class record id, passed to each GroupCardAdapter built in updateUI.
     */
    private int kclassRecId;

    private RecyclerView recyclerView;
    private GroupCardAdapter groupCardAdapter;
    private LinearLayout group_container;
    private AmountView groupAmount;
    private Gson gs;
    private TextView message;
    private ArrayList<Group> groups = new ArrayList<>();
    /** The groups as the server last held them; a failed save goes back to these. */
    private ArrayList<Group> savedGroups = new ArrayList<>();
    /**
     * Class id taken from the class record, sent as the id parameter of each group update and
     * passed to the adapter.
     */
    private int kclassId;


    private DivideGroupListener groupListener;
    /**
     * Records the kind of the latest change, so the success callback can pick the matching adapter
     * notification; it holds ADD until a change is made.
     */
    private AmountStatus currentAmountStatus = AmountStatus.ADD;

    public DivideGroup(Context context, FrameLayout parentView, int kclassRecId, ClassRecInfoEntity classRecInfoEntity) {
        super(parentView);
        if (view_divide_group == null) {
            this.mContext = context;
            this.kclassRecId = kclassRecId;
            view_divide_group = View.inflate(context, R.layout.layout_group, null);
            back_main = view_divide_group.findViewById(R.id.back_main);
            back_main.setOnClickListener(this);
            gs = new Gson();
            group_container = view_divide_group.findViewById(R.id.group_container);
            recyclerView = (RecyclerView) view_divide_group.findViewById(R.id.class_recycler_view_group);
            // updateUI runs before groupAmount and message are found, so its counter and message
            // update is skipped here and done by the lines below instead.
            updateUI(classRecInfoEntity);
            groupAmount = view_divide_group.findViewById(R.id.group_amount);
            groupAmount.setAmount(groups.size());
            groupAmount.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
                @Override
                public void onAmountChange(View view, final int amount) {
                    // Any rise in the counter appends exactly one group, numbered and named from
                    // the current count; with three groups, going to 4 adds Group(4, "第4小组").
                    if (amount > groups.size()) {
                        groups.add(new Group(groups.size() + 1, "第" + (groups.size() + 1) + "小组"));
                        currentAmountStatus = AmountStatus.ADD;
                        updateGroupInfo(amount);
                    } else if (amount >= 0 && amount < groups.size()) {
                        // The confirm dialog appears only when the last group, the one about to be
                        // removed, still has students in it.
                        if (groups.get(groups.size() - 1).getStuIds().size() > 0) {
                            new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(mContext.getString(R.string.warning))
                                    .setContentText(mContext.getString(R.string.group_delete_warning))
                                    .setConfirmText(mContext.getString(R.string.confirm))
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            // An amount of 0 clears the whole list and marks
                                            // EMPTY, so the success callback notifies a full data
                                            // change and shows the message; any other drop removes
                                            // the last group and marks MINUS.
                                            if (amount == 0) {
                                                groups.clear();
                                                currentAmountStatus = AmountStatus.EMPTY;
                                            } else {
                                                groups.remove(groups.size() - 1);
                                                currentAmountStatus = AmountStatus.MINUS;
                                            }
                                            sweetAlertDialog.dismissWithAnimation();
                                            updateGroupInfo(amount);
                                        }
                                    })
                                    .showCancelButton(true)
                                    .setCancelText(mContext.getString(R.string.cancel))
                                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                            // Cancel puts the counter back one step above the
                                            // requested amount, the count it showed before the
                                            // drop, and leaves groups untouched; going from 4 to
                                            // 3, cancel sets it back to 4.
                                            groupAmount.setAmount(amount + 1);
                                        }
                                    }).show();
                        } else {
                            // With no students in the last group, the same removal runs at once
                            // without asking.
                            if (amount == 0) {
                                groups.clear();
                                currentAmountStatus = AmountStatus.EMPTY;
                            } else {
                                groups.remove(groups.size() - 1);
                                currentAmountStatus = AmountStatus.MINUS;
                            }
                            updateGroupInfo(amount);
                        }
                    }
                }
            });
            message = view_divide_group.findViewById(R.id.message);
            // The message view is hidden when groups exist; otherwise it keeps the visibility set
            // in its layout.
            if (groups != null && groups.size() > 0) {
                message.setVisibility(View.GONE);
            }
            view_divide_group.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view_divide_group.setVisibility(View.VISIBLE);
            parentView.addView(view_divide_group);
        } else {
            view_divide_group.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the whole current groups list to the server after a local add or remove; amount is the
     * counter's new value, and only its sign is checked here.
     */
    private void updateGroupInfo(int amount) {
        // currentAmountStatus is a single field read again in the callback, so a second change
        // before the response would overwrite it. The control is disabled here and re-enabled
        // once the server answers.
        if (amount >= 0) {
            groupAmount.setAmountEnabled(false);
            switch (currentAmountStatus) {
                case ADD:
                    // The button that caused the change shows 处理中..., and both buttons get the
                    // disabled drawable; for EMPTY no label changes and only the control is
                    // disabled.
                    groupAmount.setBtnIncreaseStatus("处理中...", mContext.getDrawable(R.drawable.btn_round_disabled), 10);
                    groupAmount.setBtnDecreaseStatus("-", mContext.getDrawable(R.drawable.btn_round_disabled), 16);
                    break;
                case MINUS:
                    groupAmount.setBtnIncreaseStatus("+", mContext.getDrawable(R.drawable.btn_round_disabled), 16);
                    groupAmount.setBtnDecreaseStatus("处理中...", mContext.getDrawable(R.drawable.btn_round_disabled), 10);
                    break;
            }
            Map<String, Object> params = new HashMap<>();
            // classId is the fixed number 2007 in every request, groups goes as one Gson JSON
            // string of all groups, and id is kclassId.
            params.put("classId", 2007);
            params.put("groups", gs.toJson(groups));
            params.put("id", kclassId);
            HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "BIZREST/updateRawBizObject", params, new HttpCallBack<JSONObject>() {
                @Override
                public void onSuccess(JSONObject response) {
                    switch (currentAmountStatus) {
                        case ADD:
                            // Detaching and reattaching the adapter makes the RecyclerView bind
                            // all cards again, so the new last card is drawn.
                            recyclerView.setAdapter(null);
                            groupCardAdapter.notifyItemInserted(groups.size());
                            recyclerView.setAdapter(groupCardAdapter);
                            message.setVisibility(View.GONE);
                            break;
                        case EMPTY:
                            groupCardAdapter.notifyDataSetChanged();
                            message.setVisibility(View.VISIBLE);
                            break;
                        case MINUS:
                            // After a removal, groups.size() equals the removed card's old index;
                            // going from 4 groups to 3 notifies position 3, the former last card.
                            groupCardAdapter.notifyItemRemoved(groups.size());
                            message.setVisibility(View.GONE);
                            break;
                    }
                    // A new list copying the current groups becomes the fallback for the next
                    // failed save; it holds the same Group objects, not copies of them.
                    savedGroups = new ArrayList<>(groups);
                    groupAmount.setAmountEnabled(true);
                    // Both buttons return to their idle labels, + with the normal drawable and -
                    // with the pressed one.
                    groupAmount.setBtnIncreaseStatus("+", mContext.getDrawable(R.drawable.btn_round_normal), 16);
                    groupAmount.setBtnDecreaseStatus("-", mContext.getDrawable(R.drawable.btn_round_pressed), 16);
                }

                @Override
                public void onFail(String msg) {
                    // The local change is undone, so the cards and the amount show the server's
                    // groups again, and the control works on.
                    ToastUtils.showShort(mContext, msg);
                    // groups is refilled in place rather than reassigned, so the list object
                    // handed to the adapter in updateUI is the one that holds the restored groups.
                    groups.clear();
                    groups.addAll(savedGroups);
                    groupCardAdapter.notifyDataSetChanged();
                    groupAmount.setAmount(groups.size());
                    message.setVisibility(groups.size() > 0 ? View.GONE : View.VISIBLE);
                    groupAmount.setAmountEnabled(true);
                    groupAmount.setBtnIncreaseStatus("+", mContext.getDrawable(R.drawable.btn_round_normal), 16);
                    groupAmount.setBtnDecreaseStatus("-", mContext.getDrawable(R.drawable.btn_round_pressed), 16);
                }
            });
        }
    }

    private void updateGroupInfo(final SweetAlertDialog sweetAlertDialog) {
        Gson gs = new Gson();
        Map<String, Object> params = new HashMap<>();
        params.put("classId", 2007);
        params.put("groups", gs.toJson(groups));
        params.put("id", kclassId);
        HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "BIZREST/updateRawBizObject", params, new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                switch (currentAmountStatus) {
                    case ADD:
                        groupCardAdapter.notifyItemInserted(groups.size());
                        recyclerView.setAdapter(null);
                        recyclerView.setAdapter(groupCardAdapter);
                        message.setVisibility(View.GONE);
                        break;
                    case EMPTY:
                        groupCardAdapter.notifyDataSetChanged();
                        message.setVisibility(View.VISIBLE);
                        if (sweetAlertDialog != null) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                        break;
                    case MINUS:
                        groupCardAdapter.notifyItemRemoved(groups.size());
                        message.setVisibility(View.GONE);
                        if (sweetAlertDialog != null) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                        break;
                }
            }

            @Override
            public void onFail(String msg) {
                ToastUtils.showShort(mContext, msg);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_main:
                setDivideGroupViewVisible(View.GONE);
                setContentViewVisible();
                break;
            default:
                break;
        }
    }

    public void updateUI(ClassRecInfoEntity classRecInfoEntity) {
        // The record's list becomes groups directly, and savedGroups starts as a copy of it,
        // matching what the server holds.
        groups = classRecInfoEntity.getGroups();
        savedGroups = new ArrayList<>(groups);
        kclassId = classRecInfoEntity.getKclassId();
        recyclerView.setNestedScrollingEnabled(false);
        // A new adapter is built on every call, bound to this groups list, the class id and the
        // class record id; one grid column lays the cards out as a single list.
        groupCardAdapter = new GroupCardAdapter(mContext, groups, kclassId, kclassRecId);
        GridLayoutManager layoutManager = new GridLayoutManager(mContext, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(groupCardAdapter);
        recyclerView.setNestedScrollingEnabled(true);
        // A later call (the constructor's comes before these views are found) shows the new count.
        if (groupAmount != null) {
            groupAmount.setAmount(groups.size());
            message.setVisibility(groups.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    /************
     * 设置DivideView显示或隐藏
     *************/
    public void setDivideGroupViewVisible(int viewVisible) {
        // Only changes visibility; the view stays attached to the parent frame.
        if (view_divide_group != null) {
            view_divide_group.setVisibility(viewVisible);
        }
    }

    public void setGroupListener(DivideGroupListener groupListener) {
        this.groupListener = groupListener;
    }

    /**
     * Kind of the latest counter change: ADD appends a group, MINUS removes the last one, and
     * EMPTY clears them all.
     */
    private enum AmountStatus {
        ADD, MINUS, EMPTY
    }

    public interface DivideGroupListener {
        void onBtnChecked();

        void onBtnUnchecked(int stuIndex);

        void onEndRandom();
    }

}
