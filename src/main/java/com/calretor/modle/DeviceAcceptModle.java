/*
 * Handles device ownership transfers offered to the logged-in member, using the token and member
 * id kept in shared preferences. getTransferDeviceList fetches pending transfers and shows them in
 * a TransferAcceptDialog. That dialog's callbacks call transferOk or transferCancel, each posting
 * the device id and previous owner id. On success each refreshes the transfer list, and accepting
 * also reloads the main device list. The dialog is created once per instance and its callback is
 * set again on every fetch.
 */
package com.calretor.modle;

import com.calretor.bean.P01TransferDevice;
import com.calretor.bean.Responses;
import com.calretor.gb.R;
import com.calretor.gb.main.MainActivity;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.TransferAcceptDialog;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DeviceAcceptModle {

    /**
     * Created lazily by intiTfDialog and reused for every later fetch.
     */
    private TransferAcceptDialog transferAcceptDialog;

    /**
     * The token is appended directly to the base URL string, followed by "&mid=" and the member
     * id.
     */
    public void getTransferDeviceList(MainActivity activity) {
        intiTfDialog(activity);
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        String getTransferDeviceListUrl = P01Url.getTransferDeviceList + token + "&mid=" + member;
        // The log line swaps the token for "***" and keeps only the member id.
        Logger.d("getTransferDeviceListUrl====" + P01Url.getTransferDeviceList + "***&mid=" + member);
        OkGo.<String>get(getTransferDeviceListUrl).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Logger.d("getTransferDeviceList====" + response.body());

                P01TransferDevice transferDevice = GsonUtils.fromJson(response.body(), P01TransferDevice.class);
                // Only a flag of 1 is acted on: a non-empty list updates and shows the dialog, an
                // empty or null one closes it, and any other flag does nothing.
                if (transferDevice.getIsSuccess() == 1) {
                    if (transferDevice.getData() != null && transferDevice.getData().size() != 0) {
                        transferAcceptDialog.updateData(transferDevice.getData());
                        transferAcceptDialog.showAcceptDialog();
                    } else {
                        transferAcceptDialog.dismiss();
                    }

                }

            }

            @Override
            public void onError(Response<String> response) {
                Logger.d("=======getTransferDeviceListUrl error:" + response.getException().getMessage());
            }
        });
    }

    /**
     * The loading indicator is shown first and stopped in both callbacks, so it never stays up
     * after a response or error.
     */
    public void transferOk(MainActivity activity, P01TransferDevice.DataBean dataBean) {
        activity.showLoading(activity.getString(R.string.loading));
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        Map<String, Object> map = new HashMap<>();
        map.put("did", dataBean.getDid());
        map.put("oldmid", dataBean.getOldmid());
        // Produces a body like {"did":..., "oldmid":...} naming the device and its previous owner.
        JSONObject jsonObject = new JSONObject(map);
        String transferOkUrl = P01Url.confirmTransferDevice + token + "&mid=" + member;
        Logger.d("transferOk Url====" + P01Url.confirmTransferDevice + "***&mid=" + member);
        Logger.d("transferOk data====" + jsonObject.toString());
        OkGo.<String>post(transferOkUrl).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                activity.stopLoading();
                Logger.d("transferOk ====" + response.body());
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                // A successful accept refreshes both the pending list and the main page's devices,
                // since the device now belongs to this member.
                if (responses.getIsSuccess() == 1) {
                    ToastUtil.showToast(activity, activity.getString(R.string.zysb_accept_success));
                    //刷单下转让列表
                    getTransferDeviceList(activity);
                    //刷新主页面
                    activity.getDeviceList();
                } else {
                    Util.getError(responses.getErrorCode());
                }

            }

            @Override
            public void onError(Response<String> response) {
                activity.stopLoading();
                // The error toast is skipped when the activity is closing, because it needs a live
                // activity.
                if (!activity.isFinishing()) {
                    ToastUtil.showToast(activity, activity.getString(R.string.request_fail));
                }
            }
        });

    }

    /**
     * Posts the same body as transferOk to the cancel endpoint, but refreshes only the pending
     * list, since ownership does not change.
     */
    public void transferCancel(MainActivity activity, P01TransferDevice.DataBean dataBean) {
        activity.showLoading(activity.getString(R.string.loading));
        String token = SharePrefUtil.getString("token", "");
        String member = SharePrefUtil.getString("member", "");
        Map<String, Object> map = new HashMap<>();
        map.put("did", dataBean.getDid());
        map.put("oldmid", dataBean.getOldmid());
        JSONObject jsonObject = new JSONObject(map);
        String transferCancelUrl = P01Url.cancelTransferDevice + token + "&mid=" + member;
        Logger.d("transferOk Url====" + P01Url.cancelTransferDevice + "***&mid=" + member);
        Logger.d("transferOk data====" + jsonObject.toString());
        OkGo.<String>post(transferCancelUrl).upJson(jsonObject.toString()).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                activity.stopLoading();
                Logger.d("transferOk ====" + response.body());
                Responses responses = GsonUtils.fromJson(response.body(), Responses.class);
                // Only a flag of 1 counts as success; any other value is passed to Util.getError
                // with the error code.
                if (responses.getIsSuccess() == 1) {
                    ToastUtil.showToast(activity, activity.getString(R.string.zysb_not_accept_success));
                    //刷单转让列表
                    getTransferDeviceList(activity);
                } else {
                    Util.getError(responses.getErrorCode());
                }

            }

            @Override
            public void onError(Response<String> response) {
                activity.stopLoading();
                if (!activity.isFinishing()) {
                    ToastUtil.showToast(activity, activity.getString(R.string.request_fail));
                }
            }
        });

    }

    /**
     * The callback is set again on every call, so it always captures the activity from the latest
     * fetch.
     */
    private void intiTfDialog(MainActivity activity) {
        if (transferAcceptDialog == null) {
            // Created with a null second argument; its data comes later through updateData.
            transferAcceptDialog = new TransferAcceptDialog(activity, null);
        }

        transferAcceptDialog.setAcceptLockCallBack(new TransferAcceptDialog.AcceptLockCallBack() {
            @Override
            public void onAcceptLock(P01TransferDevice.DataBean dataBean) {
                transferOk(activity, dataBean);
            }

            @Override
            public void onNotAccept(P01TransferDevice.DataBean dataBean) {
                transferCancel(activity, dataBean);
            }
        });
    }
}
