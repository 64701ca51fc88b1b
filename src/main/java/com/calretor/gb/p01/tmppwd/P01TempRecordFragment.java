/*
 * Shows the temporary password records of one device and type in a pull-to-refresh list. The
 * device id and type travel in the fragment arguments set by newInstance and are copied into
 * fields in onCreate. getTempPwdRecord uses those fields both when the view is created and on each
 * swipe refresh. The request is a GET with the token and member id in the query, and a successful
 * reply replaces the adapter's whole list.
 */
package com.calretor.gb.p01.tmppwd;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calretor.adapter.P01TmpRecordAdapter;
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

public class P01TempRecordFragment extends Fragment {
    private Context context;
    public static String TAG = P01TempRecordFragment.class.getSimpleName();

    @BindView(R.id.p01_temp_record_rv)
    RecyclerView p01TempRecordRv;
    P01TmpRecordAdapter p01TmpRecordAdapter;
    @BindView(R.id.p01_temp_record_refresh)
    SwipeRefreshLayout p01TempRecordRefresh;
    Unbinder unbinder;

    /**
     * These stay empty when onCreate finds no arguments, and the request path then has two empty
     * segments.
     */
    String did = "";
    String type = "";

    /**
     * The framework restores arguments kept in a Bundle when it recreates the fragment, which
     * constructor parameters would not survive.
     */
    public static P01TempRecordFragment newInstance(String did, String type) {
        P01TempRecordFragment fragment = new P01TempRecordFragment();
        Bundle args = new Bundle();
        args.putString("did", did);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            did = getArguments().getString("did");
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        View view = inflater.inflate(R.layout.fragment_p01_temp_record, null);
        unbinder = ButterKnife.bind(this, view);
        intiView();
        // The first load starts only after binding and intiView, because the callback writes into
        // the bound list and refresh views.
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
        p01TempRecordRv.setLayoutManager(layoutManager);
        //adapter
        p01TmpRecordAdapter = new P01TmpRecordAdapter(null);
        p01TempRecordRv.setAdapter(p01TmpRecordAdapter);
        //empty view
        setEmptyView(p01TmpRecordAdapter);

        p01TempRecordRefresh.setColorSchemeResources(R.color.main_color);
        p01TempRecordRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh reuses the same did and type, so it reloads exactly the first query.
                getTempPwdRecord(did, type);
            }
        });

    }

    /**
     * Takes the base adapter type so any BaseQuickAdapter list can reuse it; the tip shown is the
     * no-data string.
     */
    void setEmptyView(BaseQuickAdapter adapter) {
        EmptyView emptyView = new EmptyView(getActivity());
        emptyView.setEmptyTips(getString(R.string.no_data));
        adapter.setEmptyView(emptyView);
    }

    void getTempPwdRecord(String did, String dpasstype) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        // With did D7 and type 2, the URL is temppassList followed by "D7/2?token=…&mid=…".
        String url = P01Url.temppassList + did + "/" + dpasstype + "?token=" + token + "&mid=" + member;
        // the token is left out of the log
        Logger.d("getTempPwdRecord url====" + P01Url.temppassList + did + "/" + dpasstype + "?token=***&mid=" + member);
        OkGo.<String>get(url)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("getTempPwdRecord back====" + response.body());
                        // After onDestroyView the bound views are null, so a late reply is ignored
                        // rather than touching them.
                        if (isDetached() || getView() == null) {
                            return;
                        }
                        // Stops the refresh spinner whatever the result.
                        p01TempRecordRefresh.setRefreshing(false);
                        P01TmpRecordBean p01TmpRecordBean = GsonUtils.fromJson(response.body(), P01TmpRecordBean.class);
                        // An isSuccess of 1 means data holds the records; any other value passes
                        // the error code to Util.getError.
                        if (p01TmpRecordBean.getIsSuccess() == 1) {
                            // setNewData replaces the whole list.
                            p01TmpRecordAdapter.setNewData(p01TmpRecordBean.getData());
                        } else {
                            Util.getError(p01TmpRecordBean.getErrorCode());
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        if (isDetached() || getView() == null) {
                            return;
                        }
                        // Behind the same guard as onSuccess, the spinner stops before the failure
                        // toast.
                        p01TempRecordRefresh.setRefreshing(false);
                        Logger.d("====" + response.getException().getMessage());
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }

                });
    }

}
