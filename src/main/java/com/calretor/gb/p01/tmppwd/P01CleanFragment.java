/*
 * Lets the user fetch a temporary lock password from the server and pass it on by SMS or by
 * sharing. Clicks reach onAboutClick, which either calls getTempPwd or one of the two send
 * methods. getTempPwd posts the lock's did with dpasstype "5" and writes the returned data into
 * the password field. The send methods read that field and pass text built by getSendStr to
 * Util.shareText or SendSMSActivity. The field is the only state the two paths share, so sending
 * needs a password that was fetched or typed first.
 */
package com.calretor.gb.p01.tmppwd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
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

public class P01CleanFragment extends Fragment {

    public static String TAG = P01CleanFragment.class.getSimpleName();
    EditText p01TempPwd;
    Button p01TempPwdCreate;
    LinearLayout p01SendWechat;
    LinearLayout p01SendMsg;
    Unbinder unbinder;
    private Context context;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cached once per view so toasts, including those fired from network callbacks, have a
        // context.
        context = getActivity();
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container; the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_p01_clean, null);
        // The view fields stay null until this call fills them; the Unbinder is kept so
        // onDestroyView can release them.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the view fields are null again, so anything touching p01TempPwd has to run
        // while the view exists.
        unbinder.unbind();
    }

    /**
     * Dispatches by view id and ignores ids without a case. The lock is read from
     * P01TempPswActivity.lockBean at click time, so that static must be set before the create
     * button is tapped.
     */
    void onAboutClick(View view) {
        switch (view.getId()) {
            case R.id.p01_send_msg:
                sendMsg();
                break;
            case R.id.p01_send_wechat:
                sendWeCath();
                break;
            case R.id.p01_temp_pwd_create:
                getTempPwd(P01TempPswActivity.lockBean);
                break;
        }
    }

    void sendWeCath() {

        String psw = p01TempPwd.getText().toString();
        // An empty field stops with a toast, so nothing is shared before a password exists.
        if (TextUtils.isEmpty(psw)) {
            ToastUtil.showToast(context, getString(R.string.send_psw_empty));
            return;
        }
        Util.shareText(getSendStr(psw),0);

    }

    void sendMsg() {
        String psw = p01TempPwd.getText().toString();

        if (TextUtils.isEmpty(psw)) {
            ToastUtil.showToast(context, getString(R.string.send_psw_empty));
            return;
        }

        Intent intent = new Intent(context, SendSMSActivity.class);
        // SendSMSActivity receives the composed text under the "msg" extra.
        intent.putExtra("msg", getSendStr(psw));
        startActivity(intent);
    }

    String getSendStr(String psw) {
        // For password 123456 the result is getShearHead() + title_qk + ":123456\n" + msg_tips1 +
        // "\n" + msg_tips2.
        return MyApplication.getInstance().getShearHead() + getString(R.string.title_qk) + ":"
                + psw+"\n"+getString(R.string.msg_tips1)+"\n"+getString(R.string.msg_tips2);
    }

    /**
     * 获取临时密码
     */
    void getTempPwd(NetDeviceBean.DataBean lockBean) {

        // Both values fall back to empty strings when nothing is stored, and the request is still
        // sent.
        String token = SharePrefUtil.getString("token", "");
        String memberId = SharePrefUtil.getString("member", "");

        Map<String, Object> params = new HashMap<>();
        params.put("did", lockBean.getDid());
        // Only did and this type value go in the body; the sibling fragments post "6" and "2" to
        // the same URL.
        params.put("dpasstype", "5");//密码类型

        JSONObject jsonObject = new JSONObject(params);
        Logger.d("getTempPwd====" + jsonObject.toString());

        // The token is appended directly after P01Url.getpass, and the member id follows as the
        // mid parameter.
        String url = P01Url.getpass + token + "&mid=" + memberId;
        Logger.d("getTempPwd url====" + P01Url.getpass + "&mid=" + memberId);

        OkGo.<String>post(url)
                .upJson(jsonObject.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("delDevice back====" + response.body());
                        // The reply can arrive after the fragment is detached; returning early
                        // avoids getString, which needs an attached fragment.
                        if (!isAdded()) return;

                        Responses bean = GsonUtils.fromJson(response.body(), Responses.class);
                        // Only isSuccess equal to 1 counts as success; the data value's string
                        // form becomes the password that the send actions read.
                        if (bean.getIsSuccess() == 1) {
                            p01TempPwd.setText(bean.getData().toString());
                            ToastUtil.showToast(context, getString(R.string.create_psw_success));
                        } else {
                            // Any other value passes the server's error code to Util.getError.
                            Util.getError(bean.getErrorCode());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (!isAdded()) return;
                        // A failed request leaves the field with its previous content and shows a
                        // generic toast.
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }
                });

    }
}
