/*
 * Lets the user grant a one-time authorization: they enter an account and nickname, and the
 * request is posted as JSON with empty start and end times. On success the detail screen opens and
 * the host activity finishes. newInstance stores the lock bean and the user and time type strings
 * as arguments, onCreate reads them back, and onCreateView inflates and binds the layout. Every
 * call to onViewClicked goes straight to addAuht. The request matches the schedule variant except
 * that it sends no cycle fields, and only the returned detail bean goes to the next screen,
 * without the lock.
 */
package com.calretor.gb.p02.auth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01AuthDetail;
import com.calretor.bean.P01AuthDetailBean;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.p02.P02AuthDetailActivity;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class P02AuthUserOnceFragment extends Fragment {
    public static String TAG = "P01TempRecordFragment";
    EditText authAddAccount;
    EditText authAddNick;
    Button authAddCommit;


    private NetDeviceBean.DataBean lockBean;
    Unbinder unbinder;
    private BaseActivity context;
    String userType = "";
    String timeType = "";

    public static P02AuthUserOnceFragment newInstance(NetDeviceBean.DataBean lockBean, String userType, String timeType) {
        P02AuthUserOnceFragment fragment = new P02AuthUserOnceFragment();
        Bundle args = new Bundle();
        args.putSerializable("lock", lockBean);
        args.putString("userType", userType);
        args.putString("timeType", timeType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, lockBean stays null and both type strings keep "".
        if (getArguments() != null) {
            lockBean = (NetDeviceBean.DataBean) getArguments().getSerializable("lock");
            userType = getArguments().getString("userType");
            timeType = getArguments().getString("timeType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (BaseActivity) getActivity();
        // The layout is inflated with a null parent, and binding fills the three view fields that
        // addAuht reads.
        View view = inflater.inflate(R.layout.fragment_p01_user_once, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    /**
     * Takes no view and does not branch, so any click routed here submits the request.
     */
    public void onViewClicked() {
        addAuht();
    }


    public void addAuht() {
        String account = authAddAccount.getText().toString().trim();
        String nick = authAddNick.getText().toString().trim();
        String mdrole = userType;
        String dsharetype = timeType;

        // Only the account is checked. The nickname may be empty, and loading starts only after
        // this check passes.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(context, getString(R.string.phone_empty));
            return;
        }


        context.showLoading(getString(R.string.loading));


        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");

        // userType and timeType are passed through unchanged as mdrole and dsharetype.
        Map map = new HashMap<>();
        map.put("did", lockBean.getDid());
        map.put("maccount", account);
        map.put("mrename", nick);

        map.put("mdrole", mdrole);
        map.put("dsharetype", dsharetype);

        // Start and end times are both sent as empty strings, and no dcycletype or dcycletime keys
        // are added.
        map.put("dstarttime", "");
        map.put("dendtime", "");


        // Each of the five function flags is always "0".
        map.put("temppassfunction", "0");
        map.put("fingerfunction", "0");
        map.put("passfunction", "0");
        map.put("cardfunction", "0");
        map.put("adminuserfunction", "0");

        JSONObject tempParam = new JSONObject(map);
        Logger.d("addAuht====" + tempParam.toString());
        // The request URL is the addAuth base with the stored token appended directly, followed by
        // "&mid=" and the stored member value.
        String addAuth = P01Url.addAuth + token + "&mid=" + member;
        Logger.d("addAuht url====" + addAuth);

        PostRequest<String> postRequest = OkGo.<String>post(addAuth);

        postRequest.upJson(tempParam.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // stopLoading runs before the isAdded check, so the loading view always closes.
                context.stopLoading();
                Logger.d("addAuht back====" + response.body());
                if (!isAdded()) return;

                // An isSuccess of 1 opens the detail screen. Any other value shows the
                // add-authorization failure toast and leaves the form in place.
                P01AuthDetail authDetail = GsonUtils.fromJson(response.body(), P01AuthDetail.class);
                if (authDetail.getIsSuccess() == 1) {
                    //授权成功进入详情界面
                    //构造详情bean
                    P01AuthDetailBean authDetailBean = authDetail.getData();
                    authDetailBean.setDparentphone(SharePrefUtil.getString("phone", ""));
                    authDetailBean.setMphone(account);
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The bundle holds only "authDetail", with no "lock" entry, so the detail
                    // activity receives only the bean returned by the server.
                    bundle.putSerializable("authDetail", authDetailBean);
                    intent.putExtras(bundle);
                    intent.setClass(context, P02AuthDetailActivity.class);
                    startActivity(intent);

                    context.finish();

                } else {
                    ToastUtil.showToast(context, getString(R.string.add_auth_fail));
                }
            }

            @Override
            public void onError(Response<String> response) {
                //失败返回
                context.stopLoading();
                // The error toast shows only while the fragment is attached and the activity is
                // not finishing.
                if (!isAdded()) return;
                if (!context.isFinishing()) {
                    ToastUtil.showToast(context, getString(R.string.request_fail));
                }
            }
        });
    }


}
