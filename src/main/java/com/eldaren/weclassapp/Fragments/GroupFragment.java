/*
 * Shows a class's groups as cards and lets the user change how many there are with an amount
 * stepper, saving each change to the server. The group list comes from the fragment arguments, and
 * that same list object is given to GroupCardAdapter, so edits made here are what the cards
 * display. Each change edits the list first and records its kind in currentAmountStatus. It then
 * calls updateGroupInfo. On success the view is refreshed according to that kind; on failure the
 * list is restored from the snapshot in savedGroups. Removing a last group that still holds
 * students first asks for confirmation.
 */
package com.eldaren.weclassapp.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;
import com.eldaren.weclassapp.Adapter.GroupCardAdapter;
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

public class GroupFragment extends Fragment {

    private RecyclerView recyclerView;
    private GroupCardAdapter groupCardAdapter;
    private AmountView groupAmount;
    /**
     * Replaced by the list from the arguments in onCreateView. The adapter holds that list object,
     * so it must be changed in place (add, remove, clear, addAll) rather than reassigned, or the
     * cards stop following it.
     */
    private ArrayList<Group> groups = new ArrayList();
    private TextView message;
    private LinearLayout group_container;
    private int kclassRecId;
    private int kclassId;
    /**
     * Tells the success callback of updateGroupInfo how to refresh the view. It is set just before
     * every updateGroupInfo call, so it describes the latest change.
     */
    private AmountStaus currentAmountStatus = AmountStaus.ADD;
    /** The list as it was before the change being saved; put back if the server refuses it. */
    private ArrayList<Group> savedGroups = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_group, container, false);

        Bundle bundleObject = getArguments();
        // kclassRecId falls back to 0 when absent. Both ids go to the adapter, and kclassId is
        // also sent as the id of the record the server updates.
        kclassRecId = bundleObject.getInt("kclassRecId", 0);
        groups = (ArrayList<Group>) bundleObject.getSerializable("groups");
        kclassId = bundleObject.getInt("kclassId");
        group_container = (LinearLayout) view.findViewById(R.id.group_container);
        message = (TextView) view.findViewById(R.id.message);

        // The message view holds the empty-state text and is hidden only when there is at least
        // one group.
        if (groups != null && groups.size() > 0) {
            message.setVisibility(View.GONE);
        }
        groupAmount = (AmountView) view.findViewById(R.id.group_amount);
        groupAmount.setAmount(groups.size());
        groupAmount.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {
            @Override
            public void onAmountChange(View view, int amount) {
                // Shallow copy taken before every change, holding the same Group objects, so
                // onFail can put the previous list back.
                savedGroups = new ArrayList<>(groups);
                // The stepper is treated as moving by one. A higher amount appends one group; a
                // lower amount removes the last group, or all groups at 0. Example: with 3 groups,
                // amount 4 adds a group with id 4 whose name carries the number 4.
                if (amount > groups.size()) {
                    Group group = new Group(groups.size() + 1, "第" + (groups.size() + 1) + "小组");
                    // The new group starts with no students, whatever the constructor set up.
                    group.getStuIds().clear();
                    groups.add(group);
                    currentAmountStatus = AmountStaus.ADD;
                    updateGroupInfo(null);
                }else if(amount >= 0 && amount < groups.size()){
                    // Only the last group's students are checked. Confirmation is asked only when
                    // that group is non-empty.
                    if(groups.get(groups.size() - 1).getStuIds().size() > 0) {

                        new SweetAlertDialog(GroupFragment.this.getActivity(), SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(GroupFragment.this.getActivity().getString(R.string.warning))
                                .setContentText(GroupFragment.this.getActivity().getString(R.string.group_delete_warning))
                                .setConfirmText(GroupFragment.this.getActivity().getString(R.string.confirm))
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        // delete all groups if amount is 0
                                        if(amount == 0){
                                            groups.clear();
                                            currentAmountStatus = AmountStaus.EMPTY;
                                        }else{
                                            // delete last group if amount is not 0
                                            groups.remove(groups.size() - 1);
                                            currentAmountStatus = AmountStaus.MINUS;
                                        }
                                        // The dialog is passed along so it stays open until the
                                        // server answers and is then dismissed by either callback.
                                        updateGroupInfo(sweetAlertDialog);
                                    }

                                }).showCancelButton(true)
                                .setCancelText(GroupFragment.this.getActivity().getString(R.string.cancel))
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                        // The list is unchanged, and so is the amount shown.
                                        groupAmount.setAmount(groups.size());
                                    }
                                }).show();
                    }else{
                        // The last group has no students, so the change goes ahead without asking.
                        if(amount == 0){
                            groups.clear();
                            currentAmountStatus = AmountStaus.EMPTY;
                        }else{
                            groups.remove(groups.size() - 1);
                            currentAmountStatus = AmountStaus.MINUS;
                        }
                        updateGroupInfo(null);
                    }
                }
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.class_recycler_view_group);
        recyclerView.setNestedScrollingEnabled(false);
        groupCardAdapter = new GroupCardAdapter(getActivity(), groups, kclassId, kclassRecId);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(groupCardAdapter);
        recyclerView.setNestedScrollingEnabled(true);
        return view;
    }

    /**
     * The body carries the full current list as JSON, not just the change. The local list has
     * already been edited before this call; on failure it is put back as it was.
     */
    private void updateGroupInfo(final SweetAlertDialog sweetAlertDialog) {
        Gson gs = new Gson();
        Map<String, Object> params = new HashMap();
        // classId is a fixed value sent with every update; the whole list is serialized as one
        // JSON string under "groups".
        params.put("classId", 2007);
        params.put("groups", gs.toJson(groups));
        params.put("id", kclassId);
        HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl + "BIZREST/updateRawBizObject", params, new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                switch (currentAmountStatus){
                    case ADD:
                        // Detaching and reattaching the same adapter makes the RecyclerView rebind
                        // every card, so the appended group appears.
                        recyclerView.setAdapter(null);
                        recyclerView.setAdapter(groupCardAdapter);
                        message.setVisibility(View.GONE);
                        break;
                    case EMPTY:
                        groupCardAdapter.notifyDataSetChanged();
                        message.setVisibility(View.VISIBLE);
                        if(sweetAlertDialog != null) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                        break;
                    case MINUS:
                        // After the removal the size equals the removed card's old index. Example:
                        // 3 groups become 2, and position 2 is reported removed.
                        groupCardAdapter.notifyItemRemoved(groups.size());
                        message.setVisibility(View.GONE);
                        if(sweetAlertDialog != null) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                        break;
                }
            }

            @Override
            public void onFail(String msg) {
                // Restored in place so the adapter, which shares this list, sees the old contents.
                groups.clear();
                groups.addAll(savedGroups);
                groupCardAdapter.notifyDataSetChanged();
                // Puts the stepper back in line with the restored list. Example: a failed attempt
                // to add a fourth group sets it back to 3.
                groupAmount.setAmount(groups.size());
                if(sweetAlertDialog != null) {
                    sweetAlertDialog.dismissWithAnimation();
                }
                ToastUtils.showShort(getActivity(), msg);
            }
        });
    }

    /**
     * Kind of the pending change, read by updateGroupInfo's success callback.
     */
    private enum AmountStaus{
        ADD,
        MINUS,
        EMPTY
    }
}
