/*
 * Manages a lock's associations with other locks: one private link shown as a single-row list, and
 * any number of public locks in a second list. Each onResume fetches the current links from the
 * server, which fills both adapters and the mAdid and pubDidList caches. The add buttons build
 * candidate lists from the locally cached device list, filtered by those caches, then post the
 * choice and fetch again. Deletes go through a confirm dialog and, on success, update the adapter
 * row and caches locally instead of fetching again.
 */
package com.calretor.gb.p02;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.calretor.adapter.CustomLinearLayoutManager;
import com.calretor.adapter.P02RlsAdapter;
import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P02RlsBean;
import com.calretor.bean.P02RlsResponse;
import com.calretor.bean.P02RlsSelBean;
import com.calretor.bean.Responses;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.url.P01Url;
import com.calretor.util.DialogUtil;
import com.calretor.util.GsonUtils;
import com.calretor.util.MMKVUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.P02RlsSelDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 门锁关联管理界面
 */
public class P02RlsAddActivity extends BaseActivity {
    /**
     * Assigned by the view binding class when ButterKnife.bind runs in onCreate; null before that
     * and again after unbind.
     */
    RelativeLayout relBack;
    ImageView p02RlsGlAdd;
    RecyclerView p02RlsGlRv;
    ImageView p02RlsPubAdd;
    RecyclerView p02RlsPubRv;

