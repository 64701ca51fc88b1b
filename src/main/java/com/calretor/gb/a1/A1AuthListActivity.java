/*
 * Shows the users a lock has been shared with, sorted into four sections (authorized, to update,
 * to delete, expired), each with its own RecyclerView and container. onCreate reads the lock from
 * the "lock" extra and wires the views and adapters. onResume calls deviceShareList, which posts
 * the device id, parses the reply with Gson, refills the section lists by each entry's mdstate,
 * toggles section and empty-state visibility, and hands the lists to the adapters. Tapping a row
 * opens a detail screen with request code 20, and device type 14 is routed to
 * GlockAuthDetailActivity instead. The add button opens A1AuthAddActivity.
 */
package com.calretor.gb.a1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.adapter.A1AuthorizeAdapter;
import com.calretor.adapter.GetPassAdapter;
import com.calretor.application.MyApplication;
import com.calretor.bean.Authorize;
import com.calretor.bean.GetPassBean;
import com.calretor.bean.NetDeviceBean;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.glock.GlockAuthDetailActivity;
import com.calretor.url.P01Url;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class A1AuthListActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private String TAG = "AuthorizeActivity";
    private RecyclerView lv_has_authorize, lv_tobe_update, lv_tobe_del, lv_overdue;    //授权用户列表
    private RecyclerView lv_tmp_pwd;    //密码列表
    private NestedScrollView linear_user;
    private LinearLayout linear_has_authorize, linear_tobe_update, linear_tobe_del, linear_overdue,linear_tmp_pwd;    //授权用户分类列表
    /**
     * Comes from the "lock" intent extra and is dereferenced straight away in onCreate, so the
     * activity needs that extra. Its did and dmac are passed to other screens, and its dtype
     * decides how entries are sorted and where clicks go.
     */
    private NetDeviceBean.DataBean lockBean;
    /**
     * Full server list, cleared and refilled on every successful response; the four lists below
     * are filtered from it by mdstate.
     */
    private List<Authorize.DataBean> authorizeAllList = new ArrayList<>();    //授权用户所有列表
    private List<Authorize.DataBean> hasAuthorizeList = new ArrayList<>();    //已授权列表
    private List<Authorize.DataBean> tobeUpdateAuthorizeList = new ArrayList<>(); //待更新列表
    private List<Authorize.DataBean> tobeDelAuthorizeList = new ArrayList<>();    //待删除列表
    private List<Authorize.DataBean> overDueAuthorizeList = new ArrayList<>();    //已过期列表
    private List<GetPassBean.DataBean> getPassList = new ArrayList<>();    //临时密码集合
    /**
     * Each adapter is built over the same list object it is later given through setNewData, so
     * deviceShareList refills these lists in place rather than creating new ones.
     */
    private A1AuthorizeAdapter hasA1AuthorizeAdapter, tobeUpdateA1AuthorizeAdapter, tobeDelA1AuthorizeAdapter, overDueA1AuthorizeAdapter;
    private GetPassAdapter getPassAdapter;
    private RelativeLayout rel_back, rel_auth_add, rel_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_list);
        context = this;
        // The extra must hold a NetDeviceBean.DataBean, because the cast and the getDname call
        // below run before any check.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        Logger.d("=====lockBean :" + lockBean.getDname());
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first display after onCreate and each return from
        // the detail or add screens, so the sections are rebuilt from the server each time.
        deviceShareList(lockBean.getDid());
    }

    private void initView() {
        rel_auth_add = findViewById(R.id.rel_auth_add);
        rel_empty = findViewById(R.id.rel_empty);
        rel_back = findViewById(R.id.rel_back);
        rel_back.setOnClickListener(this);
        rel_auth_add.setOnClickListener(this);
        linear_user = findViewById(R.id.linear_user);
        lv_has_authorize = findViewById(R.id.lv_has_authorize);
        linear_has_authorize = findViewById(R.id.linear_has_authorize);
        lv_tobe_update = findViewById(R.id.lv_tobe_update);
        linear_tobe_update = findViewById(R.id.linear_tobe_update);
        lv_tobe_del = findViewById(R.id.lv_tobe_del);
        linear_tobe_del = findViewById(R.id.linear_tobe_del);
        lv_overdue = findViewById(R.id.lv_overdue);
        linear_overdue = findViewById(R.id.linear_overdue);
        linear_tmp_pwd=findViewById(R.id.linear_tmp_pwd);
        lv_tmp_pwd=findViewById(R.id.lv_tmp_pwd);
    }

    private void initData() {
        // Adapters are bound to the field lists here, before any data arrives; the sections start
        // empty until the first response.
        hasA1AuthorizeAdapter = new A1AuthorizeAdapter(hasAuthorizeList, context);
        tobeUpdateA1AuthorizeAdapter = new A1AuthorizeAdapter(tobeUpdateAuthorizeList, context);
        tobeDelA1AuthorizeAdapter = new A1AuthorizeAdapter(tobeDelAuthorizeList, context);
        overDueA1AuthorizeAdapter = new A1AuthorizeAdapter(overDueAuthorizeList, context);

        setRv(lv_has_authorize, hasA1AuthorizeAdapter);
        setRv(lv_tobe_update, tobeUpdateA1AuthorizeAdapter);
        setRv(lv_tobe_del, tobeDelA1AuthorizeAdapter);
        setRv(lv_overdue, overDueA1AuthorizeAdapter);

        // The position is looked up in the backing list, so that list must match what the adapter
        // currently shows; this holds because both share one list object.
        hasA1AuthorizeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //glock 跳转GlockAuthDetailActivity
                if(lockBean.getDtype() == 14){
                    toGlock(hasAuthorizeList.get(position));return;
                }
                Intent intent = new Intent(context, A1AuthoDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", hasAuthorizeList.get(position));
                intent.putExtras(bundle);
                intent.putExtra("did", lockBean.getDid());
                intent.putExtra("mac", lockBean.getDmac());
                // The "type" extra tells the detail screen which section the user came from: "1"
                // authorized, "2" to update, "3" to delete.
                intent.putExtra("type", "1");
                startActivityForResult(intent, 20);
            }
        });
        tobeUpdateA1AuthorizeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //glock跳转GlockAuthDetailActivity
                if(lockBean.getDtype() == 14){
                    toGlock(tobeUpdateAuthorizeList.get(position));
                    return;
                }
                Intent intent = new Intent(context, A1AuthoDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", tobeUpdateAuthorizeList.get(position));
                intent.putExtras(bundle);
                intent.putExtra("did", lockBean.getDid());
                intent.putExtra("type", "2");
                intent.putExtra("mac", lockBean.getDmac());
                startActivityForResult(intent, 20);
            }
        });
        tobeDelA1AuthorizeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //glock跳转GlockAuthDetailActivity
                if(lockBean.getDtype() == 14){
                    toGlock(tobeDelAuthorizeList.get(position));
                    return;
                }
                Intent intent = new Intent(context, A1AuthoDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", tobeDelAuthorizeList.get(position));
                intent.putExtras(bundle);
                intent.putExtra("did", lockBean.getDid());
                intent.putExtra("mac", lockBean.getDmac());
                intent.putExtra("type", "3");
                startActivityForResult(intent, 20);
            }
        });
        overDueA1AuthorizeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //glock跳转GlockAuthDetailActivity
                if(lockBean.getDtype() == 14){
                    toGlock(overDueAuthorizeList.get(position));
                    return;
                }
                Intent intent = new Intent(context, A1AuthoDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", overDueAuthorizeList.get(position));
                intent.putExtra("mac", lockBean.getDmac());
                intent.putExtras(bundle);
                intent.putExtra("did", lockBean.getDid());
                // Unlike the other three sections, expired entries are sent without a "type"
                // extra.
                startActivityForResult(intent, 20);
            }
        });
    }


    /**
     * Each call adds a fresh divider decoration, so it should run once per RecyclerView; initData
     * calls it exactly once for each of the four lists.
     */
    void setRv(RecyclerView rv, A1AuthorizeAdapter mAdapter) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rv.setLayoutManager(linearLayoutManager);
        rv.setAdapter(mAdapter);
    }

    /**
     * Shared by all four click handlers for type 14 locks, using the same request code 20 as the
     * default detail screen.
     */
    void toGlock(Authorize.DataBean user){
        Intent intent = new Intent(context, GlockAuthDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        intent.putExtras(bundle);
        startActivityForResult(intent, 20);
    }
    @Override
    public void onClick(View v) {
        // Created for every click but only filled in and started in the add case.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_auth_add:
                intent.setClass(context, A1AuthAddActivity.class);
                // The add screen gets the device id as its own extra and the whole lock bean in
                // the bundle.
                intent.putExtra("did", lockBean.getDid());
                //传lockBean
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * Member id and token are read from shared preferences. The token is appended straight to the
     * base URL, followed by "&mid=" and the member id, while the JSON body carries only the device
     * id.
     */
    private void deviceShareList(String did) {
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        JSONObject jsonObject = new JSONObject(params);
        Logger.d("=====deviceShareList:" + jsonObject.toString());
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST, P01Url.apiDeviceShareList + token + "&mid=" + mid, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.d("=====分享设备列表:" + response.toString());
                // The whole reply is mapped onto Authorize; its isSuccess flag decides which
                // branch runs next.
                Authorize authorize = new Gson().fromJson(response.toString(), Authorize.class);
                // The temporary password section is hidden for every lock type except 11, whatever
                // the reply says.
                if(lockBean.getDtype()!=11){
                   linear_tmp_pwd.setVisibility(View.GONE);
                }
                if (authorize.getIsSuccess() == 1) {
                    // All five lists are cleared before refilling so that repeated resumes do not
                    // pile up duplicate entries.
                    if (authorizeAllList != null) {
                        authorizeAllList.clear();
                        hasAuthorizeList.clear();
                        tobeUpdateAuthorizeList.clear();
                        tobeDelAuthorizeList.clear();
                        overDueAuthorizeList.clear();
                    }
                    authorizeAllList.addAll(authorize.getData());
                    for (int i = 0; i < authorizeAllList.size(); i++) {
                        // For type 11, mdstate 0 to 3 each map to one section, and any other value
                        // is dropped. For example, mdstates [0, 1, 3, 5] give one authorized, one
                        // to update and one expired entry, and the 5 appears nowhere.
                        if(lockBean.getDtype()==11){
                            if (authorizeAllList.get(i).getMdstate() == 0) {   //已授权
                                hasAuthorizeList.add(authorizeAllList.get(i));
                            } else if (authorizeAllList.get(i).getMdstate() == 1) {  //待更新
                                tobeUpdateAuthorizeList.add(authorizeAllList.get(i));
                            } else if (authorizeAllList.get(i).getMdstate() == 2) {  //待删除
                                tobeDelAuthorizeList.add(authorizeAllList.get(i));
                            } else if (authorizeAllList.get(i).getMdstate() == 3) {  //已过期
                                overDueAuthorizeList.add(authorizeAllList.get(i));
                            }
                        }else{
                            // For other types, mdstate 4 is skipped, 2 and 3 count as expired, and
                            // every other value counts as authorized, so the to-update and
                            // to-delete lists stay empty. For example, [0, 1, 2, 4] gives two
                            // authorized entries and one expired entry.
                            if (authorizeAllList.get(i).getMdstate() == 4) {
                                continue;
                            }
                            if (authorizeAllList.get(i).getMdstate() == 3||authorizeAllList.get(i).getMdstate() == 2) {
                                overDueAuthorizeList.add(authorizeAllList.get(i));
                            } else
                                hasAuthorizeList.add(authorizeAllList.get(i));
                        }

                    }
                    Logger.d("=====已授权:" + hasAuthorizeList.size());
                    Logger.d("=====待更新:" + tobeUpdateAuthorizeList.size());
                    Logger.d("=====待删除:" + tobeDelAuthorizeList.size());
                    Logger.d("=====已过期:" + overDueAuthorizeList.size());
                    // The second test catches replies whose entries were all filtered out, for
                    // example a type 11 reply holding only mdstate 5 entries. Both tests show the
                    // empty view instead of the sections.
                    if (authorizeAllList.size() == 0) {
                        Logger.d("=====授权列表无");
                        linear_user.setVisibility(View.GONE);
                        rel_empty.setVisibility(View.VISIBLE);
                    }else if(hasAuthorizeList.size()==0 && tobeUpdateAuthorizeList.size()==0 && tobeDelAuthorizeList.size()==0 && overDueAuthorizeList.size()==0){
                        linear_user.setVisibility(View.GONE);
                        rel_empty.setVisibility(View.VISIBLE);
                    } else {
                        linear_user.setVisibility(View.VISIBLE);
                        rel_empty.setVisibility(View.GONE);
                    }
                    // Each section container is shown only when its list has at least one entry,
                    // independently of the others.
                    if (hasAuthorizeList.size() == 0) {
                        linear_has_authorize.setVisibility(View.GONE);
                    } else
                        linear_has_authorize.setVisibility(View.VISIBLE);
                    if (tobeUpdateAuthorizeList.size() == 0) {
                        linear_tobe_update.setVisibility(View.GONE);
                    } else
                        linear_tobe_update.setVisibility(View.VISIBLE);
                    if (tobeDelAuthorizeList.size() == 0) {
                        linear_tobe_del.setVisibility(View.GONE);
                    } else
                        linear_tobe_del.setVisibility(View.VISIBLE);
                    if (overDueAuthorizeList.size() == 0) {
                        linear_overdue.setVisibility(View.GONE);
                    } else
                        linear_overdue.setVisibility(View.VISIBLE);
                    // Each adapter receives the list it was built with, which refreshes what it
                    // displays.
                    hasA1AuthorizeAdapter.setNewData(hasAuthorizeList);
                    tobeUpdateA1AuthorizeAdapter.setNewData(tobeUpdateAuthorizeList);
                    tobeDelA1AuthorizeAdapter.setNewData(tobeDelAuthorizeList);
                    overDueA1AuthorizeAdapter.setNewData(overDueAuthorizeList);
                } else {
                    // On a non-success reply the sections and their visibility are left exactly as
                    // they were before this request.
                    Util.getError(authorize.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or parse failures only show a toast and swap the full list for one blank
                // DataBean. The four section lists and all visibility flags are left unchanged.
                ToastUtil.showToast(context, getString(R.string.request_fail));
                if (authorizeAllList != null) {
                    authorizeAllList.clear();
                }
                Authorize.DataBean authorize = new Authorize.DataBean();
                authorizeAllList.add(authorize);
                hasA1AuthorizeAdapter.notifyDataSetChanged();
            }
        }
        );
        // The request is added to the application-wide Volley queue, which delivers both callbacks
        // on the main thread, so they can safely touch the views.
        MyApplication.getInstance().addToRequestQueue(request);
    }
}
