/*
 * Screen of settings for an offline lock, identified by the "did" extra, that posts reset, delete
 * and manager-card requests through Volley to the app's shared request queue. Each request sends a
 * JSON body holding the device id to a P01Url endpoint, with the saved "token" and "member"
 * preferences added to the URL. Reset and delete each run behind a confirmation dialog. The
 * manager-card request is raced against a 10-second Timer whose task posts to handlerDue;
 * whichever finishes first cancels the other. A successful response shows the returned card
 * password in a dialog.
 */
package com.calretor.gb.offline;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.Responses;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.a1.A1TransferDeviceActivity;
import com.calretor.url.P01Url;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class OfflineLockSetActivity extends BaseActivity implements View.OnClickListener{
    private String TAG ="Set2Activity";
    private Context context;
    private RelativeLayout rel_back,rel_zysb,rel_reset,rel_del,rel_add_manager_card;
    private String did;
    private Dialog delDialog,resetDialog,managerDialog;
    private TextView tv_msg;
    private View line_2;
    /**
     * dus comes from the "dus" string extra and is sent as "dusrtype" on delete; type comes from
     * the "type" int extra, defaulting to -1, and any value other than 1 hides the delete and
     * transfer rows.
     */
    private int dus,type;
    private Dialog loadingDialog;
    /**
     * A single Timer serves every timeout in this screen; onDestroy cancels it, so it cannot be
     * scheduled again after that.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask;
    /**
     * The no-argument Handler binds to the looper of the thread that builds this field, which is
     * the main thread for an activity. This lets the Timer thread hand the timeout back to the UI
     * through sendEmptyMessage.
     */
    private Handler handlerDue = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Message 10 is the timeout posted by the manager-card TimerTask when no response
                // arrives within 10000 ms.
                case 10:
                    if(timerTask!=null){
                        timerTask.cancel();
                        timerTask = null;
                    }
                    if(loadingDialog!=null &&loadingDialog.isShowing()){
                        loadingDialog.dismiss();
                    }
                    ToastUtil.showToast(context,getString(R.string.control_fail));
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_set);
        context = this;

        type  = getIntent().getIntExtra("type",-1);
        // The "dus" extra must be a decimal integer string; a null or non-numeric value makes
        // parseInt throw, and onCreate fails before any view is set up.
        dus = Integer.parseInt(getIntent().getStringExtra("dus"));
        initView();
        initData();
    }
    private void initView() {
        line_2 = findViewById(R.id.line_2);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        rel_add_manager_card = (RelativeLayout) findViewById(R.id.rel_add_manager_card);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_zysb = (RelativeLayout) findViewById(R.id.rel_zysb);
        rel_reset = (RelativeLayout) findViewById(R.id.rel_reset);
        rel_del = (RelativeLayout) findViewById(R.id.rel_del);
    }
    private void initData() {
        // Only type 1 keeps the delete and transfer rows. Hiding them also means their click
        // listeners below can never fire.
        if(type!=1){
            line_2.setVisibility(View.GONE);
            rel_del.setVisibility(View.GONE);
            rel_zysb.setVisibility(View.GONE);
        }

        rel_add_manager_card.setOnClickListener(this);
        rel_del.setOnClickListener(this);
        rel_back.setOnClickListener(this);
        rel_zysb.setOnClickListener(this);
        rel_reset.setOnClickListener(this);

        // did is read after the listeners are attached, but nothing can be clicked before onCreate
        // returns, so every handler sees it set.
        did = getIntent().getStringExtra("did");
    }
    //del dialog
    private void showDel(String string){
        // A new dialog is built when none exists or the current one is showing. Otherwise the
        // existing one is shown again with new text. The buttons null the field when they dismiss,
        // so most calls take the build path.
        if(delDialog==null||delDialog.isShowing()){
            delDialog = new BaseDialog(context,R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            delDialog.setCancelable(false);
            tv_msg = (TextView) delDialog.findViewById(R.id.tv_msg);

            tv_msg.setText(string);

            // The view with id rel_check_cancel is the one that starts the delete, and
            // rel_check_call only closes the dialog. The local variable names are swapped relative
            // to those ids.
            RelativeLayout rel_check_call = (RelativeLayout) delDialog.findViewById(R.id.rel_check_cancel);
            rel_check_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    apiDeviceDel(did,dus);
                    if(delDialog!=null&&delDialog.isShowing()){
                        delDialog.dismiss();
                        delDialog = null;
                    }
                }
            });
            RelativeLayout rel_check_cancel = (RelativeLayout) delDialog.findViewById(R.id.rel_check_call);
            rel_check_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(delDialog!=null&&delDialog.isShowing()){
                        delDialog.dismiss();
                        delDialog = null;
                    }
                }
            });

            delDialog.show();
        }else {
            tv_msg.setText(string);
            delDialog.show();
        }

    }
    //reset dialog
    private void showRes(String string){
        // Follows the same build-or-reuse rule as showDel. The confirming view rel_check_cancel
        // calls resetDevice before the dialog is dismissed and the field cleared.
        if(resetDialog==null||resetDialog.isShowing()){
            resetDialog = new BaseDialog(context,R.style.MyDialogStyle);
            resetDialog.setContentView(R.layout.dialog_offline_reset);
            resetDialog.setCancelable(false);
            tv_msg = (TextView) resetDialog.findViewById(R.id.tv_msg);

            tv_msg.setText(string);

            RelativeLayout rel_check_call = (RelativeLayout) resetDialog.findViewById(R.id.rel_check_cancel);
            rel_check_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    resetDevice(did);
                    if(resetDialog!=null&&resetDialog.isShowing()){
                        resetDialog.dismiss();
                        resetDialog = null;
                    }
                }
            });
            RelativeLayout rel_check_cancel = (RelativeLayout) resetDialog.findViewById(R.id.rel_check_call);
            rel_check_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(resetDialog!=null&&resetDialog.isShowing()){
                        resetDialog.dismiss();
                        resetDialog = null;
                    }
                }
            });

            resetDialog.show();
        }else {
            tv_msg.setText(string);
            resetDialog.show();
        }
    }
    //设置管理卡 dialog
    private void showManCard(String string){
        // This dialog has only the rel_check_cancel button, which just closes it. Its message is
        // the card password framed by two string resources.
        if(managerDialog==null||managerDialog.isShowing()){
            managerDialog = new BaseDialog(context,R.style.MyDialogStyle);
            managerDialog.setContentView(R.layout.dialog_offline_setmangercar);
            managerDialog.setCancelable(false);
            tv_msg = (TextView) managerDialog.findViewById(R.id.tv_msg);

            tv_msg.setText(string);

            RelativeLayout rel_check_call = (RelativeLayout) managerDialog.findViewById(R.id.rel_check_cancel);
            rel_check_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(managerDialog!=null&&managerDialog.isShowing()){
                        managerDialog.dismiss();
                        managerDialog = null;
                    }
                }
            });

            managerDialog.show();
        }else {
            tv_msg.setText(string);
            managerDialog.show();
        }
    }
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rel_add_manager_card:
                // Any earlier timeout task is cancelled first, so a second tap within 10 seconds
                // leaves only the newer task pending. For example, taps at 0 s and 4 s give a
                // single timeout at 14 s.
                if(timerTask!=null){
                    timerTask.cancel();
                }
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        handlerDue.sendEmptyMessage(10);
                    }
                };
                // The timeout is armed before the request is queued, so even an instant response
                // finds a task to cancel.
                timer.schedule(timerTask, 10000);
                getOffLineManageCardPassword();

                break;
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_del:
                showDel(getString(R.string.del_lock));
                break;
            case R.id.rel_reset:
                showRes(getString(R.string.restart_lock));
                break;
            case R.id.rel_zysb:
                intent.setClass(context,A1TransferDeviceActivity.class);
                intent.putExtra("did",did);
                startActivityForResult(intent,10);
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the transfer screen with request code 10 closes this screen whatever the
        // result code.
        if(requestCode==10){
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        // Cancelling the timer drops any pending timeout. Clearing the handler also drops a queued
        // message 10 and the delayed finish posted after a delete.
        timer.cancel();
        handlerDue.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    //重置门锁
    private void resetDevice(final String did) {
        String mid = SharePrefUtil.getString("member","");
        String devKey = SharePrefUtil.getString("token","");
        Map<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("did",did);
        JSONObject jsonObject = new JSONObject(paramsMap);
        Logger.d("====="+jsonObject.toString());
        // The endpoint URL is formed by appending the token and then "&mid=" plus the member id to
        // the resetDevice base. The body carries only the did.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, P01Url.resetDevice+devKey+"&mid="+mid, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("====="+"重置门锁:"+response.toString());
                Gson gson = new Gson();
                Responses r = gson.fromJson(response.toString(),Responses.class);
                int success = r.getIsSuccess();
                // isSuccess equal to 1 means the reset succeeded. Any other value passes the error
                // code, as a string, to Util.getError.
                if(success==1){
                    ToastUtil.showToast(context,getString(R.string.reset_success));
                }else {
                    Util.getError(r.getErrorCode().toString());
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(context,getString(R.string.request_fail));

            }
        }){};
        MyApplication.getInstance().addToRequestQueue(request);
    }
    /**
     * Unlike the manager-card flow, no timeout is armed here. The cleanup in both listeners only
     * clears a task left over from that flow.
     */
    private void apiDeviceDel(String did,int  dusrtype) {
        String mid = SharePrefUtil.getString("member","");
        String devKey = SharePrefUtil.getString("token","");
        Map<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("did",did);
        // dusrtype is the parsed "dus" extra, sent as a JSON number.
        paramsMap.put("dusrtype",dusrtype);
        JSONObject jsonObject = new JSONObject(paramsMap);
        Logger.d("====="+jsonObject.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, P01Url.apiDeviceDel+devKey+"&mid="+mid, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(timerTask!=null){
                    timerTask.cancel();
                    timerTask = null;
                }
                if(loadingDialog!=null &&loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                Logger.d("====="+"删除设备:"+response.toString());
                Gson gson = new Gson();
                Responses r = gson.fromJson(response.toString(),Responses.class);
                int success = r.getIsSuccess();
                if(success==1){
                    // The "refreshs" broadcast lets receivers registered for that action update
                    // after the delete. The finish is delayed 500 ms on handlerDue so the toast is
                    // shown first.
                    sendBroadcast(new Intent("refreshs"));
                    ToastUtil.showToast(context,getString(R.string.del_success));
                    handlerDue.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    },500);

                }else {
                    Util.getError(r.getErrorCode());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(context,getString(R.string.request_fail));
                if(timerTask!=null){
                    timerTask.cancel();
                    timerTask = null;
                }
                if(loadingDialog!=null &&loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }
    /**
     * The response listener and the error listener both cancel and null the timeout task. This
     * keeps the timeout toast from appearing after a real result has already been handled.
     */
    private void getOffLineManageCardPassword() {
        String mid = SharePrefUtil.getString("member","");
        String devKey = SharePrefUtil.getString("token","");
        Map<String,Object> paramsMap = new HashMap<>();
        paramsMap.put("did",did);
        JSONObject jsonObject = new JSONObject(paramsMap);
        Logger.d("====="+jsonObject.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, P01Url.getOffLineManageCardPassword+devKey+"&mid="+mid, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(timerTask!=null){
                    timerTask.cancel();
                    timerTask = null;
                }
                if(loadingDialog!=null &&loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }
                // the response carries the manager card password, so it is not logged
                Logger.d("====="+"设置管理卡");
                Gson gson = new Gson();
                Responses r =  gson.fromJson(response.toString(),Responses.class);
                int success = r.getIsSuccess();
                if(success==1){
                    // On success, getData() carries the password, which is inserted between
                    // add_m_c_text1 and add_m_c_text2 in the dialog text.
                    showManCard(getString(R.string.add_m_c_text1)+r.getData()+getString(R.string.add_m_c_text2));
                }else {
                    Util.getError(r.getErrorCode());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(context,getString(R.string.request_fail));
                if(timerTask!=null){
                    timerTask.cancel();
                    timerTask = null;
                }
                if(loadingDialog!=null &&loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                }

            }
        });
        MyApplication.getInstance().addToRequestQueue(request);
    }
}
