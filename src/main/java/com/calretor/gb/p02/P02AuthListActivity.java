/*
 * Shows one lock's authorizations, either its admin entries or its other users depending on the
 * authType extra, and opens screens to add or inspect them. onCreate reads the lock and authType
 * from the intent, sets the title, wires the click handlers and attaches an adapter over
 * authorizeAllList. onResume fetches the list from the server each time the screen becomes
 * visible. The network callback refills authorizeAllList in place after filtering by role, so the
 * adapter and the filter share that one list.
 */
package com.calretor.gb.p02;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.calretor.gb.p01.P01AuthAddAdminActivity;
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

public class P02AuthListActivity extends BaseActivity implements View.OnClickListener {
    private String TAG =P02AuthListActivity.class.getSimpleName();

    /**
     * These view fields are filled by ButterKnife.bind in onCreate and are null before it runs.
     */
    RelativeLayout relBack;
    TextView p01AuthListTitle;
    RelativeLayout relAuthAdd;

    RecyclerView p01LvHasAuthorize;
    ImageView p01ImgEmpty;
    RelativeLayout p01RelEmpty;
    private P01AuthorizeAdapter hasAuthorizeAdapter;
    /**
     * This one list instance is handed to the adapter and reused for every refresh; it is cleared
     * and refilled, never replaced.
     */
    private List<P01AuthDetailBean> authorizeAllList=new ArrayList<>();
    private Context context;

    /**
     * Read from the "lock" extra; its did selects which list to fetch, and the whole object is
     * passed on to the add screens.
     */
    private NetDeviceBean.DataBean lockBean;
    /**
     * Only "admin" and "user" keep entries in removeByAuthType; any value other than "admin" picks
     * the user title and the add-user screen.
     */
    private String authType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p01_auth_list);
        // Binding has to come before every view access below, including setting the title from
        // authType.
        ButterKnife.bind(this);
        context=this;
        lockBean=(NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        authType=getIntent().getStringExtra("authType");
        // The intent must carry both authType and lock, because both are dereferenced here without
        // a null check.
        if (authType.equals("admin")){
            p01AuthListTitle.setText(getString(R.string.auth_admin_list));
        }else {
            p01AuthListTitle.setText(getString(R.string.authorize_manager_title));
        }

        Logger.d("=====lockBean :"+lockBean.getDname());
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate reloads the list whenever the screen comes back to
        // the front, such as after adding an entry or closing a detail screen.
        getAuhtList(lockBean.getDid());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_auth_add:
                if (authType.equals("admin")) {
                    toAddAdmin();
                }else {
                    toAddUser();
                }
                break;

            default:
                break;
        }
    }

    void toAddAdmin(){
        Intent intent=new Intent();
        intent.setClass(context, P01AuthAddAdminActivity.class);
        Bundle bundle=new Bundle();
        // The lock goes under "lock" as a Serializable, the same key this activity reads in
        // onCreate.
        bundle.putSerializable("lock",lockBean);
        intent.putExtras(bundle); //传递对象数据
        startActivity(intent);
    }

    void toAddUser(){
        Intent intent=new Intent();
        intent.setClass(context, P02AuthAddUserActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("lock",lockBean);
        intent.putExtras(bundle); //传递对象数据
        startActivity(intent);
    }

    private void initView() {
        relBack.setOnClickListener(this);
        relAuthAdd.setOnClickListener(this);
    }

    private void initData() {

        hasAuthorizeAdapter = new P01AuthorizeAdapter(authorizeAllList, context);
        intiRv(p01LvHasAuthorize, hasAuthorizeAdapter);

        hasAuthorizeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //item list click
                Intent intent=new Intent(P02AuthListActivity.this, P02AuthDetailActivity.class);
                Bundle bundle=new Bundle();
                // position indexes authorizeAllList directly, which works because the adapter
                // shows that same list; the chosen entry goes to the detail screen under
                // "authDetail" with request code 20.
                bundle.putSerializable("authDetail",(Serializable)authorizeAllList.get(position));
                intent.putExtras(bundle); //传递对象数据
                startActivityForResult(intent, 20);
            }
        });
    }

    /**
     * Sets up a vertical list with a fixed gap between items; it is called once from initData,
     * because each call adds one more decoration.
     */
    void intiRv(RecyclerView rvDevices, P01AuthorizeAdapter baseAdapter) {
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvDevices.setLayoutManager(linearLayoutManager);
        rvDevices.setAdapter(baseAdapter);
        int px = DisplayUtil.dip2px(this, 1);
        rvDevices.addItemDecoration(new SpacesItemDecoration(px));
    }

    public void getAuhtList(String did) {
        // A missing token or member falls back to an empty string, so the request is still sent
        // with empty parameters.
        String token = SharePrefUtil.getString("token", "");
        String member= SharePrefUtil.getString("member", "");
        // The device id is appended to the base URL, with token and member id as query parameters;
        // for example, did 123 gives the base followed by "123?token=…&mid=…".
        String url = P01Url.getAuth + did + "?token=" + token + "&mid=" + member;

        Logger.d("getBindurl====" + url);
        OkGo.<String>get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("editDevice====" + response.body());
                // An isSuccess of 1 means success; any other value sends the error code to
                // Util.getError and leaves the list untouched.
                P01AuthList authList= GsonUtils.fromJson(response.body(),P01AuthList.class);
                if (authList.getIsSuccess()==1){
                    if (authorizeAllList!=null){
                        // Clearing before the payload is checked means an empty or fully filtered
                        // response leaves no stale entries behind.
                        authorizeAllList.clear();
                    }
                    if (authList.getData()!=null&&authList.getData().size()>0){

                        authorizeAllList.addAll(removeByAuthType(authList.getData(),authType));
                        // When filtering removes every entry, the RecyclerView is hidden instead
                        // of showing an empty list.
                        if (authorizeAllList.size()==0){
                            p01LvHasAuthorize.setVisibility(View.GONE);
                        }else {
                            // setNewData receives the list the adapter already holds, so the
                            // adapter redraws with the refilled contents.
                            hasAuthorizeAdapter.setNewData(authorizeAllList);
                            p01LvHasAuthorize.setVisibility(View.VISIBLE);
                        }
                    }else {
                        p01LvHasAuthorize.setVisibility(View.GONE);
                    }
                }else{
                    Util.getError(authList.getErrorCode().toString());
                }


            }

            @Override
            public void onError(Response<String> response) {
                // The toast is skipped when the activity is finishing, since its context is being
                // torn down.
                if (!isFinishing()) {
                    ToastUtil.showToast(context,getString(R.string.request_fail));

                }
            }
        });

    }
    /**
     * Builds a new list and leaves the input unchanged, treating role "01" as admin. For roles 01,
     * 02 and 01, "admin" keeps two entries and "user" keeps one; any other authType keeps none.
     */
    List<P01AuthDetailBean> removeByAuthType(List<P01AuthDetailBean> authDetailBeans,String authType){

        List<P01AuthDetailBean> detailBeans=new ArrayList<>();

        for (int i = 0; i< authDetailBeans.size(); i++) {

            P01AuthDetailBean authDetailBean = authDetailBeans.get(i);

            if (authType.equals("admin")&&authDetailBean.getMdrole().equals("01")) {
                detailBeans.add(authDetailBean);
            }
            if (authType.equals("user")&&!authDetailBean.getMdrole().equals("01")) {
                detailBeans.add(authDetailBean);
            }
        }

        return detailBeans;
    }
}
