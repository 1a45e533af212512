/*
 * Builds a panel listing the class record's activities as cards in a one-column RecyclerView and
 * attaches it to the given FrameLayout. updateUI replaces both the activities list and the adapter
 * from a ClassRecInfoEntity. It runs once in the constructor and again after the refresh button
 * refetches the record. Tapping a card opens AssessmentActivity for that activity. The refresh
 * result is also stored through MyApplication.setClassRecInfoEntity.
 */
package com.eldaren.weclassapp.Tools;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.eldaren.weclassapp.Adapter.ActivityCardAdapter;
import com.eldaren.weclassapp.AssessmentActivity;
import com.eldaren.weclassapp.Business.KClassRest;
import com.eldaren.weclassapp.Entities.Activity;
import com.eldaren.weclassapp.Entities.ClassRecInfoEntity;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class AssActivity extends BaseTool implements View.OnClickListener {

    private View view_ass_activity;
    private ImageView back_main;
    private Button refresh_act;
    private TextView message;
    private Context mContext;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ActivityCardAdapter activityCardAdapter;
    /**
     * Replaced by every updateUI call. The item click listener reads positions from this field, so
     * it must always be the same list the current adapter shows.
     */
    private ArrayList<Activity> activities = new ArrayList<>();
    private int kclassRecId;
    private AssActivityListener assActivityListener;

    /**
     * The entity must be non-null, because updateUI reads its activities before the panel is added
     * to parentView.
     */
    public AssActivity(Context context, final FrameLayout parentView, final int kclassRecId, ClassRecInfoEntity classRecInfoEntity){
        super(parentView);
        if(view_ass_activity==null) {
            this.mContext = context;
            this.kclassRecId = kclassRecId;
            view_ass_activity = View.inflate(mContext, R.layout.layout_ass_activity, null);
            back_main = (ImageView) view_ass_activity.findViewById(R.id.back_main);
            back_main.setOnClickListener(this);
            refresh_act = (Button) view_ass_activity.findViewById(R.id.refresh_act);
            refresh_act.setOnClickListener(this);

            message = (TextView) view_ass_activity.findViewById(R.id.message);
            recyclerView = (RecyclerView) view_ass_activity.findViewById(R.id.class_recycler_view_activity);
            recyclerView.setNestedScrollingEnabled(true);
            // A span count of 1 gives a single column. This one manager is set again on each
            // updateUI call.
            layoutManager = new GridLayoutManager(mContext, 1);

            updateUI(classRecInfoEntity);

            view_ass_activity.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            view_ass_activity.setVisibility(View.VISIBLE);
            parentView.addView(view_ass_activity);
        } else {
            view_ass_activity.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back_main:
                setAssessmentViewVisible(View.GONE);
                setContentViewVisible();
                break;
            case R.id.refresh_act:
                // The button is disabled before the request and re-enabled on both success and
                // failure, so only one refresh runs at a time.
                setBtnStatus(false);
                KClassRest.fetchClassRec(kclassRecId, new HttpCallBack<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Gson gs = new Gson();
                        ClassRecInfoEntity classRecInfoEntity = gs.fromJson(response.toString(), ClassRecInfoEntity.class);
                        updateUI(classRecInfoEntity);
                        // Stores the refetched record in the application after the list is redrawn
                        // from it.
                        MyApplication.setClassRecInfoEntity(classRecInfoEntity);
                        setBtnStatus(true);
                    }

                    @Override
                    public void onFail(String msg) {
                        ToastUtils.showShort(mContext, msg);
                        setBtnStatus(true);
                    }
                });

                break;
            default:
                break;
        }
    }

    private void setBtnStatus(boolean clickable) {
        refresh_act.setEnabled(clickable);
        if(clickable) {
            refresh_act.setText("刷新");
            refresh_act.setBackground(mContext.getDrawable(R.drawable.btn_round_normal));
        } else {
            refresh_act.setText("刷新...");
            refresh_act.setBackground(mContext.getDrawable(R.drawable.btn_round_disabled));
        }
    }

    /**
     * Builds a new adapter over the entity's activities instead of updating the old one. The
     * message view is hidden when the list is non-empty; otherwise it is left as it was.
     */
    public void updateUI(ClassRecInfoEntity classRecInfoEntity) {
        activities = classRecInfoEntity.getActs();
        activityCardAdapter = new ActivityCardAdapter(mContext, activities, kclassRecId);
        activityCardAdapter.setItemClickListener(myItemClickListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(activityCardAdapter);
        if(!(activities == null || activities.size() == 0)) {
            message.setVisibility(View.GONE);
        }
    }
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor's updateUI call attaches it.
     */
    private ActivityCardAdapter.MyItemClickListener myItemClickListener = new ActivityCardAdapter.MyItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The position comes from the current adapter and indexes the activities field that
            // updateUI set with it.
            Activity activity = activities.get(position);
            Intent intent = new Intent(mContext, AssessmentActivity.class);
            intent.putExtra("actId", activity.getId());
            // The "propId" extra is filled from getProdId; AssessmentActivity also gets the record
            // id and refreshRec set to true.
            intent.putExtra("propId", activity.getProdId());
            intent.putExtra("kclassRecId", kclassRecId);
            intent.putExtra("refreshRec", true);
            mContext.startActivity(intent);
        }
    };

    public void setAssessmentViewVisible(int viewVisible) {
        if(view_ass_activity!=null){
            view_ass_activity.setVisibility(viewVisible);
        }
    }

    public void setAssActivityListener(AssActivityListener assActivityListener) {
        this.assActivityListener = assActivityListener;
    }

    public interface AssActivityListener {
        void onBtnChecked();
        void onBtnUnchecked(int groupId);
        void onEndRandom();
    }
}
