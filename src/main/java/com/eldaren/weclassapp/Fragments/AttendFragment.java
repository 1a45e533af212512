/*
 * Lists the students who have and have not signed in for a class record as two cards, and starts
 * sign-in by fetching a QR code. The view step reads both lists from the arguments and builds the
 * cards and the two count sub-items that the QR request reuses. The button requests the QR image
 * URL from the server. On success it packs the counts, the unsigned list and the URL into an
 * OthersEntity and opens the projection screen with it.
 */
package com.eldaren.weclassapp.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eldaren.weclassapp.Adapter.AttendCardAdapter;
import com.eldaren.weclassapp.Entities.AttendItemEntity;
import com.eldaren.weclassapp.Entities.Item;
import com.eldaren.weclassapp.Entities.OthersEntity;
import com.eldaren.weclassapp.Entities.Student;
import com.eldaren.weclassapp.Entities.SubItem;
import com.eldaren.weclassapp.HttpCallBack;
import com.eldaren.weclassapp.MyApplication;
import com.eldaren.weclassapp.ProjectionMiracastActivity;
import com.eldaren.weclassapp.R;
import com.eldaren.weclassapp.Utils.HttpUtil;
import com.eldaren.weclassapp.Utils.ProgressDialogUtils;
import com.eldaren.weclassapp.Utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AttendFragment extends Fragment {

    private AttendCardAdapter attendCardAdapter;
    private RecyclerView recyclerView;

    private Button classAttend;
    /**
     * Built in onCreateView and reused by every QR request, so fetchQrCode depends on the view
     * having been created.
     */
    private SubItem signedStudentsSubItem;
    private SubItem unSignedStudentsSubItem;
    private ArrayList<Student> unSignedStudents = new ArrayList<>();
    private ArrayList<Student> signedStudents = new ArrayList<>();
    private ArrayList<AttendItemEntity> attendStudentsList = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frag_attend, container, false);

        Bundle bundleObject = getArguments();
        // getInt gives 0 when the id is absent from the arguments.
        final int kclassRecId = bundleObject.getInt("kclassRecId");
        signedStudents = bundleObject.getParcelableArrayList("signedStudents");
        unSignedStudents = bundleObject.getParcelableArrayList("unSignedStudents");
        classAttend = view.findViewById(R.id.sign_in_class);

        classAttend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchQrCode(kclassRecId);
            }
        });

        AttendItemEntity signedStudentsEntity = new AttendItemEntity();
        AttendItemEntity unSignedStudentsEntity = new AttendItemEntity();

        // Each card title ends with its list's size in full-width parentheses; for example, 12
        // signed students puts 12 inside them.
        signedStudentsEntity.setTitle("已签到（" + signedStudents.size() + "）");
        signedStudentsEntity.setAttendStudents(signedStudents);

        unSignedStudentsEntity.setTitle("未签到（" + unSignedStudents.size() + "）");
        unSignedStudentsEntity.setAttendStudents(unSignedStudents);

        // The signed card comes first and the unsigned card second, and the adapter shows them in
        // that order.
        attendStudentsList.add(signedStudentsEntity);
        attendStudentsList.add(unSignedStudentsEntity);

        unSignedStudentsSubItem = new SubItem();
        signedStudentsSubItem = new SubItem();

        unSignedStudentsSubItem.setDesc("未签到");
        signedStudentsSubItem.setDesc("已签到");

        // The hit counts are the list sizes when the view is created; nothing here updates them
        // afterwards.
        unSignedStudentsSubItem.setHits(unSignedStudents.size());
        signedStudentsSubItem.setHits(signedStudents.size());

        recyclerView = view.findViewById(R.id.class_recycler_view_attend);
        recyclerView.setNestedScrollingEnabled(false);

        attendCardAdapter = new AttendCardAdapter(getActivity(), attendStudentsList);
        // A span count of 1 lays the cards out as a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(attendCardAdapter);
        // This call runs after the earlier false setting, so nested scrolling ends up enabled.
        recyclerView.setNestedScrollingEnabled(true);

        return view;
    }

    /**
     * Shows a progress dialog and requests the QR image at size 200 for this class record. The
     * dialog is hidden again in every path: success, missing qrImgUrl, JSONException and onFail;
     * once the user has left the screen, it has gone with it.
     */
    private void fetchQrCode(final int kclassRecId) {

        ProgressDialogUtils.showProgressDialog(getActivity(), "Loading...");

        // For id 42 this builds the base URL plus /REST/signStudents?imgSize=200&kclassRecId=42.
        String url = MyApplication.appBaseUrl + "/REST/signStudents";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("imgSize", "200");
        builder.appendQueryParameter("kclassRecId", kclassRecId + "");

        HttpUtil.getInstance().request(builder.toString(), new HttpCallBack<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                // A screen the user has left opens nothing; the progress dialog went with it.
                if (!isAdded()) {
                    return;
                }

                // The projection screen opens only when the response carries qrImgUrl; otherwise a
                // toast reports the failure.
                if (response.has("qrImgUrl")) {
                    try {

                        Item attendItem = new Item();
                        // The name is signed over total; for example, 12 signed and 3 unsigned
                        // gives 12/15.
                        attendItem.setiName(signedStudents.size() + "/" + (signedStudents.size() + unSignedStudents.size()));
                        ArrayList<SubItem> subItems = new ArrayList<>();
                        // The sub-items list unsigned first, then signed, which is the reverse of
                        // the card order.
                        subItems.add(unSignedStudentsSubItem);
                        subItems.add(signedStudentsSubItem);
                        attendItem.setSubItems(subItems);
                        String qrImgUrl = response.getString("qrImgUrl");

                        OthersEntity othersEntity = new OthersEntity();
                        othersEntity.setType(60);
                        othersEntity.setQrCode(true);
                        othersEntity.setThumbnailUrl(qrImgUrl);
                        othersEntity.setStudentCount(signedStudents.size() + unSignedStudents.size());
                        othersEntity.setChild(attendItem);
                        // Only the unsigned students are passed to the projection screen, together
                        // with the total count.
                        othersEntity.setData(unSignedStudents);
                        othersEntity.setKclassRecId(kclassRecId);

                        Intent intent = new Intent(getActivity(), ProjectionMiracastActivity.class);
                        intent.putExtra("othersEntity", othersEntity);
                        intent.putExtra("actionBarTitle", "签到二维码");
                        startActivity(intent);

                    } catch (JSONException e) {
                        // A JSONException is only logged: no screen opens, and control falls
                        // through to hiding the dialog.
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showLong(getActivity(), "加载二维码失败");
                }

                // Reached after both branches, including the JSONException path.
                ProgressDialogUtils.hideProgressDialog(getActivity());
            }

            @Override
            public void onFail(String msg) {
                // Same guard as the success path: nothing is shown once the fragment is no longer
                // added.
                if (!isAdded()) {
                    return;
                }
                ProgressDialogUtils.hideProgressDialog(getActivity());
                ToastUtils.showLong(getActivity(), msg);
            }
        });
    }

}
