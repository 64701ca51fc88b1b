/*
 * Lets the user request a one-time password for the lock held in P01TempPswActivity.lockBean and
 * then pass it on. Each click on the three bound views goes through onAboutClick. The create
 * button posts a JSON body to the server and, on success, writes the returned password into the
 * edit field. The share and SMS entries read that field back, refuse an empty value with a toast,
 * and wrap the password in the message built by getSendStr. The field is the only state shared
 * between requesting and sending, so sending works only once a password has been created or typed
 * in.
 */
package com.calretor.gb.p01.tmppwd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.calretor.application.MyApplication;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.gb.R;
import com.calretor.gb.other.SendSMSActivity;
import com.calretor.gb.p01.P01TempPswActivity;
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

public class P01OnceFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView and used for the toasts and the SMS intent.
     */
    private Context context;
    public static String TAG = P01OnceFragment.class.getSimpleName();

    @BindView(R.id.p01_temp_pwd)
    EditText p01TempPwd;
    @BindView(R.id.p01_temp_pwd_create)
    Button p01TempPwdCreate;
    @BindView(R.id.p01_send_wechat)
    LinearLayout p01SendWechat;
    @BindView(R.id.p01_send_msg)
    LinearLayout p01SendMsg;
    /**
     * Returned by ButterKnife.bind and released in onDestroyView; after that the bound view fields
     * are null.
     */
    Unbinder unbinder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        View view = inflater.inflate(R.layout.fragment_p01_once, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * One handler serves all three views, and the clicked view's id picks the action.
     */
    @OnClick({R.id.p01_temp_pwd_create, R.id.p01_send_wechat, R.id.p01_send_msg})
    void onAboutClick(View view) {
        switch (view.getId()) {
            case R.id.p01_temp_pwd_create:
                // The lock is read from a static field of P01TempPswActivity at click time, so the
                // request uses whatever lock that field holds at that moment.
                getTempPwd(P01TempPswActivity.lockBean);
                break;
            case R.id.p01_send_wechat:
                sendWeCath();
                break;
            case R.id.p01_send_msg:
                sendMsg();
                break;
        }
    }

    void sendWeCath() {
        String pswStr = p01TempPwd.getText().toString();
        if (TextUtils.isEmpty(pswStr)) {
            ToastUtil.showToast(context, getString(R.string.send_psw_empty));
            return;
        }
        String sendStr = getSendStr(pswStr);
        Util.shareText(sendStr, 0);
    }

    void sendMsg() {
        String pswStr = p01TempPwd.getText().toString();
        if (TextUtils.isEmpty(pswStr)) {
            ToastUtil.showToast(context, getString(R.string.send_psw_empty));
            return;
        }
        String sendStr = getSendStr(pswStr);
        Intent intent = new Intent(context, SendSMSActivity.class);
        // SendSMSActivity receives the whole message, not just the password, under the "msg"
        // extra.
        intent.putExtra("msg", sendStr);
        startActivity(intent);
    }

    /**
     * Concatenates the app-wide head text, the password label, a colon, the password and a tip
     * text; with head H, label L, tip T and password 123456 the result is "HL:123456T".
     */
    String getSendStr(String pswStr) {
        String shearHead = MyApplication.getInstance().getShearHead();
        String singlePsw = getString(R.string.single_psw);
        String singleTips1 = getString(R.string.single_tips1);
        String sendStr = shearHead + singlePsw + ":" + pswStr + singleTips1;
        return sendStr;
    }

    void getTempPwd(NetDeviceBean.DataBean lockBean) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        Map<String, String> jsonMap = new HashMap<>();
        jsonMap.put("did", lockBean.getDid());
        // The type is fixed at "1" here, whereas P01TempRecordFragment receives its type as an
        // argument.
        jsonMap.put("dpasstype", "1");
        JSONObject jsonObject = new JSONObject(jsonMap);
        Logger.d("getTempPwd====" + jsonObject.toString());
        // The token is appended directly after P01Url.getpass, and the member id follows as the
        // mid parameter.
        String url = P01Url.getpass + token + "&mid=" + member;
        // the token is left out of the log
        Logger.d("getTempPwd url====" + P01Url.getpass + "***&mid=" + member);
        OkGo.<String>post(url)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // the body carries the new password and is not logged
                        Logger.d("getTempPwd back");
                        // The reply can arrive after the fragment has left its activity, and
                        // getString would then throw, so the result is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                        // An isSuccess of 1 means the data field holds the new password; any other
                        // value hands the error code to Util.getError.
                        if (responses.getIsSuccess() == 1) {
                            p01TempPwd.setText(responses.getData().toString());
                            ToastUtil.showToast(context, getString(R.string.create_psw_success));
                        } else {
                            Util.getError(responses.getErrorCode());
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Same guard as for success: with no activity attached, the failure toast
                        // is skipped.
                        if (!isAdded()) {
                            return;
                        }
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }

                });

    }

}
