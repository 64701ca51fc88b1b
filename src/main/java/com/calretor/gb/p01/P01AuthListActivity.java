/*
 * Shows the authorizations of one lock, filtered to either admin or ordinary user entries by the
 * "authType" string extra, and opens screens to add or inspect them. onCreate reads the "lock" and
 * "authType" extras, sets the title, and wires the click handlers and the adapter. onResume then
 * fetches the list from the server for the lock's id, so the list is reloaded whenever the screen
 * returns to the front, including after the add and detail screens close. The shared
 * authorizeAllList backs the adapter, is refilled on each successful response, and is what item
 * clicks index into.
 */
package com.calretor.gb.p01;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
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

public class P01AuthListActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "P01AuthListActivity";

    @BindView(R.id.rel_back)
    RelativeLayout relBack;
    @BindView(R.id.p01_auth_list_title)
    TextView p01AuthListTitle;
    @BindView(R.id.rel_auth_add)
    RelativeLayout relAuthAdd;
    @BindView(R.id.p01_lv_has_authorize)
    RecyclerView p01LvHasAuthorize;
    @BindView(R.id.p01_img_empty)
    ImageView p01ImgEmpty;
    @BindView(R.id.p01_rel_empty)
    RelativeLayout p01RelEmpty;


    private Context context;
    /**
     * Backing list handed to the adapter at construction and refilled in place by getAuhtList, so
     * positions reported by item clicks index straight into it.
     */
    private List<P01AuthDetailBean> authorizeAllList = new ArrayList<P01AuthDetailBean>();
    private P01AuthorizeAdapter hasAuthorizeAdapter;
    /**
     * Lock passed in by the caller under the "lock" extra; its id keys the server request and it
     * is forwarded unchanged to both add screens.
     */
    private NetDeviceBean.DataBean lockBean;
    /**
     * Drives the title, which add screen opens, and which entries removeByAuthType keeps; compared
     * against the exact strings "admin" and "user".
     */
    private String authType; //user   admin

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p01_auth_list);
        // Binds the annotated view fields, so it must follow setContentView and precede initView
        // and initData, which use those views.
        ButterKnife.bind(this);
        this.context = this;
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");

        authType = getIntent().getStringExtra("authType");
        // Any value other than "admin" gets the general authorization title, but only "admin" and
        // "user" let entries through removeByAuthType.
        if (authType.equals("admin")) {
            p01AuthListTitle.setText(getString(R.string.auth_admin_list));
        } else {
            p01AuthListTitle.setText(getString(R.string.authorize_manager_title));
        }

        Logger.d("=====lockBean :" + lockBean.getDname());
        initView();
        initData();

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list every time the add or detail
        // screens finish, so new or changed authorizations appear.
        getAuhtList(lockBean.getDid());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;

            case R.id.rel_auth_add:
                // Same switch as the title: "admin" opens the admin add screen, any other value
                // the user add screen.
                if (authType.equals("admin")) {
                    toAddAdmin();

                } else {
                    toAddUser();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the lock travels to the add screen; the refreshed list on return comes from onResume.
     */
    void toAddAdmin() {
        Intent intent = new Intent();
        intent.setClass(context, P01AuthAddAdminActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("lock", lockBean);
        intent.putExtras(bundle); //Intent传送对象

        startActivity(intent);
    }

    void toAddUser() {
        Intent intent = new Intent();
        intent.setClass(context, P01AuthAddUserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("lock", lockBean);
        intent.putExtras(bundle); //Intent传送对象

        startActivity(intent);
    }


    private void initView() {
        relBack.setOnClickListener(this);
        relAuthAdd.setOnClickListener(this);
    }

    private void initData() {

        // The adapter is given the same list instance this activity later clears and refills.
        hasAuthorizeAdapter = new P01AuthorizeAdapter(authorizeAllList, context);
        intiRv(p01LvHasAuthorize, hasAuthorizeAdapter);
        hasAuthorizeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(context, P01AuthDetailActivity.class);
                Bundle bundle = new Bundle();
                // Passes the tapped entry itself; the position matches authorizeAllList because
                // that list is the adapter's data.
                bundle.putSerializable("authDetail", (Serializable) authorizeAllList.get(position));
                intent.putExtras(bundle);
                // Started with request code 20; the list is also re-fetched in onResume when this
                // screen comes back.
                startActivityForResult(intent, 20);
            }
        });

    }

    void intiRv(RecyclerView rv, P01AuthorizeAdapter adapter) {
        LinearLayoutManager mLayoutManager = new CustomLinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(mLayoutManager);
        rv.setAdapter(adapter);
        // Vertical list with a 1dp gap between rows, converted to pixels for the current screen
        // density.
        rv.addItemDecoration(new SpacesItemDecoration(DisplayUtil.dip2px(this,1)));

    }


    public void getAuhtList(String did) {
        String token = SharePrefUtil.getString("token", "");
        String user_id = SharePrefUtil.getString("member", "");
        // Token and member id come from shared preferences, defaulting to empty strings, and are
        // appended as query parameters after the lock id path segment.
        String url = P01Url.getAuth + did + "?token=" + token + "&mid=" + user_id;
        Logger.d("getBindurl====" + P01Url.getAuth + did);
        OkGo.get(url)
                .execute(new StringCallback() {


                    @Override
                    public void onSuccess(Response<String> response) {
                        Logger.d("editDevice====" + response.body());
                        P01AuthList dvbean = GsonUtils.fromJson(response.body(), P01AuthList.class);
                        // An isSuccess value of 1 marks a good response; any other value sends the
                        // error code to Util.getError and leaves the list as it was.
                        if (dvbean.getIsSuccess() == 1) {
                            if (authorizeAllList != null) {
                                // Cleared before refilling so repeated onResume fetches do not
                                // stack duplicate rows.
                                authorizeAllList.clear();
                            }
                            if (dvbean.getData() != null && dvbean.getData().size() > 0) {

                                // Example: server roles ["01","02","01"] keep two entries for
                                // "admin" and one for "user".
                                authorizeAllList.addAll(removeByAuthType(dvbean.getData(), authType));

                                if (authorizeAllList.size() == 0) {
                                    // When filtering leaves nothing, the list view is hidden
                                    // rather than refreshed with an empty dataset.
                                    p01LvHasAuthorize.setVisibility(View.GONE);
                                } else {
                                    hasAuthorizeAdapter.setNewData(authorizeAllList);
                                    p01LvHasAuthorize.setVisibility(View.VISIBLE);
                                }
                            } else {
                                p01LvHasAuthorize.setVisibility(View.GONE);
                            }
                        } else {
                            Util.getError(dvbean.getErrorCode().toString());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // Skips the toast when the activity is already finishing, since the
                        // callback can arrive after the user has left.
                        if (!isFinishing()) {
                            ToastUtil.showToast(context, getString(R.string.request_fail));
                        }
                    }

                });
    }

    // "admin" keeps entries with mdrole "01", "user" keeps all others
    List<P01AuthDetailBean> removeByAuthType(List<P01AuthDetailBean> list, String type) {

        List<P01AuthDetailBean> resut = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            P01AuthDetailBean bean = list.get(i);
            // Both checks are on the same entry, and role "01" can pass only the first, so each
            // entry is added at most once; any type other than "admin" or "user" keeps nothing.
            if (type.equals("admin") && bean.getMdrole().equals("01")) {
                resut.add(bean);
            }

            if (type.equals("user") && !bean.getMdrole().equals("01")) {
                resut.add(bean);
            }

        }

        return resut;
    }
}
