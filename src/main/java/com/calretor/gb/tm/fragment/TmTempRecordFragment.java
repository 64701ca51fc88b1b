/*
 * Lists the temporary passwords recorded for one device, fetched from the server using a device id
 * and a type. Both values are passed through newInstance as fragment arguments. Each view creation
 * binds the views, sets up a RecyclerView with TmTmpRecordAdapter and an empty-state view, and
 * loads right away. Pull-to-refresh repeats the same request. Every successful response replaces
 * the whole list.
 */
package com.calretor.gb.tm.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calretor.bean.P01TmpRecordBean;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.EmptyView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

public class TmTempRecordFragment extends Fragment {
    /**
     * debug tag
     */
    public static String TAG = "TmTempRecordFragment";
    /**
     * These default to empty strings and stay empty if the fragment was built without arguments,
     * which leaves blank path segments in the request URL.
     */
    String did = "";
    String type = "";
    Unbinder unbinder;
    RecyclerView tmTempRecordRv;
    private Context context;
    TmTmpRecordAdapter p01TmpRecordAdapter;
    SwipeRefreshLayout tmTempRecordRefresh;

    public TmTempRecordFragment() {
    }

    /**
     * The values are stored as arguments rather than fields so they are read back in onCreate,
     * including when the system recreates the fragment.
     */
    public static TmTempRecordFragment newInstance(String did, String type) {
        TmTempRecordFragment fragment = new TmTempRecordFragment();
        Bundle args = new Bundle();
        args.putString("did", did);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the public no-argument constructor is used directly.
        if (getArguments() != null) {
            did = getArguments().getString("did");
            type = getArguments().getString("type");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_tm_temp_record, null);
        unbinder = ButterKnife.bind(this, view);
        intiView();
        // A load runs on every view creation, so coming back to this fragment always fetches fresh
        // data.
        getTempPwdRecord(did, type);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    void intiView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        tmTempRecordRv.setLayoutManager(layoutManager);
        // The adapter starts with no items, so the empty view set just below shows until a
        // response arrives.
        p01TmpRecordAdapter = new TmTmpRecordAdapter(null);
        tmTempRecordRv.setAdapter(p01TmpRecordAdapter);
        setEmptyView(p01TmpRecordAdapter);
        tmTempRecordRefresh.setColorSchemeResources(R.color.main_color);
        // A pull-to-refresh sends the same did and type again; the callbacks stop the spinner.
        tmTempRecordRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTempPwdRecord(did, type);
            }
        });
    }

    void setEmptyView(BaseQuickAdapter adapter) {
        EmptyView emptyView = new EmptyView(getActivity());
        emptyView.setEmptyTips(getString(R.string.no_data));
        adapter.setEmptyView(emptyView);
    }

    void getTempPwdRecord(String did, String type) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        // The path is base + did + "/" + type followed by the token and mid query parameters; for
        // did "A1" and type "2" it reads temppassListTh + "A1/2?token=...&mid=...".
        String url = P01Url.temppassListTh + did + "/" + type + "?token=" + token + "&mid=" + member;
        Logger.d("getTempPwdRecord url====" + P01Url.temppassListTh + did + "/" + type);

        OkGo.<String>get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // After onDestroyView the bound views are null, so a late response is
                        // dropped before any view is touched.
                        if (TmTempRecordFragment.this.isDetached() || getView() == null) {
                            return;
                        }
                        // Stops the refresh spinner whatever the result.
                        tmTempRecordRefresh.setRefreshing(false);
                        P01TmpRecordBean bean = GsonUtils.fromJson(response.body(), P01TmpRecordBean.class);
                        if (bean.getIsSuccess() == 1) {
                            // Replaces the whole list with the server data.
                            p01TmpRecordAdapter.setNewData(bean.getData());
                        } else {
                            // A non-success flag hands the server error code to Util.getError and
                            // leaves the current list as it is.
                            Util.getError(bean.getErrorCode());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (TmTempRecordFragment.this.isDetached() || getView() == null) {
                            return;
                        }
                        tmTempRecordRefresh.setRefreshing(false);
                        // The exception message is logged before the generic failure toast is
                        // shown.
                        Logger.d("====" + response.getException().getMessage());
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }
                });
    }
}
