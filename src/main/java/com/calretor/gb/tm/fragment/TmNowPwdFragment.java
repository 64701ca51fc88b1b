/*
 * Lets the user request a one-time temporary password for the lock held in
 * TmTempPswActivity.lockBean, shows it, and hands it off to a share or SMS screen. ButterKnife
 * fills the view fields in onCreateView and clears them in onDestroyView, so view access is only
 * valid between those two calls. The generated binding routes every click to onViewClicked. The
 * create button checks the manager password and posts a request whose answer is written into
 * tmTempPwd. The share and SMS paths read that field back and wrap it with getSendStr.
 */
package com.calretor.gb.tm.fragment;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calretor.application.MyApplication;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.gb.R;
import com.calretor.gb.other.SendSMSActivity;
import com.calretor.gb.tm.TmTempPswActivity;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.TimeUtils;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TmNowPwdFragment extends Fragment {
    /**
     * debug tag
     */
    public static String TAG = "TmNowPwdFragment";


    /**
     * These view fields are assigned by the generated binding when ButterKnife.bind runs and are
     * set back to null on unbind.
     */
    EditText tmTempMangerpwdEd;
    EditText tmTempPwd;
    Button tmTempCreate;
    ImageView imgWeChat;
    RelativeLayout relSendWeChat;
    ImageView imgMsg;
    RelativeLayout relSendMsg;
    Unbinder unbinder;
    private Context context;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_tm_now_time, null);
        // Binding must run before any view field is used; the returned Unbinder is kept so
        // onDestroyView can release the bindings.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view fields and click listeners so the destroyed view hierarchy is not kept
        // alive through this fragment.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Receives clicks from all three clickable views through the debounced listeners in the
     * binding and picks the action by view id.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_send_weChat:
                sendWeCath();
                break;
            case R.id.rel_send_msg:
                sendMsg();
                break;
            case R.id.tm_temp_create:
                // The trimmed manager password must be 6 to 10 characters: blank shows the first
                // tip, "12345" (5) shows the second, and "1234567890" (10) goes through to the
                // request.
                String tempMagPwd = tmTempMangerpwdEd.getText().toString().trim();
                if (TextUtils.isEmpty(tempMagPwd)) {
                    ToastUtil.showToast(context, getString(R.string.tm_tmp_create_tips));
                    return;
                }
                if (tempMagPwd.length() < 6 || tempMagPwd.length() > 10) {
                    ToastUtil.showToast(context, getString(R.string.tm_tmp_create_tips1));
                    return;
                }
                // The lock data comes from a static field on the host activity, so that activity
                // must have set it before this button is used.
                getTempPwd(TmTempPswActivity.lockBean, tempMagPwd);
                break;
        }
    }

    void sendWeCath() {
        String tempPwd = tmTempPwd.getText().toString();
        // Nothing is shared while the password field is empty; the user gets a toast instead.
        if (TextUtils.isEmpty(tempPwd)) {
            ToastUtil.showToast(context, getString(R.string.send_psw_empty));
            return;
        }
        String sms = getSendStr(tempPwd);
        Util.shareText(sms, 0);
    }

    void sendMsg() {
        String tempPwd = tmTempPwd.getText().toString();
        if (TextUtils.isEmpty(tempPwd)) {
            ToastUtil.showToast(context, getString(R.string.send_psw_empty));
            return;
        }
        String sms = getSendStr(tempPwd);
        // Writing the SMS is left to SendSMSActivity, which gets the full text under the extra key
        // "msg".
        Intent intent = new Intent(context, SendSMSActivity.class);
        intent.putExtra("msg", sms);
        startActivity(intent);
    }

    String getSendStr(String tempPwd) {
        // Joins the application header, the on-time label, the password and the trailing tip with
        // no separators added between them.
        return MyApplication.getInstance().getShearHead() + getString(R.string.temp_pwd_ontime) + tempPwd + getString(R.string.tm_tmp_ontime_tips);
    }


    /**
     * Builds a JSON body for the lock's did and serial number; dpasstype "1" is the same code the
     * record adapter shows with the on-time label.
     */
    void getTempPwd(NetDeviceBean.DataBean dataBean, String magTmPwd) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        String serialnum = TmTempPswActivity.lockBean.getSerialnum();

        Map<String, Object> map = new HashMap<>();
        map.put("did", dataBean.getDid());
        map.put("dpasstype", "1");
        map.put("dadminpass", magTmPwd);
        map.put("dserialnum", serialnum);
        map.put("dnowtime", TimeUtils.getCurrTimes());

        JSONObject json = new JSONObject(map);
        // The token is appended straight after the base URL and followed by a mid parameter, so
        // the final URL is getpassTH + token + "&mid=" + member.
        String url = P01Url.getpassTH + token + "&mid=" + member;
        Logger.d("getTempPwd url====" + P01Url.getpassTH);
        OkGo.<String>post(url)
                .upJson(json.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The answer can arrive after the fragment is removed or its view is
                        // destroyed, when the bound fields are already null, so both cases return
                        // early.
                        if (!TmNowPwdFragment.this.isAdded() || TmNowPwdFragment.this.getView() == null) {
                            return;
                        }
                        Responses bean = GsonUtils.fromJson(response.body(), Responses.class);
                        // An isSuccess of 1 means success, and the data object's toString becomes
                        // the password text; any other value passes the error code to
                        // Util.getError.
                        if (bean.getIsSuccess() == 1) {
                            tmTempPwd.setText(bean.getData().toString());
                            ToastUtil.showToast(context, getString(R.string.create_psw_success));
                        } else {
                            Util.getError(bean.getErrorCode());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Only attachment is checked here because this path touches no views, only
                        // getString and a toast, which need the fragment attached.
                        if (!TmNowPwdFragment.this.isAdded()) {
                            return;
                        }
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }
                });
    }
}
