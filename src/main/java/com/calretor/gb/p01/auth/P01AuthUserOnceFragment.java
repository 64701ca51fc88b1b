/*
 * Collects an account and a nickname from a form and asks the server to add an authorization on
 * one lock, using the user type and time type that the creator chose. newInstance puts the lock,
 * userType and timeType into the fragment's arguments, and onCreate reads them back. onCreateView
 * binds the views and onDestroyView unbinds them. A tap on commit runs addAuht, which checks the
 * account, shows loading on the host BaseActivity and posts a JSON body built from the form. On
 * success it opens P01AuthDetailActivity with the returned detail and finishes the host; on
 * failure it shows a toast.
 */
package com.calretor.gb.p01.auth;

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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01AuthDetail;
import com.calretor.bean.P01AuthDetailBean;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.p01.P01AuthDetailActivity;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class P01AuthUserOnceFragment extends Fragment {
    public static String TAG = "P01TempRecordFragment";
    Unbinder unbinder;
    @BindView(R.id.auth_add_account)
    EditText authAddAccount;
    @BindView(R.id.auth_add_nick)
    EditText authAddNick;
    @BindView(R.id.auth_add_commit)
    Button authAddCommit;
    /**
     * Set in onCreateView, so it is available to addAuht, which runs only from a click on the
     * bound view.
     */
    private BaseActivity context;
    /**
     * Default to empty strings when the fragment has no arguments, and are sent as mdrole and
     * dsharetype.
     */
    String userType = "";
    String timeType = "";
    private NetDeviceBean.DataBean lockBean;

    public P01AuthUserOnceFragment() {
    }

    /**
     * The lock is stored with putSerializable. addAuht calls getDid() on the lock, so the fragment
     * needs to be created here with a non-null lock.
     */
    public static P01AuthUserOnceFragment newInstance(NetDeviceBean.DataBean lockBean,String userType,String timeType) {
        P01AuthUserOnceFragment fragment = new P01AuthUserOnceFragment();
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
        if (getArguments() != null) {
            // Arguments survive when the fragment is re-created, so the lock and types are
            // restored from them rather than passed to a constructor.
            lockBean = (NetDeviceBean.DataBean) getArguments().getSerializable("lock");
            userType = getArguments().getString("userType");
            timeType = getArguments().getString("timeType");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = (BaseActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_p01_user_once, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the unbinder throws if it is called twice, so this pairs
        // with exactly one bind in onCreateView.
        unbinder.unbind();
    }

    @OnClick({R.id.auth_add_commit})
    public void onViewClicked() {
        addAuht();
    }

    public void addAuht() {
        // Final because the success callback later puts this same trimmed account into the detail
        // as mphone.
        final String maccount = authAddAccount.getText().toString().trim();
        String mrename = authAddNick.getText().toString().trim();
        String mdrole = userType;
        String dsharetype = timeType;
        // This form sends no time window and sets every function flag to "0", so the request
        // carries only the account, nickname, role and share type on top of these fixed values.
        String dstarttime = "";
        String dendtime = "";
        String temppassfunction = "0";
        String fingerfunction = "0";
        String passfunction = "0";
        String cardfunction = "0";
        String adminuserfunction = "0";
        // An empty account, or one of only spaces since it was trimmed, shows a toast and returns
        // before loading is shown, so no spinner is left running.
        if (TextUtils.isEmpty(maccount)) {
            ToastUtil.showToast(context, getString(R.string.phone_empty));
            return;
        }

        context.showLoading(getString(R.string.loading));
        String mToken = SharePrefUtil.getString("token", "");
        String mMemId = SharePrefUtil.getString("member", "");
        // A null lockBean would throw here, after the loading indicator is already showing.
        String did = lockBean.getDid();
        Map<String, Object> map = new HashMap<>();
        map.put("did", did);
        map.put("maccount", maccount);
        map.put("mrename", mrename);
        map.put("mdrole", mdrole);
        map.put("dsharetype", dsharetype);
        map.put("dstarttime", dstarttime);
        map.put("dendtime", dendtime);
        map.put("temppassfunction", temppassfunction);
        map.put("fingerfunction", fingerfunction);
        map.put("passfunction", passfunction);
        map.put("cardfunction", cardfunction);
        map.put("adminuserfunction", adminuserfunction);
        JSONObject jObj = new JSONObject(map);
        Logger.d("addAuht====" + jObj.toString());
        // The URL is P01Url.addAuth with the raw token appended, then "&mid=" and the member id,
        // both read from shared preferences, with empty strings when they are unset.
        String url = P01Url.addAuth + mToken + "&mid=" + mMemId;
        Logger.d("addAuht url====" + url);
        OkGo.<String>post(url)
                .upJson(jObj.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Loading is stopped before the isAdded check, so the spinner is dismissed
                        // even when the fragment has been detached.
                        context.stopLoading();
                        Logger.d("addAuht back====" + response.body());
                        // getString and startActivity need an attached fragment, so the response
                        // is dropped once the fragment is no longer added.
                        if (!isAdded()) {
                            return;
                        }
                        P01AuthDetail authDetail = GsonUtils.fromJson(response.body(), P01AuthDetail.class);
                        // Only isSuccess equal to 1 counts as success; any other value shows the
                        // add-failed toast.
                        if (authDetail.getIsSuccess() == 1) {
                            P01AuthDetailBean detailBean = authDetail.getData();
                            // The returned detail is filled in on the client: the parent phone
                            // comes from stored preferences and the member phone from the typed
                            // account.
                            detailBean.setDparentphone(SharePrefUtil.getString("phone", ""));
                            detailBean.setMphone(maccount);
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("authDetail", detailBean);
                            intent.putExtras(bundle);
                            intent.setClass(context, P01AuthDetailActivity.class);
                            startActivity(intent);
                            // Finishing the host after starting the detail screen keeps Back from
                            // returning to the filled-in form.
                            context.finish();
                        } else {
                            ToastUtil.showToast(context, getString(R.string.add_auth_fail));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        context.stopLoading();
                        if (!isAdded()) {
                            return;
                        }
                        // The failure toast is skipped while the host is finishing.
                        if (!context.isFinishing()) {
                            ToastUtil.showToast(context, getString(R.string.request_fail));
                        }
                    }
                });
    }


}
