/*
 * Lists the authorizations granted on one lock, which arrives as the serializable "lock" extra,
 * and lets the user open an entry or start adding a new one. onCreate binds the views, reads the
 * lock and attaches an adapter over authorizeAllList. onResume then fetches the list from the
 * server by the lock's id, so the list reloads each time this screen returns to the front,
 * including after the add or detail screens close. The fetched entries are copied into
 * authorizeAllList, which the adapter and the item-click handler both read, so a clicked position
 * indexes the same list the rows were drawn from.
 */
package com.calretor.gb.tm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.calretor.adapter.CustomLinearLayoutManager;
import com.calretor.adapter.P01AuthorizeAdapter;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01AuthDetailBean;
import com.calretor.bean.P01AuthList;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.DisplayUtil;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.SpacesItemDecoration;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TmAuthListActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private String TAG = "TmAuthListActivity";

    RelativeLayout relBack;
    TextView tmAuthListTitle;
    RelativeLayout relAuthAdd;
    RelativeLayout relTop;
    RecyclerView tmLvHasAuthorize;
    ImageView tmImgEmpty;
    RelativeLayout tmRelEmpty;
    /**
     * Holds the fetched authorizations; this same instance is given to the adapter and again to
     * setNewData, so it is cleared and refilled in place rather than replaced.
     */
    private List<P01AuthDetailBean> authorizeAllList = new ArrayList<P01AuthDetailBean>();

    private P01AuthorizeAdapter hasAuthorizeAdapter;

    /**
     * Must be supplied by the caller in the "lock" extra; onCreate logs its name and onResume
     * reads its id without a null check.
     */
    private NetDeviceBean.DataBean lockBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tm_auth_list);
        // Fills the view fields above from the layout just set, so it has to follow setContentView
        // and come before initView and the title text use those fields.
        ButterKnife.bind(this);
        context = this;
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        tmAuthListTitle.setText(getString(R.string.authorize_manager_title));
        Logger.d("=====lockBean :"+lockBean.getDname());
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the list whenever the user comes back
        // from adding or viewing an authorization.
        getAuhtList(lockBean.getDid());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                this.finish();
                break;
            case R.id.rel_auth_add://添加授权
                toAddAdmin();
                break;
            default:
                break;
        }
    }


    //添加授权
    void toAddAdmin() {
        Intent intent = new Intent();
        intent.setClass(context, TmAuthAddActivity.class);
        Bundle bundle = new Bundle();
        // The add screen receives the same lock under the same "lock" key this screen reads.
        bundle.putSerializable("lock", lockBean);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void initView() {
        relBack.setOnClickListener(this);
        relAuthAdd.setOnClickListener(this);
    }

    private void initData() {
        // The adapter is built over authorizeAllList itself, so the in-place clear and addAll in
        // getAuhtList are what it shows.
        hasAuthorizeAdapter = new P01AuthorizeAdapter(authorizeAllList, context);
        intiRv(tmLvHasAuthorize, hasAuthorizeAdapter);
        hasAuthorizeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, TmAuthDetailActivity.class);
                Bundle bundle = new Bundle();
                // The clicked row's bean is passed under "authDetail" with request code 20; when
                // that screen closes, onResume reloads the list.
                bundle.putSerializable("authDetail", (Serializable) authorizeAllList.get(position));
                intent.putExtras(bundle);
                startActivityForResult(intent, 20);
            }
        });
    }

    //初始化RecyclerView
    void intiRv(RecyclerView recyclerview, P01AuthorizeAdapter adapter) {
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerview.setAdapter(adapter);
        // A 1 dp spacing is converted to pixels for this screen and added on top of the divider
        // decoration.
        SpacesItemDecoration decoration = new SpacesItemDecoration(DisplayUtil.dip2px(this, 1));
        recyclerview.addItemDecoration(decoration);
    }

    //获取授权列表
    public void getAuhtList(String did) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        // The lock id is appended to the getAuth path, with the stored token and member id as
        // query parameters, sent as empty strings if nothing is stored; for did "A1" the URL is
        // getAuth + "A1?token=" + token + "&mid=" + member.
        String url = P01Url.getAuth + did + "?" + "token" + "=" + token + "&mid=" + member;
        Logger.d("getAuhtList====" + url);

        OkGo.<String>get(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("getAuhtList====" + response.body());
                        P01AuthList authList = GsonUtils.fromJson(response.body(), P01AuthList.class);
                        // Only an isSuccess of 1 changes the list; any other value goes to the
                        // shared error handler and leaves the current rows as they are.
                        if (authList.getIsSuccess() == 1) {
                            if (authorizeAllList != null) {
                                // Clearing before the refill keeps repeated loads from onResume
                                // from stacking duplicate rows.
                                authorizeAllList.clear();
                            }
                            Logger.d("getAuhtList====size" + (authList.getData() == null ? 0 : authList.getData().size()));
                            // A missing or empty data array hides the RecyclerView instead of
                            // refilling it.
                            if (authList.getData() != null && authList.getData().size() > 0) {
                                authorizeAllList.addAll(authList.getData());

                                if (authorizeAllList.size() == 0) {
                                    tmLvHasAuthorize.setVisibility(View.GONE);
                                } else {
                                    hasAuthorizeAdapter.setNewData(authorizeAllList);
                                    tmLvHasAuthorize.setVisibility(View.VISIBLE);
                                }
                            } else {
                                tmLvHasAuthorize.setVisibility(View.GONE);
                            }

                        } else {
                            Util.getError(authList.getErrorCode().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // The request can complete after the user has left, so the toast is shown
                        // only while the activity is not finishing.
                        if (!isFinishing()) {
                            ToastUtil.showToast(context, getString(R.string.request_fail));
                        }
                    }
                });
    }


}
