/*
 * Talks to a server about pending authorization updates for a device, using OkGo with the token
 * and member id from SharePrefUtil as query parameters. getUpdateAuth issues a GET, parses the
 * reply as TmTobeAuthBean, filters the records through removeError and reports through
 * GetUpdateAuthCallback. delToBeUpdateAuth issues a DELETE for one entry and only logs the
 * outcome. Both requests are asynchronous, so results arrive in the callbacks after the methods
 * return.
 */
package com.calretor.ble.tm;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.Responses;
import com.calretor.bean.TmTobeAuthBean;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.Iterator;
import java.util.List;

public class TMToBeAuthModle {




    public void getUpdateAuth(NetDeviceBean.DataBean device, final GetUpdateAuthCallback getUpdateAuthCallback){
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        String url = P01Url.getUpdateAuthTh+device.getDid()+
                "?token=" + token +
                "&mid=" + mid;
        // The logged URL leaves out the token and member query string.
        Logger.d("getUpdateAuth url====" + P01Url.getUpdateAuthTh + device.getDid());
        StringCallback callback = new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                Logger.d("getUpdateAuth====" +body);
                TmTobeAuthBean responses = GsonUtils.fromJson(body, TmTobeAuthBean.class);
                // onFail is reported for a success flag other than 1, for a null or empty data
                // list, or when getData() is empty at the check after filtering. Otherwise
                // onSuccess receives the filtered list.
                if (responses.getIsSuccess() == 1){
                    if (responses.getData() == null || responses.getData().size() == 0){
                        getUpdateAuthCallback.onFail();
                        Logger.d("=======无待更新授权-->下一步");
                    }else {
                        List<TmTobeAuthBean.DataBean> dataBeans = removeError(responses.getData());
                        if (responses.getData().size()!=0){
                            getUpdateAuthCallback.onSuccess(dataBeans);
                        }else {
                            getUpdateAuthCallback.onFail();
                        }
                    }
                }else {
                    Logger.d("======getUpdateAuth error"+responses.getErrorDesc());
                    Logger.d("=======返回授权失败-->下一步");
                    getUpdateAuthCallback.onFail();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Network or HTTP failures also map to onFail, so callers cannot tell an error
                // apart from having nothing to update.
                Logger.d("======getUpdateAuth error"+response.getException().getMessage());
                getUpdateAuthCallback.onFail();
            }
        };
        OkGo.<String>get(url).execute(callback);
    }

    /**去除错误值: dstart长度为1的记录*/
    private List<TmTobeAuthBean.DataBean> removeError(List<TmTobeAuthBean.DataBean> response) {
        // Removing through the iterator rather than the list avoids
        // ConcurrentModificationException while walking it. Records with a null dstart are kept.
        Iterator<TmTobeAuthBean.DataBean> iterator = response.iterator();
        while (iterator.hasNext()){
            TmTobeAuthBean.DataBean next = iterator.next();
            if (next.getDstart()!=null){
                if (next.getDstart().length()==1){
                    iterator.remove();
                }
            }
        }
        return response;
    }

    /**
     * No callback is taken, so callers learn nothing about whether the entry was deleted.
     */
    public void delToBeUpdateAuth(String uAuthID) {
        String token = SharePrefUtil.getString("token", "");
        String mid = SharePrefUtil.getString("member", "");
        String url = P01Url.delUpdateAuth+uAuthID+
                "?token=" + token +
                "&mid="+mid;
        Logger.d("delAuth url====" + P01Url.delUpdateAuth + uAuthID);
        OkGo.<String>delete(url).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                Logger.d("delAuth back====" + body);
                Responses responses = GsonUtils.fromJson(body, Responses.class);
                if (responses.getIsSuccess() == 1){
                    Logger.d("delAuth success");
                }else {
                    Logger.d("delAuth fail====");
                }
            }
            @Override
            public void onError(Response<String> response) {
                Logger.d("======"+response.getException().getMessage());
            }
        });
    }


    /**
     * onFail carries no detail; it covers an empty result, a server-reported failure and a request
     * error alike.
     */
    public interface GetUpdateAuthCallback{
        void onSuccess(List<TmTobeAuthBean.DataBean> dataBeans);

        void onFail();
    }

}
