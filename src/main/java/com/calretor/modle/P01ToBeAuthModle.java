/*
 * Wraps three server requests about a device's pending authorizations: fetch the pending list,
 * delete it, and delete a one-time authorization. Each reads the token and member id from
 * SharePrefUtil and sends them as the token and mid query parameters on a URL built from a P01Url
 * base. Responses are parsed with GsonUtils and judged by an isSuccess flag equal to 1. The fetch
 * reports through GetUpdateAuthCallback, the one-time delete through DelOnceAuthCallback, and the
 * plain delete only logs.
 */
package com.calretor.modle;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01TobeAuthUpBean;
import com.calretor.bean.Responses;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class P01ToBeAuthModle {
    /**
     * onSuccess is called only when isSuccess is 1 and at least one entry survives removeError; a
     * null or empty data list, a server failure flag, a fully filtered list or a network error all
     * end in onFail. Example: three entries, one with dstart "5", give onSuccess with two.
     */
    public void getUpdateAuth(NetDeviceBean.DataBean bean, final GetUpdateAuthCallback getUpdateAuthCallback) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        // getUpdateAuth ends with a slash, so the device id becomes a path segment before the
        // query string; the logged URL leaves out token and member.
        String url = P01Url.getUpdateAuth + bean.getDid() + "?token=" + token + "&mid=" + member;
        Logger.d("getUpdateAuth url====" + P01Url.getUpdateAuth + bean.getDid());

        OkGo.<String>get(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("getUpdateAuth====" + response.body());
                P01TobeAuthUpBean p01TobeAuthUpBean = GsonUtils.fromJson(response.body(), P01TobeAuthUpBean.class);
                if (p01TobeAuthUpBean.getIsSuccess() == 1) {
                    if (p01TobeAuthUpBean.getData() == null || p01TobeAuthUpBean.getData().size() == 0) {
                        getUpdateAuthCallback.onFail();
                        Logger.d("=======无待更新授权，开锁-->");
                        return;
                    } else {
                        // removeError edits the list from getData in place and returns that same
                        // list.
                        List<P01TobeAuthUpBean.DataBean> list = removeError(p01TobeAuthUpBean.getData());
                        if (list.size() != 0)
                            getUpdateAuthCallback.onSuccess(list);
                        else
                            getUpdateAuthCallback.onFail();
                        return;
                    }
                } else {
                    Logger.d("======getUpdateAuth error" + p01TobeAuthUpBean.getErrorDesc());
                }
                // Reached only when isSuccess is not 1, since both success branches return.
                Logger.d("=======返回授权失败，开锁-->");
                getUpdateAuthCallback.onFail();
            }

            @Override
            public void onError(Response<String> response) {
                Logger.d("======getUpdateAuth error" + response.getException().getMessage());
                getUpdateAuthCallback.onFail();
            }
        });
    }

    // Drops entries whose dstart is a single character
    private List<P01TobeAuthUpBean.DataBean> removeError(List<P01TobeAuthUpBean.DataBean> list) {
        // Entries with a null dstart are kept; removal goes through the iterator so the list can
        // shrink while it is walked without a ConcurrentModificationException.
        Iterator<P01TobeAuthUpBean.DataBean> it = list.iterator();
        while (it.hasNext()) {
            P01TobeAuthUpBean.DataBean bean = it.next();
            if (bean.getDstart() != null) {
                if (bean.getDstart().length() == 1) {
                    it.remove();
                }
            }
        }
        return list;
    }

    /**
     * The outcome is only logged; the caller is not told whether the delete succeeded.
     */
    public void delToBeUpdateAuth(String did) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        String url = P01Url.delUpdateAuth + did + "?token=" + token + "&mid=" + member;
        Logger.d("delAuth url====" + P01Url.delUpdateAuth + did);

        OkGo.<String>delete(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("delAuth back====" + response.body());
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    Logger.d("delAuth success");
                } else {
                    Logger.d("delAuth fail====");
                }
            }

            @Override
            public void onError(Response<String> response) {
                Logger.d("======" + response.getException().getMessage());
            }
        });
    }

    /**
     * The device id goes in a JSON body rather than the path, so the URL is the slash-ended base
     * followed directly by the query. delSuccess runs only when isSuccess is 1; a failure flag or
     * network error is only logged and the callback is never called.
     */
    public void delAuthForOnceAuth(String did, final DelOnceAuthCallback delOnceAuthCallback) {
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        String url = P01Url.delAuthForOnceAuth + "?token=" + token + "&mid=" + member;
        Logger.d("delUpdateAuth url====" + P01Url.delAuthForOnceAuth);
        Map<String, String> params = new HashMap<>();
        params.put("did", did);
        // Built from a one-entry map, giving a body of the form {"did": "..."} that upJson sends
        // with the DELETE request.
        JSONObject jsonObject = new JSONObject(params);
        OkGo.<String>delete(url).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("delUpdateAuth back====" + response.body());
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                if (responses.getIsSuccess() == 1) {
                    Logger.d("delUpdateAuth success");
                    delOnceAuthCallback.delSuccess();
                } else {
                    Logger.d("delUpdateAuth fail====");
                }
            }

            @Override
            public void onError(Response<String> response) {
                Logger.d("======" + response.getException().getMessage());
            }
        });
    }

    /**
     * The list given to onSuccess is never empty.
     */
    public interface GetUpdateAuthCallback {
        void onSuccess(List<P01TobeAuthUpBean.DataBean> list);

        void onFail();
    }

    /**
     * Not called on failure, so callers get no signal when the delete fails.
     */
    public interface DelOnceAuthCallback {
        void delSuccess();
    }
}
