/*
 * Loads the lock's share and authorization records from the server and shows them in four
 * sections: authorized, to be updated, to be deleted and expired. The lock arrives as a
 * serializable "lock" extra. onResume posts the lock's did and parses the reply into one combined
 * list, which is then split by mdstate into four lists, each bound to its own A1AuthorizeAdapter
 * and RecyclerView. Tapping a record opens BoxAuthDetailActivity, and the add button opens
 * BoxAuthAddActivity. Returning from either screen runs onResume again, which reloads all four
 * sections.
 */
package com.calretor.gb.box;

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
import com.calretor.application.MyApplication;
import com.calretor.bean.Authorize;
import com.calretor.bean.NetDeviceBean;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 门锁授权管理页面列表页
 */
public class BoxAuthListActivity extends BaseActivity implements View.OnClickListener {
    private String TAG = "BoxAuthListActivity";
    private Context context;
    private RelativeLayout rel_auth_add, rel_empty;
    private LinearLayout linear_has_authorize, linear_tobe_update, linear_tobe_del, linear_overdue, linear_tmp_pwd;
    private RelativeLayout rel_back;
    private NestedScrollView linear_user;
    private RecyclerView lv_has_authorize, lv_tobe_update, lv_tobe_del, lv_overdue, lv_tmp_pwd;
    /**
     * Holds every record of the last successful response, including any whose mdstate is not 0 to
     * 3; the four lists below are subsets of it, chosen by mdstate.
     */
    private List<Authorize.DataBean> authorizeAllList = new ArrayList<>();
    private List<Authorize.DataBean> hasAuthorizeList = new ArrayList<>();
    private List<Authorize.DataBean> tobeUpdateAuthorizeList = new ArrayList<>();
    private List<Authorize.DataBean> tobeDelAuthorizeList = new ArrayList<>();
    private List<Authorize.DataBean> overDueAuthorizeList = new ArrayList<>();

