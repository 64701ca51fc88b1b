/*
 * Transfers ownership of one lock to another user account. The lock comes from the "lock" intent
 * extra, and the Bluetooth connection is dropped when the screen opens. Pressing OK checks that
 * the typed account is an email or a mobile number. It then posts the lock's did and the account
 * as JSON to the transfer endpoint, with the saved token and member id in the URL. On success the
 * activity returns result code 20 and closes; server errors go to Util.getError.
 */
package com.calretor.gb.p01;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class P01TransferDeviceActivity extends BaseActivity {
    private Context context;
    /**
     * An instance field here, unlike the static lockBean of the temporary password screens.
     */
    private NetDeviceBean.DataBean lockBean;

    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.p01_transfer_accept_ed)
    EditText p01TransferAcceptEd;
    @BindView(R.id.p01_transfer_ok)
    Button p01TransferOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p01_transfer);
        ButterKnife.bind(this);
        context = this;
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        // Drops any current Bluetooth peripheral connection as soon as the screen opens.
        BluetoothService.getInstance().disconnectPeripheral();
        initData();
    }

    private void initData() {
        // Returning true marks the action as handled. A null event comes from an IME action
        // button, and the Enter key is swallowed too, so neither triggers the editor's default
        // behaviour. Other keys return false.
        p01TransferAcceptEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event == null) {
                    return true;
                }
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }


    @OnClick({R.id.rel_back, R.id.p01_transfer_ok})
    void onAboutClick(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.p01_transfer_ok:
                //转让设备
                transferDevice();
                break;
        }
    }

    /**
     * The account is accepted if either check passes. Text that is neither an email nor a mobile
     * number only shows a format error toast, and nothing is sent.
     */
    void transferDevice() {
        String userAccount = p01TransferAcceptEd.getText().toString();
        boolean isEmail = Util.isEmail(userAccount);
        boolean ismobile = Util.isMobile(userAccount);
        if (!isEmail && !ismobile) {
            ToastUtil.showToast(context, getString(R.string.user_format_error));
        } else {
            transferDevicev(userAccount);
        }
    }

    public void transferDevicev(String userAccount) {
        showLoading(getString(R.string.loading));

        // Both values default to empty strings when missing, and the request is still built with
        // them.
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");

        Map<String, String> params = new HashMap<>();
        params.put("did", lockBean.getDid());
        params.put("account", userAccount);
        JSONObject jsonObject = new JSONObject(params);
        Logger.d("transferDevicev3====" + jsonObject.toString());

        // The token and member id travel in the query string, while did and account go in the JSON
        // body.
        String url = P01Url.transferDevicev3 + token + "&mid=" + member;

        Logger.d("transferDevicev3 url====" + url);
        OkGo.<String>post(url)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("checkDevice====" + response.body());
                        stopLoading();
                        Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                        // An isSuccess of 1 means the transfer succeeded; result code 20 tells the
                        // caller it happened.
                        if (responses.getIsSuccess() == 1) {
                            ToastUtil.showToast(context, getString(R.string.zysb_success));
                            setResult(20);
                            finish();
                        } else {
                            // Any other value is passed to the shared error handler by its error
                            // code.
                            Util.getError(responses.getErrorCode());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        stopLoading();
                        // Skips the toast if the activity is already closing.
                        if (!isFinishing())
                            ToastUtil.showToast(context, getString(R.string.request_fail));
                    }
                });
    }

}
