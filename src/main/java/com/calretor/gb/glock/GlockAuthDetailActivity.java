/*
 * Shows the details of one lock authorization passed in as the "user" extra and lets the owner
 * revoke it. onCreate inflates the layout, looks up the views, then fills them from the extra and
 * the stored phone number. The delete button opens a confirmation dialog whose confirm view posts
 * a share-delete request with the authorization's did and mid. A successful reply closes the
 * screen. Failures show an error message and the screen stays open.
 */
package com.calretor.gb.glock;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.Authorize;
import com.calretor.bean.Responses;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GlockAuthDetailActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout rel_back;
    TextView receive_phone;
    TextView auth_phone;
    TextView auth_time;
    LinearLayout glock_auth_user_time_ll;
    TextView glock_auth_user_start_time;
    TextView glock_auth_user_end_time;
    Button glock_auth_user_btn_del;

    /**
     * Set in initData from the intent and read later by the dialog's confirm handler. The screen
     * assumes the extra is present.
     */
    Authorize.DataBean authorize;
    /**
     * Created lazily by showDelDialog. Each dismiss handler sets it back to null, so the next
     * delete tap builds a fresh dialog.
     */
    private Dialog delDialog;
    private TextView tv_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, because every findViewById there searches this layout.
        setContentView(R.layout.activity_glock_autho_detail);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        rel_back = (RelativeLayout) findViewById(R.id.glock_auth_detail_back);
        receive_phone = (TextView) findViewById(R.id.glock_auth_user_receive_phone);
        auth_phone = (TextView) findViewById(R.id.glock_auth_user_sender);
        auth_time = (TextView) findViewById(R.id.glock_auth_user_send_time);
        glock_auth_user_time_ll = (LinearLayout) findViewById(R.id.glock_auth_user_time_ll);
        glock_auth_user_start_time = (TextView) findViewById(R.id.glock_auth_user_tv_start_time);
        glock_auth_user_end_time = (TextView) findViewById(R.id.glock_auth_user_tv_end_time);
        glock_auth_user_btn_del = (Button) findViewById(R.id.glock_auth_user_btn_del);
    }

    private void initData() {
        Intent intent = getIntent();
        // The caller is expected to put a serializable Authorize.DataBean under the key "user".
        authorize = (Authorize.DataBean) intent.getSerializableExtra("user");
        rel_back.setOnClickListener(this);
        glock_auth_user_btn_del.setOnClickListener(this);

        // Shows both values joined by a slash. For example, ext1 "Tom" and mphone "13800000000"
        // give "Tom/13800000000".
        receive_phone.setText(authorize.getExt1() + "/" + authorize.getMphone());
        // When no phone is stored, the default "" leaves the sender label with its layout text.
        String phone = SharePrefUtil.getString("phone", "");
        if (!"".equals(phone)) auth_phone.setText(phone);
        if (!TextUtils.isEmpty(authorize.getDsharetime())) auth_time.setText(authorize.getDsharetime());
        if (!TextUtils.isEmpty(authorize.getDstarttime())) {
            glock_auth_user_time_ll.setVisibility(View.VISIBLE);
            glock_auth_user_start_time.setText(authorize.getDstarttime());
        }else {
            glock_auth_user_time_ll.setVisibility(View.GONE);
        }
        // The time row is shown when either a start time or an end time exists, and hidden
        // only when both are empty.
        if(!TextUtils.isEmpty(authorize.getDendtime())) {
            // Example: start "" and end "2024-01-02" hides the row in the first block, then shows
            // it here with only the end time filled.
            glock_auth_user_time_ll.setVisibility(View.VISIBLE);
            glock_auth_user_end_time.setText(authorize.getDendtime());
        }else if (TextUtils.isEmpty(authorize.getDstarttime())) {
            glock_auth_user_time_ll.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.glock_auth_detail_back:
                finish();
                break;
            case R.id.glock_auth_user_btn_del:
                showDelDialog();
                break;
        }
    }

    private void showDelDialog() {
        // Reuse path: resets the message text and shows the existing dialog without rebuilding its
        // views.
        if (delDialog != null && !delDialog.isShowing()) {
            tv_msg.setText(getString(R.string.del_shou_user));
            delDialog.show();
        } else {
            // Marked non-cancelable, so back presses and outside taps do not close it. Only the
            // two views wired below dismiss it.
            delDialog = new BaseDialog(this, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = (TextView) delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(getString(R.string.del_shou_user));
            RelativeLayout rel_check_cancel = (RelativeLayout) delDialog.findViewById(R.id.rel_check_cancel);
            // Dismisses the dialog and clears the reference, then starts the delete request with
            // the held authorization's did and mid.
            rel_check_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != delDialog && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    //移除授权用户
                    deviceShareDel(authorize.getDid(), authorize.getMid());
                }
            });
            //取消
            RelativeLayout rel_check_call = (RelativeLayout) delDialog.findViewById(R.id.rel_check_call);
            // Only dismisses and clears the reference. No request is sent.
            rel_check_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != delDialog && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                }
            });
            delDialog.show();
        }
    }

    /**
     * 移除人员分享
     */
    private void deviceShareDel(String did, String authmid) {
        // Member id and token come from shared preferences. Both default to "" when missing.
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> mMap = new HashMap<String, String>();
        mMap.put("did", did);
        mMap.put("authmid", authmid);
        // The request body is {"did": did, "authmid": authmid}. The caller's own identity travels
        // in the query string instead.
        JSONObject mObject = new JSONObject(mMap);
        Logger.d("=====deviceShareDel glock" + mObject.toString());

        // The URL is the endpoint prefix plus the token, then "&mid=" and the member id, so the
        // prefix must end where the token value begins.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                P01Url.apiDeviceShareDel + token + "&mid=" + mid,
                mObject, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====移除分享:" + response.toString());
                Responses responses = new Gson().fromJson(response.toString(), Responses.class);
                // Success is isSuccess == 1. The screen then closes, returning to whatever
                // launched it.
                if (responses.getIsSuccess() == 1) {
                    finish();
                } else {
                    // On a reported failure the error code is passed on as a string and the screen
                    // stays open.
                    Util.getError(responses.getErrorCode().toString());
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Called on transport failure or an error HTTP status. Only a toast is shown, and
                // the user can tap delete again.
                ToastUtil.showToast(GlockAuthDetailActivity.this, getString(R.string.request_fail));
            }
        });
        // Volley sends the request in the background and delivers the callbacks above on the main
        // thread.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

}
