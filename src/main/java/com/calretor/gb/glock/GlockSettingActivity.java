/*
 * Shows a lock's settings screen whose one action removes the lock from the account. onCreate
 * reads the lock record from the serialized "lockBean" intent extra. Tapping the delete row opens
 * a confirmation dialog, and one of its buttons calls apiDeviceDel, which posts the lock's did and
 * dusrtype through the app-wide Volley queue. A success reply disconnects Bluetooth, clears the
 * "spoi" preference and closes the screen. Any other reply, or a network error, leaves the screen
 * open and shows a message.
 */
package com.calretor.gb.glock;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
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

public class GlockSettingActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "GlockSettingActivity";

    RelativeLayout rel_back;

    private TextView delDeviceTv;
    private Dialog delDialog;
    private TextView tv_msg;

    private Dialog loadingDialog;
    private NetDeviceBean.DataBean lockBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_glock_set);

        // Must be set before the delete row can be tapped, because apiDeviceDel reads getDid and
        // getDusrtype from it.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lockBean");

        initView();
        initData();
    }

    private void initView() {
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        delDeviceTv = (TextView) findViewById(R.id.glock_set_del);
    }


    private void initData() {
        rel_back.setOnClickListener(this);
        delDeviceTv.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.glock_set_del:
                showDel(getString(R.string.del_lock));
                break;


        }
    }

    private void showDel(String str) {
        // The existing dialog is reused only when it exists and is hidden. When it is null or
        // already showing, a new one is built and tv_msg is rebound to it. Both buttons null
        // delDialog after dismissing, so after either button a later call builds a fresh dialog.
        if (delDialog != null && !delDialog.isShowing()) {
            tv_msg.setText(str);
        } else {
            delDialog = new BaseDialog(GlockSettingActivity.this, R.style.MyDialogStyle);
            delDialog.setContentView(R.layout.dialog_tips_two_btn);
            // Not cancelable, so Back or an outside touch cannot close it; only the two buttons
            // below dismiss it.
            delDialog.setCancelable(false);
            tv_msg = (TextView) delDialog.findViewById(R.id.tv_msg);
            tv_msg.setText(str);
            // The rel_check_cancel button is the one that starts deletion: it dismisses the dialog
            // first, then calls apiDeviceDel.
            delDialog.findViewById(R.id.rel_check_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                    // dusrtype is concatenated onto an empty string because the request map holds
                    // only strings.
                    apiDeviceDel(lockBean.getDid(), "" + lockBean.getDusrtype());


                }
            });
            // The rel_check_call button only dismisses the dialog; no request is sent.
            delDialog.findViewById(R.id.rel_check_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (delDialog != null && delDialog.isShowing()) {
                        delDialog.dismiss();
                        delDialog = null;
                    }
                }
            });
        }
        delDialog.show();
    }


    //删除设备
    private void apiDeviceDel(String did, String dusrtype) {
        showLoading(getString(R.string.Loading));
        // Member id and token come from shared preferences and default to empty strings. Both go
        // into the query string, while did and dusrtype go in the JSON body.
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        map.put("dusrtype", dusrtype);


        JSONObject json = new JSONObject(map);
        // Volley delivers both listeners on the main thread, so they can stop the loading state,
        // show toasts and finish the activity directly.
        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, P01Url.apiDeviceDel + token + "&mid=" + mid, json,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //这里开始解析数据

                        Logger.d("=====删除设备返回:" + response.toString());
                        // Loading is stopped before parsing, so the spinner goes away whatever
                        // isSuccess says.
                        stopLoading();
                        Responses responses = new Gson().fromJson(response.toString(), Responses.class);
                        // Only isSuccess equal to 1 counts as success. Any other value passes the
                        // error code to Util.getError and keeps the screen open.
                        if (responses.getIsSuccess() == 1) {
                            //断开蓝牙
                            BluetoothService.getInstance().disconnectPeripheral();
                            SharePrefUtil.putString("spoi", "");
                            ToastUtil.showToast(GlockSettingActivity.this, getString(R.string.del_success));
                            finish();
                        } else {
                            Util.getError(responses.getErrorCode());

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //这里对异常进行处理
                Logger.d("=====" + error.getMessage());
                // A transport or HTTP error never reaches onResponse, so the loading state has to
                // be cleared here as well.
                stopLoading();
                ToastUtil.showToast(GlockSettingActivity.this, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

}
