/*
 * Receives callbacks that the SDK API held in MyApplication.api routes to this activity. onCreate
 * passes the launching intent to that API, which calls back onReq or onResp on this handler, and
 * onResp logs the result code and closes the activity.
 */
package com.calretor.wxapi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.calretor.application.MyApplication;
import com.calretor.gb.R;
import com.orhanobut.logger.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        // Passing this as the handler is what routes the parsed request or response into onReq and
        // onResp below.
        MyApplication.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Each known result code is only logged and none changes behaviour; unlisted codes fall
        // through to default.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Logger.d("=====认证被否决");
                break;
            case BaseResp.ErrCode.ERR_COMM:
                Logger.d("=====一般错误");
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                Logger.d("=====发送失败");
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Logger.d("=====不支持错误");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Logger.d("=====用户取消");
                break;
            case BaseResp.ErrCode.ERR_OK:
                Logger.d("=====正确返回");
                break;

            default:
                break;
        }
        // Runs after any result code, so the activity closes once a response has been handled.
        finish();
    }

}