    private String TAG = "P02RlsAddActivity";
    /**
     * The lock whose associations are shown, passed in as a serializable intent extra; its did
     * keys every request and its dmac keeps it out of both candidate lists.
     */
    private NetDeviceBean.DataBean lockBean;
    P02RlsAdapter rlsAdapter;
    P02RlsAdapter pubP02RlsAdapter;
    /**
     * All devices cached in MMKV as JSON, read once in onCreate; both selection dialogs filter
     * candidates from this list, so devices added after the screen opened are not offered.
     */
    private List<NetDeviceBean.DataBean> allDataList;
    private P02RlsSelDialog p02RlsSelDialog;
    /**
     * Did of the current private association, or empty when there is none; set by each fetch and
     * cleared after a successful private delete, it keeps the linked lock out of the private
     * candidate list.
     */
    String mAdid = "";
    /**
     * Dids of the public locks already linked; rebuilt on each fetch and trimmed after a public
     * delete, so those locks are not offered again.
     */
    List<String> pubDidList = new ArrayList<>();
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p02_relation);
        ButterKnife.bind(this);
        context = this;

        // Cast without a null check, yet onResume reads lockBean.getDid(), so the screen needs
        // this extra to be present.
        lockBean = (NetDeviceBean.DataBean) getIntent().getSerializableExtra("lockBean");
        allDataList = GsonUtils.fromJson(MMKVUtils.getLock(), new TypeToken<List<NetDeviceBean.DataBean>>() {
        }.getType());
        intiDialog();

        // Both lists start empty; rows arrive only through setNewData after getRlsLock succeeds.
        rlsAdapter = new P02RlsAdapter(null);
        intiRv(p02RlsGlRv, rlsAdapter);

        rlsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Type "01" marks the private association throughout showDel, delRls and the
                // server request body.
                showDel(rlsAdapter.getItem(position), position, "01");
            }
        });

        pubP02RlsAdapter = new P02RlsAdapter(null);
        intiRv(p02RlsPubRv, pubP02RlsAdapter);
        pubP02RlsAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Type "02" marks a public association.
                showDel(pubP02RlsAdapter.getItem(position), position, "02");
            }
        });
    }

    private void intiDialog() {
        p02RlsSelDialog = new P02RlsSelDialog(this);
    }

    /**
     * Shared setup for both lists: a vertical linear layout with a divider between rows.
     */
    void intiRv(RecyclerView recyclerView, P02RlsAdapter adapter) {
        LinearLayoutManager layoutManager2 = new CustomLinearLayoutManager(this);
        layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager2);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume keeps the lists and the mAdid and pubDidList caches in step
        // with the server after returning from other screens.
        getRlsLock(lockBean.getDid());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Click target for the three views wired in the binding class; any other id falls through and
     * does nothing.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.p02_rls_gl_add:
                showRlsSelDialog();
                break;
            case R.id.p02_rls_pub_add:
                showPubSelDialog();
                break;
        }
    }

    /**
     * Candidates for the private link are other locks (different dmac, dtype 2) with mdrole 0 and
     * dpubflag "00", minus the one already linked. For example, with mAdid "A", device A is
     * skipped even if it passes every other test.
     */
    void showRlsSelDialog() {
        List<P02RlsSelBean> p02CanSharUserBeans = new ArrayList<>();
        for (int i = 0; i < allDataList.size(); i++) {
            NetDeviceBean.DataBean dataBean = allDataList.get(i);
            if (dataBean.getDmac().equals(lockBean.getDmac())) {
                continue;
            }
            if (dataBean.getMdrole() != 0){
                continue;
            }
            if (mAdid.equals(dataBean.getDid())){
                continue;
            }
            if (dataBean.getDtype() != 2) {//只管理门锁
                continue;
            }
            if (!dataBean.getDpubflag().equals("00")) {
                continue;
            }
            p02CanSharUserBeans.add(new P02RlsSelBean(dataBean, false));
        }
        // Every candidate is wrapped with false, so nothing is selected when the dialog opens.
        p02RlsSelDialog.updateData(p02CanSharUserBeans);
        p02RlsSelDialog.setSelType(false);
        p02RlsSelDialog.showDialog();
        // The dialog instance is shared with showPubSelDialog, so its callback is set again on
        // each opening to route the choice to the private add.
        p02RlsSelDialog.setSelLockCallBack(
                new P02RlsSelDialog.RlsLockCallBack() {
                    @Override
                    public void onSelLock(List<P02RlsSelBean> list) {
                        // Only the first selected entry is used, since this request carries a
                        // single adid and an empty publist.
                        addRlsLock(lockBean.getDid(), list.get(0).getLock().getDid());

                    }
                }
        );

    }

    /**
     * Same filter as showRlsSelDialog, except that the dpubflag test is inverted, so only locks
     * whose flag is not "00" are offered, and locks already in pubDidList are skipped.
     */
    void showPubSelDialog() {
        List<P02RlsSelBean> p02CanSharUserBeans = new ArrayList<>();
        for (int i = 0; i < allDataList.size(); i++) {
            NetDeviceBean.DataBean dataBean = allDataList.get(i);
            if (dataBean.getDmac().equals(lockBean.getDmac())) {
                continue;
            }
            if (dataBean.getMdrole() != 0){
                continue;
            }
            if (pubDidList.contains(dataBean.getDid())){
                continue;
            }
            if (dataBean.getDtype() != 2) {//只管理门锁
                continue;
            }
            if (dataBean.getDpubflag().equals("00")) {
                continue;
            }
            p02CanSharUserBeans.add(new P02RlsSelBean(dataBean, false));
        }
        p02RlsSelDialog.updateData(p02CanSharUserBeans);
        p02RlsSelDialog.setSelType(true);
        p02RlsSelDialog.showDialog();
        p02RlsSelDialog.setSelLockCallBack(
                new P02RlsSelDialog.RlsLockCallBack() {
                    @Override
                    public void onSelLock(List<P02RlsSelBean> list) {
                        // Every selected lock goes out in one request as the publist.
                        addRlsPun(lockBean.getDid(), list);

                    }
                }
        );

    }

    /**
     * Maps each public entry to a row of pubdid and pubdname, replacing whatever the public list
     * showed before.
     */
    void setDataPub(P02RlsResponse.DataBean dataBean) {
        List<P02RlsBean> p02RlsBeans = new ArrayList<>();
        for (int i = 0; i < dataBean.getPublist().size(); i++) {
            P02RlsResponse.DataBean.PubBean pubBean = dataBean.getPublist().get(i);
            p02RlsBeans.add(new P02RlsBean(pubBean.getPubdid(), pubBean.getPubdname()));
        }
        pubP02RlsAdapter.setNewData(p02RlsBeans);
    }

    /**
     * The private list holds at most one row; an empty or null adid leaves it empty, which clears
     * a row the server no longer reports.
     */
    void setDataPri(P02RlsResponse.DataBean dataBean) {
        List<P02RlsBean> p02RlsBeans = new ArrayList<>();
        if (!TextUtils.isEmpty(dataBean.getAdid()))
            p02RlsBeans.add(new P02RlsBean(dataBean.getAdid(), dataBean.getAname()));
        rlsAdapter.setNewData(p02RlsBeans);
    }

    /**
     * Picks the confirmation text by type. On confirm it shows the loading indicator, which
     * delRls's callbacks stop, and sends the row's did in the adid slot for "01" or the pubdid
     * slot for "02", leaving the other slot empty.
     */
    private void showDel(P02RlsBean nextBean, int position, final String type) {
        DialogUtil.showCommonTipsDialog(
                P02RlsAddActivity.this,
                null,
                type.equals("01")?getString(R.string.p02_rls_del_pri_tips):getString(R.string.p02_rls_del_pub_tips),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.dismissBaseDialog();
                        showLoading(getString(R.string.Loading));
                        if (type.equals("01")){
                            delRls(lockBean.getDid(),type, position,nextBean.getDid(),"");
                        }else{
                            delRls(lockBean.getDid(),type, position,"",nextBean.getDid());
                        }

                    }
                });

    }

    /**
     * 查询设备关联列表
     */
    public void getRlsLock(String fromDid) {
        // The caches are cleared before the request, so until the reply arrives the dialogs treat
        // nothing as already linked.
        mAdid = "";
        pubDidList.clear();
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        // The device did is part of the path; the token and member id from shared preferences go
        // in the query string.
        String url = P01Url.getAssociateDevice + fromDid + "?token=" + token + "&mid=" + member;
        OkGo.get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // A reply for a finishing activity is dropped, so no view or adapter is touched
                // while the screen is leaving.
                if (isFinishing()) return;
                stopLoading();
                P02RlsResponse p02RlsResponse = GsonUtils.fromJson(response.body(), P02RlsResponse.class);
                // Example: a reply with adid "A" and publist dids "P1" and "P2" sets mAdid to "A"
                // and pubDidList to [P1, P2], and gives one private row and two public rows.
                if (p02RlsResponse.getIsSuccess() == 1) {
                    mAdid = p02RlsResponse.getData().getAdid();
                    for (int i = 0; i < p02RlsResponse.getData().getPublist().size();i++)
                        pubDidList.add(p02RlsResponse.getData().getPublist().get(i).getPubdid());
                    setDataPub(p02RlsResponse.getData());
                    setDataPri(p02RlsResponse.getData());
                } else {
                    // On failure the caches stay empty from the reset above while the adapters
                    // keep their previous rows; only the error code is passed to Util.getError.
                    Util.getError(p02RlsResponse.getErrorCode());
                }

            }

            @Override
            public void onError(Response<String> response) {
                if (isFinishing()) return;
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
    }

    /**
     * 添加关联公有锁
     */
    public void addRlsPun(String fromDid, List<P02RlsSelBean> list) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        // The token and member id are appended to the base add URL; addRlsLock uses the same
        // endpoint and differs only in the body.
        String url = P01Url.addAssociateDevice + token + "&mid=" + member;

        List<String> pubList = new ArrayList<>();
        for(int i = 0;i<list.size();i++){
            pubList.add(list.get(i).getLock().getDid());
        }


        // Body for a public add: adid is empty and publist holds the chosen dids; JSONObject turns
        // the list into a JSON array.
        Map map = new HashMap<String, String>();
        map.put("did", fromDid);
        map.put("adid", "");
        map.put("publist", pubList);
        JSONObject jsonObject = new JSONObject(map);

        PostRequest upJson = OkGo.post(url).upJson(jsonObject.toString());

        upJson.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (isFinishing()) return;
                stopLoading();
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.control_success));
                    // A successful add fetches again instead of editing the adapters locally, so
                    // the server's view of the new links is shown and the caches are rebuilt.
                    getRlsLock(lockBean.getDid());

                } else {
                    Util.getError(responses.getErrorCode());
                }

            }

            @Override
            public void onError(Response<String> response) {
                if (isFinishing()) return;
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
    }

    /**
     * 添加关联单锁
     */
    public void addRlsLock(String fromDid, String pubDid) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        String url = P01Url.addAssociateDevice + token + "&mid=" + member;

        List<String> pubList = new ArrayList<>();

        Map map = new HashMap<String, String>();
        map.put("did", fromDid);
        // Body for a private add: the chosen lock's did as adid and an empty publist.
        map.put("adid", pubDid);
        map.put("publist", pubList);
        JSONObject jsonObject = new JSONObject(map);

        PostRequest upJson = OkGo.post(url).upJson(jsonObject.toString());

        upJson.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (isFinishing()) return;
                stopLoading();
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.control_success));
                    getRlsLock(lockBean.getDid());

                } else {
                    Util.getError(responses.getErrorCode());
                }

            }

            @Override
            public void onError(Response<String> response) {
                if (isFinishing()) return;
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
    }

    /**
     * 删除关联
     */
    public void delRls(String fromDid, final String type, final int delPosition, String pridid, String pubdid) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        // The body is sent with an HTTP DELETE rather than a POST.
        String url = P01Url.delAssociateDevice + token + "&mid=" + member;
        Map map = new HashMap<String, String>();
        map.put("did", fromDid);
        // type tells the server which association to remove; only one of adid and pubdid is
        // non-empty, as chosen in showDel.
        map.put("type", type);
        map.put("adid", pridid);
        map.put("pubdid", pubdid);
        JSONObject jsonObject = new JSONObject(map);
        DeleteRequest deleteRequest = OkGo.delete(url).upJson(jsonObject.toString());

        deleteRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (isFinishing()) return;
                stopLoading();
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    ToastUtil.showToast(context, getString(R.string.control_success));
                    // Unlike adds, a delete updates the list in place using the position captured
                    // when the row was tapped, and adjusts the matching cache so that lock can be
                    // chosen again.
                    if (type.equals("01")) {
                        rlsAdapter.remove(delPosition);
                        mAdid = "";
                    }else{
                        pubP02RlsAdapter.remove(delPosition);
                        pubDidList.remove(pubdid);
                    }

                } else {
                    Util.getError(responses.getErrorCode());
                }

            }

            @Override
            public void onError(Response<String> response) {
                if (isFinishing()) return;
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
    }

}
