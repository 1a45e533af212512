/*
 * A dialog for editing the groups of a class through an AmountView. Each step of the amount
 * changes the shared group list locally: it adds one group, removes the last one, or clears all at
 * zero. The whole list is then posted as JSON to the server. On success the adapter is told which
 * change was made. On failure the list is restored from a copy taken before the change, and the
 * amount is reset to match. As in the score dialog, the window width is set to 80% of the display
 * width in onStart and onResume.
 */
package com.eldaren.weclassapp.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class ActivityGroupFragment extends DialogFragment {
    private GroupCardAdapter groupCardAdapter;
    /**
     * Holds the kind of the latest local change, so that onSuccess can pick the matching adapter
     * notification; it is a field, so it is shared by all requests still in flight.
     */
    private AmountStaus currentAmountStatus = AmountStaus.ADD;
    private AmountView groupAmount;
    private RecyclerView recyclerView;
    /**
     * The same list object is given to GroupCardAdapter, so changes made here are what the cards
     * show after a notify call.
     */
    private ArrayList<Group> groups = new ArrayList<>();
    private int kclassRecId;
    private TextView message;
    private Context mContext;
    private LinearLayout group_container;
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

        View view = inflater.inflate(R.layout.frag_group, container, false);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        Bundle bundleObject = getArguments();
        kclassRecId = bundleObject.getInt("kclassRecId", 0);
        // Must be non-null: its size sets the starting amount a few lines below.
        groups = (ArrayList<Group>) bundleObject.getSerializable("groups");
        kclassId = bundleObject.getInt("kclassId");

        final Gson gs = new Gson();

        group_container = view.findViewById(R.id.group_container);
        message = view.findViewById(R.id.message);
        if (groups != null && groups.size() > 0) {
            /**设置不可见*/
            message.setVisibility(View.GONE);
        }


        groupAmount = view.findViewById(R.id.group_amount);
        // The counter starts at the number of existing groups.
        groupAmount.setAmount(groups.size());


        groupAmount.setOnAmountChangeListener(new AmountView.OnAmountChangeListener() {

            @Override
            public void onAmountChange(View view, int amount) {
                // The list as it was, put back if the server refuses the change.
                final ArrayList<Group> saved = new ArrayList<>(groups);
                // Only one group is added per call, however far the amount jumps. Its number
                // follows the current size: with 3 groups the new one is Group(4, "第4小组").
                if (amount > groups.size()) {
                    groups.add(new Group(groups.size() + 1, "第" + (groups.size() + 1) + "小组"));
                    currentAmountStatus = AmountStaus.ADD;
                } else if (amount >= 0 && amount < groups.size()) {
                    // Zero clears every group at once; any other smaller amount removes only the
                    // last group.
                    if (amount == 0) {
                        groups.clear();
                        currentAmountStatus = AmountStaus.EMPTY;
                    } else {
                        groups.remove(groups.size() - 1);
                        currentAmountStatus = AmountStaus.MINUS;
                    }
                }

                // Negative amounts send nothing. An amount equal to the current size changes
                // nothing locally but still posts the list.
                if (amount >= 0) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("classId", 2007);
                    // The list is sent as a single JSON string, next to the fixed classId and the
                    // record id kclassId.
                    params.put("groups", gs.toJson(groups));
                    params.put("id", kclassId);

                    // The local list has already been changed here. On failure it is put back as
                    // it was, with the cards and the amount.
                    HttpUtil.getInstance().requestPost(MyApplication.appBaseUrl+"BIZREST/updateRawBizObject", params, new HttpCallBack<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject response) {

                                    switch (currentAmountStatus) {
                                        case ADD:
                                            // The added group is always the last item, so only its
                                            // position is inserted.
                                            groupCardAdapter.notifyItemInserted(groups.size() - 1);
                                            message.setVisibility(View.GONE);
                                            break;

                                        case EMPTY:
                                            groupCardAdapter.notifyDataSetChanged();
                                            message.setVisibility(View.VISIBLE);
                                            break;

                                        case MINUS:
                                            // After the removal the size equals the old last
                                            // index: going from 4 groups to 3 removes position 3.
                                            groupCardAdapter.notifyItemRemoved(groups.size());
                                            message.setVisibility(View.GONE);
                                            break;
                                    }
                                }

                                @Override
                                public void onFail(String msg) {
                                    // Replaced in place so that the adapter keeps the same list
                                    // object.
                                    groups.clear();
                                    groups.addAll(saved);
                                    groupCardAdapter.notifyDataSetChanged();
                                    // Resets the counter so it matches the restored list.
                                    groupAmount.setAmount(groups.size());
                                    ToastUtils.showShort(getActivity(), msg);
                                }
                            }
                    );
                }
            }
        });

        recyclerView =  view.findViewById(R.id.class_recycler_view_group);

        recyclerView.setNestedScrollingEnabled(false);


        groupCardAdapter = new GroupCardAdapter(getActivity(), groups, kclassId, kclassRecId);


        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(groupCardAdapter);

        // Nested scrolling ends enabled; the false set above is overridden here.
        recyclerView.setNestedScrollingEnabled(true);

        return view;
    }

    @Override
    public void onResume() {

        // onStart has already set the same width; it is set again here before super.onResume().
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Width is 80% of the display width, cut to an int.
        layoutParams.width = (int) (defaultDisplay.getWidth() * 0.8);
        window.setAttributes(layoutParams);

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager windowManager = window.getWindowManager();
        Display defaultDisplay = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) (defaultDisplay.getWidth() * 0.8);
        window.setAttributes(layoutParams);
    }

    /**
     * The kinds of local change a step can make, used to choose between inserted, removed and
     * full-refresh notifications.
     */
    private enum AmountStaus {
        ADD, MINUS, EMPTY
    }
}