    /**
     * Each adapter is constructed over the matching list field, so the list objects must stay the
     * same instances; they are cleared and refilled, never reassigned.
     */
    private A1AuthorizeAdapter hasA1AuthorizeAdapter, tobeUpdateA1AuthorizeAdapter, tobeDelA1AuthorizeAdapter, overDueA1AuthorizeAdapter;
    private NetDeviceBean.DataBean lockBean;//当前锁

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_list);
        context = this;
        // The caller must supply the "lock" extra, because it is dereferenced on the next line and
        // again in onResume and in the click handlers.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lock");
        Logger.d("=====lockBean :" + lockBean.getDname());
        initView();
        initData();
    }

    /**
     * Runs on first display and again whenever this screen comes back to the front, so each return
     * from the detail or add screen sends a new request and rebuilds the sections.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //门锁关联账号列表
        deviceShareList(lockBean.getDid());
    }

    private void initView() {
        rel_auth_add = (RelativeLayout) findViewById(R.id.rel_auth_add);
        rel_empty = (RelativeLayout) findViewById(R.id.rel_empty);
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_back.setOnClickListener(this);
        rel_auth_add.setOnClickListener(this);
        linear_user = (NestedScrollView) findViewById(R.id.linear_user);

        lv_has_authorize = (RecyclerView) findViewById(R.id.lv_has_authorize);
        linear_has_authorize = (LinearLayout) findViewById(R.id.linear_has_authorize);
        lv_tobe_update = (RecyclerView) findViewById(R.id.lv_tobe_update);
        linear_tobe_update = (LinearLayout) findViewById(R.id.linear_tobe_update);
        lv_tobe_del = (RecyclerView) findViewById(R.id.lv_tobe_del);
        linear_tobe_del = (LinearLayout) findViewById(R.id.linear_tobe_del);
        lv_overdue = (RecyclerView) findViewById(R.id.lv_overdue);
        linear_overdue = (LinearLayout) findViewById(R.id.linear_overdue);
        linear_tmp_pwd = (LinearLayout) findViewById(R.id.linear_tmp_pwd);
        lv_tmp_pwd = (RecyclerView) findViewById(R.id.lv_tmp_pwd);
    }

    /**
     * Must run after initView, because setRv attaches adapters to the RecyclerViews that initView
     * looks up.
     */
    private void initData() {
        //已授权
        hasA1AuthorizeAdapter = new A1AuthorizeAdapter(hasAuthorizeList, context);
        //待更新
        tobeUpdateA1AuthorizeAdapter = new A1AuthorizeAdapter(tobeUpdateAuthorizeList, context);
        //待删除
        tobeDelA1AuthorizeAdapter = new A1AuthorizeAdapter(tobeDelAuthorizeList, context);
        //已过期
        overDueA1AuthorizeAdapter = new A1AuthorizeAdapter(overDueAuthorizeList, context);

        //设置Rv
        setRv(lv_has_authorize, hasA1AuthorizeAdapter);
        setRv(lv_tobe_update, tobeUpdateA1AuthorizeAdapter);
        setRv(lv_tobe_del, tobeDelA1AuthorizeAdapter);
        setRv(lv_overdue, overDueA1AuthorizeAdapter);

        //已授权点击
        hasA1AuthorizeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The record at the clicked position comes from the same list the adapter was
                // built on. The detail screen receives it as "user", plus the lock's did and mac,
                // and a type string for the section: "1" authorized, "2" to be updated, "3" to be
                // deleted.
                Intent intent = new Intent(context, BoxAuthDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", (Serializable) hasAuthorizeList.get(position));
                intent.putExtras(bundle);
                intent.putExtra("did", lockBean.getDid());
                intent.putExtra("mac", lockBean.getDmac());
                intent.putExtra("type", "1");
                // All four sections start the detail screen with the same request code, 20.
                startActivityForResult(intent, 20);

            }
        });
        //待更新点击
        tobeUpdateA1AuthorizeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Intent intent = new Intent(context, BoxAuthDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", (Serializable) tobeUpdateAuthorizeList.get(position));
                intent.putExtras(bundle);
                intent.putExtra("did", lockBean.getDid());
                intent.putExtra("type", "2");
                intent.putExtra("mac", lockBean.getDmac());
                startActivityForResult(intent, 20);
            }
        });
        //待删除
        tobeDelA1AuthorizeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Intent intent = new Intent(context, BoxAuthDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", (Serializable) tobeDelAuthorizeList.get(position));
                intent.putExtras(bundle);
                intent.putExtra("did", lockBean.getDid());
                intent.putExtra("mac", lockBean.getDmac());
                intent.putExtra("type", "3");
                startActivityForResult(intent, 20);
            }
        });
        //已过期
        overDueA1AuthorizeAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Intent intent = new Intent(context, BoxAuthDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("user", (Serializable) overDueAuthorizeList.get(position));
                intent.putExtra("mac", lockBean.getDmac());
                intent.putExtras(bundle);
                intent.putExtra("did", lockBean.getDid());
                startActivityForResult(intent, 20);
            }
        });

    }

    /**
     * Gives each list a vertical LinearLayoutManager with a vertical divider. It is called once
     * per RecyclerView, because every call adds another decoration.
     */
    void setRv(RecyclerView rv, A1AuthorizeAdapter adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_auth_add:
                // The add screen gets the did as its own extra and the whole lock bean under
                // "lock". Any record it creates shows up when onResume refetches after it closes.
                intent.setClass(context, BoxAuthAddActivity.class);
                intent.putExtra("did", lockBean.getDid());
                Bundle bundle = new Bundle();
                bundle.putSerializable("lock", lockBean);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    /**
     * 分享设备列表
     */
    private void deviceShareList(String did) {
        // The member id and login token come from shared preferences and fall back to empty
        // strings when missing.
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, String> map = new HashMap<>();
        map.put("did", did);
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("=====deviceShareList:" + jsonObject.toString());

        // The POST body is a single-field JSON object, for example {"did":"42"}. The token is
        // appended directly to the base URL, followed by the member id as the "mid" query
        // parameter.
        JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, P01Url.apiDeviceShareList + token + "&mid=" + mid, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Logger.d("=====分享设备列表:" + response.toString());
                        Authorize authorize = new Gson().fromJson(response.toString(), Authorize.class);

                        // The temporary-password section is hidden for every device type other
                        // than 11. For type 11 its visibility is left as the layout defines it.
                        if (lockBean.getDtype() != 11) {
                            linear_tmp_pwd.setVisibility(View.GONE);
                        }

                        // An isSuccess value of 1 means success. Any other value sends the error
                        // code to Util.getError and leaves the lists and views as they were.
                        if (authorize.getIsSuccess() == 1) {

                            //清空数据
                            if (authorizeAllList != null) {
                                // Clearing before refilling keeps repeated onResume fetches from
                                // piling up duplicate rows.
                                authorizeAllList.clear();
                                hasAuthorizeList.clear();
                                tobeUpdateAuthorizeList.clear();
                                tobeDelAuthorizeList.clear();
                                overDueAuthorizeList.clear();
                            }

                            authorizeAllList.addAll(authorize.getData());
                            // Sorts each record into one list by mdstate. For example, states [0,
                            // 1, 3, 0] give 2 authorized, 1 to update, 0 to delete and 1 expired.
                            // A record with any other state stays only in authorizeAllList.
                            for (int i = 0; i < authorizeAllList.size(); i++) {

                                //授权状态：0：成功授权。1：待更新。2：待删除。3：过期。
                                if (authorizeAllList.get(i).getMdstate() == 0) {

                                    hasAuthorizeList.add(authorizeAllList.get(i));
                                } else if (authorizeAllList.get(i).getMdstate() == 1) {

                                    tobeUpdateAuthorizeList.add(authorizeAllList.get(i));
                                } else if (authorizeAllList.get(i).getMdstate() == 2) {

                                    tobeDelAuthorizeList.add(authorizeAllList.get(i));
                                } else if (authorizeAllList.get(i).getMdstate() == 3) {

                                    overDueAuthorizeList.add(authorizeAllList.get(i));
                                }
                            }
                            Logger.d("=====已授权:" + hasAuthorizeList.size());
                            Logger.d("=====待更新:" + tobeUpdateAuthorizeList.size());
                            Logger.d("=====待删除:" + tobeDelAuthorizeList.size());
                            Logger.d("=====已过期:" + overDueAuthorizeList.size());

                            //判断是否列表为空
                            if (authorizeAllList.size() == 0) {
                                // An empty data array hides the scroll container and shows the
                                // empty-state layout.
                                Logger.d("=====授权列表无");
                                linear_user.setVisibility(View.GONE);
                                rel_empty.setVisibility(View.VISIBLE);
                            } else {

                                //判断4个列表是否都为空
                                if (hasAuthorizeList.size() == 0 && tobeUpdateAuthorizeList.size() == 0 && tobeDelAuthorizeList.size() == 0 && overDueAuthorizeList.size() == 0) {

                                    // This branch covers a non-empty response in which no record
                                    // has a state from 0 to 3. For example, a single record with
                                    // mdstate 4 still produces the empty-state view.
                                    linear_user.setVisibility(View.GONE);
                                    rel_empty.setVisibility(View.VISIBLE);
                                } else {

                                    linear_user.setVisibility(View.VISIBLE);
                                    rel_empty.setVisibility(View.GONE);
                                }
                            }

                            //list是否显示
                            if (hasAuthorizeList.size() == 0) {
                                // Each section header and its list are hidden or shown on their
                                // own, based only on that section's size.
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
                            //数据传递
                            hasA1AuthorizeAdapter.setNewData(hasAuthorizeList);
                            // The adapters are refreshed only after all four lists are filled.
                            // Each receives the same list object it was built with in initData.
                            tobeUpdateA1AuthorizeAdapter.setNewData(tobeUpdateAuthorizeList);
                            tobeDelA1AuthorizeAdapter.setNewData(tobeDelAuthorizeList);
                            overDueA1AuthorizeAdapter.setNewData(overDueAuthorizeList);

                        } else {
                            Util.getError(authorize.getErrorCode().toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure only shows a toast. The four section lists and their
                // visibility stay as the last successful response left them.
                ToastUtil.showToast(context, getString(R.string.request_fail));
                if (authorizeAllList != null) {
                    authorizeAllList.clear();
                }
                Authorize.DataBean dataBean = new Authorize.DataBean();
                authorizeAllList.add(dataBean);
                hasA1AuthorizeAdapter.notifyDataSetChanged();

            }
        });
        // The request goes onto the application-wide Volley queue. Volley delivers both callbacks
        // on the main thread, so they can touch views directly.
        MyApplication.getInstance().addToRequestQueue(postRequest);
    }
}
