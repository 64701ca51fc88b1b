/*
 * Shows and edits the signed-in member's account. onResume fills the head image, nickname and
 * phone-or-email fields from the member object stored through ObjectSaveUtil, and onClick sends
 * taps to the save, head-picture and logout actions. Saving a changed nickname posts it to the
 * server; getMsg then fetches the member again, stores it and closes the screen. A new head
 * picture goes through TakeHeadPoto's camera or gallery request and then its crop request.
 * onActivityResult uploads the cropped file with OkGo and saves the returned image URL into the
 * stored member. Each server URL is built from the stored token and member id.
 */
package com.calretor.gb.user;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.Member;
import com.calretor.bean.Responses;
import com.calretor.ble.BluetoothService;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.main.MainActivity;
import com.calretor.url.P01Url;
import com.calretor.util.ObjectSaveUtil;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.calretor.view.BaseDialog;
import com.calretor.view.CustomDialogEventTwo;
import com.calretor.view.ImageViewPlus;
import com.calretor.view.MyPhoneShowDialog;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.orhanobut.logger.Logger;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private String TAG = "MyAccountActivity";
    private RelativeLayout rel_back;
    private RelativeLayout rel_save;
    private ImageViewPlus img_head;
    private EditText edt_phone;
    private EditText edt_nickName;
    private RelativeLayout rel_head_pic;
    private Button logoutBtn;

    /**
     * Read from preferences in onCreate. Only "0" allows nickname and head-picture changes; any
     * other non-empty value shows an error toast, and an empty value makes a save tap do nothing.
     */
    private String role;
    /**
     * Created in onCreate. It starts the camera, gallery and crop requests whose results return
     * through onActivityResult, and it holds the cropped bitmap and file afterwards.
     */
    TakeHeadPoto takeHeadPoto;
    /**
     * Member data reread from storage on every resume. When it is null the fields keep their
     * layout defaults, and a successful upload's image URL is not saved.
     */
    private Member.DataBean dataBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        context = this;

        // initView must run before initData, because initData attaches listeners to the views that
        // initView looks up.
        initView();
        initData();
        role = SharePrefUtil.getString("role", "");
        takeHeadPoto = new TakeHeadPoto(this);
    }

    private void initData() {
        rel_back.setOnClickListener(this);
        rel_save.setOnClickListener(this);
        rel_head_pic.setOnClickListener(this);
        logoutBtn.setOnClickListener(this);
    }

    private void initView() {
        rel_back = (RelativeLayout) findViewById(R.id.rel_back);
        rel_save = (RelativeLayout) findViewById(R.id.rel_save);
        img_head = (ImageViewPlus) findViewById(R.id.img_head);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_nickName = (EditText) findViewById(R.id.edt_nickName);
        rel_head_pic = (RelativeLayout) findViewById(R.id.rel_head_pic);
        logoutBtn = findViewById(R.id.myaccount_logout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereading on each resume means member data saved while this screen was hidden shows when
        // it returns.
        dataBean = (Member.DataBean) ObjectSaveUtil.readObject(this);
        if (dataBean != null) {
            //头像
            if (dataBean.getMappheadimgurl() != null && !"".equals(dataBean.getMappheadimgurl().toString())) {
                // Both NO_CACHE policies skip the memory and disk caches, so a replaced image is
                // fetched again even when its URL is unchanged.
                Picasso.with(this).load(dataBean.getMappheadimgurl().toString())
                        .error(R.mipmap.headpic)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(img_head);
            }
            //昵称
            if (dataBean.getMnickname() != null && !"".equals(dataBean.getMnickname().toString())) {
                edt_nickName.setText(dataBean.getMnickname().toString());
            }

            //手机号
            if (dataBean.getMphone() != null) {
                edt_phone.setText(dataBean.getMphone().toString());
            } else if (dataBean.getMemail() != null) {
                edt_phone.setText(dataBean.getMemail().toString());
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_back:
                finish();
                break;
            case R.id.rel_save:
                // Trimmed first, so a name of only spaces counts as empty and is rejected.
                String nickName = edt_nickName.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtil.showToast(context, getString(R.string.name_cannot_empty));
                    return;
                }
                // Defaults to "" so the comparison below works without a stored name. For example,
                // a stored "Tom" and a typed " Tom " trim to equal values, so the screen closes
                // with the success toast and sends no request.
                String nickNameOld = "";
                if (dataBean != null && !TextUtils.isEmpty(dataBean.getMnickname())) {
                    nickNameOld = dataBean.getMnickname();
                }
                if (role == null || "".equals(role)) {

                } else if ("0".equals(role)) {
                    if (!nickNameOld.equals(nickName)) {
                        changeNickName(nickName);
                    } else {
                        finish();
                        ToastUtil.showToast(context, getString(R.string.change_msg_success));
                    }

                } else {
                    ToastUtil.showToast(context, getString(R.string.change_account_error));
                }
                break;
            case R.id.rel_head_pic:
                // Only role "0" gets the picture-source dialog, which is anchored to the bottom of
                // the screen.
                if ("0".equals(role)) {
                    MyPhoneShowDialog dialog = new MyPhoneShowDialog(MyAccountActivity.this, R.style.dialog, new CustomDialogEventTwo() {
                        @Override
                        public void photo() {
                            takeHeadPoto.toPhoto();
                        }

                        @Override
                        public void camal() {
                            // When lacksPermission reports the camera permission missing, the
                            // permission is requested first, and the camera opens from the grant
                            // callback.
                            if (!lacksPermission(Manifest.permission.CAMERA)) {
                                takeHeadPoto.toCamer();
                            } else {
                                requestPermission();
                            }
                        }

                        @Override
                        public void level() {

                        }

                        @Override
                        public void cancel() {

                        }
                    });
                    // Touching outside does not close the dialog; only its own callbacks act.
                    dialog.setCanceledOnTouchOutside(false);
                    Window window = dialog.getWindow();
                    //设置窗口弹出的大小和位置
                    WindowManager.LayoutParams params = window.getAttributes();
                    //这里的20是底部距离底边的高度
                    params.y = 20;
                    window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    window.setAttributes(params);
                    dialog.show();
                } else {
                    ToastUtil.showToast(context, getString(R.string.change_account_error));
                }
                break;
            case R.id.myaccount_logout:
                logoutTips();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled camera or gallery, are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // 如果是调用相机
                case TakeHeadPoto.REQUEST_CAMERA:
                    // Camera and gallery results both lead to a crop request. Only the crop
                    // result, handled below, shows and uploads the image.
                    takeHeadPoto.cameraCROP();
                    break;
                case TakeHeadPoto.REQUEST_PHOTO:
                    takeHeadPoto.picCROP(data.getData());
                    break;
                case TakeHeadPoto.REQUEST_CROP:
                    // The cropped bitmap is shown at once, before the upload finishes. The upload
                    // then sends the file that TakeHeadPoto wrote.
                    Bitmap img = takeHeadPoto.getImage();
                    img_head.setImageBitmap(img);
                    uploadPic(takeHeadPoto.getImgFile());
                    break;
            }
        }
    }

    private void requestPermission() {
        // On grant the camera opens directly. On denial a tips dialog explains why the permission
        // is needed.
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.CAMERA)
                .onGranted(permissions -> takeHeadPoto.toCamer())
                .onDenied(permissions -> {
                    showTipsDialog(getString(R.string.take_photo_tips));
                })
                .start();
    }

    /**
     * 退出提示
     */
    private void logoutTips() {
        final Dialog logoutTipsDialog = new BaseDialog(context, R.style.MyDialogStyle);
        logoutTipsDialog.setContentView(R.layout.dialog_tips_two_btn);
        // Not cancelable, so the back key does not close it; only the two buttons act.
        logoutTipsDialog.setCancelable(false);
        TextView textView = logoutTipsDialog.findViewById(R.id.tv_msg);
        textView.setText(getResources().getString(R.string.my_account_logout_tips1));
        // The rel_check_cancel view confirms the logout; the rel_check_call view below only closes
        // the dialog.
        RelativeLayout relativeLayout1 = logoutTipsDialog.findViewById(R.id.rel_check_cancel);
        relativeLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutTipsDialog.dismiss();
                loginOut();
            }
        });
        RelativeLayout relativeLayout2 = logoutTipsDialog.findViewById(R.id.rel_check_call);
        relativeLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutTipsDialog.dismiss();
            }
        });
        logoutTipsDialog.show();
    }

    /**
     * 退出登录
     */
    private void loginOut() {
        // The loading indicator is stopped in both the success and the error listener.
        showLoading(getString(R.string.Loading));
        String memberId = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        // The URL is apiMemberLogout followed by the token, then "&mid=" and the member id. Both
        // are empty strings when nothing is stored.
        StringRequest loginout = new StringRequest(Request.Method.POST, P01Url.apiMemberLogout + token + "&mid=" + memberId, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Responses date = new Gson().fromJson(s.toString(), Responses.class);
                Logger.d("=====退出登录:"+s.toString());
                stopLoading();
                // An isSuccess of 1 means success. Any other value passes the error code to
                // Util.getError and leaves the user logged in.
                if (date.getIsSuccess() == 1) {
                    // On success, the stored password is cleared and this screen finishes. The
                    // Bluetooth link is closed and the token is set to "1". MainActivity is
                    // removed from the application's list, and the login screen is opened.
                    SharePrefUtil.putString("psw", "");
                    finish();
                    // Disconnect and close run only when a GATT connection exists; isConnect is
                    // cleared first.
                    if (BluetoothService.mBluetoothGatt != null) {
                        BluetoothService.isConnect = false;
                        BluetoothService.getInstance().disconnectPeripheral();
                        BluetoothService.getInstance().close();
                    }
                    SharePrefUtil.putString("token", "1");
                    ToastUtil.showToast(context, getString(R.string.logout_success));
                    MyApplication.getInstance().removeActivity(MainActivity.class.getSimpleName());
                    Intent loginAct2 = new Intent();
                    loginAct2.setClass(context, LoginActivity.class);
                    startActivity(loginAct2);
                } else {
                    Util.getError(date.getErrorCode());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                stopLoading();
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(loginout);
    }

    /**
     * 修改昵称
     *
     * @param name
     */
    private void changeNickName(String name) {
        // Unlike logout and upload, no loading indicator is shown for this request.
        String memberId = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        SharePrefUtil.getString("phone", "");
        Map<String, String> map = new HashMap<>();
        map.put("nickname", name);

        // The request body is a single field, {"nickname": name}.
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("=====" + jsonObject.toString());
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, P01Url.apiMemberUpdate + token + "&mid=" + memberId, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger.d("=====修改昵称:"+jsonObject.toString());
                Responses date = new Gson().fromJson(jsonObject.toString(), Responses.class);
                // On success the local member is not edited; getMsg fetches it from the server, so
                // the stored copy matches the server.
                if (date.getIsSuccess() == 1) {
                    getMsg();
                } else {
                    Util.getError(date.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(jor);
    }

    private void getMsg() {
        String memberId = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        SharePrefUtil.getString("phone", "");
        Map<String, String> map = new HashMap<>();
        // An empty JSON body is sent; the member is chosen by the token and mid in the URL.
        JSONObject jsonObject = new JSONObject(map);
        Logger.d("=====" + jsonObject.toString());
        JsonObjectRequest jor = new JsonObjectRequest(Request.Method.POST, P01Url.apiMemberGet + token + "&mid=" + memberId, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Member date = new Gson().fromJson(jsonObject.toString(), Member.class);
                Logger.d("=========查询用户信息:"+jsonObject.toString());
                if (date.getIsSuccess() == 1) {
                    // The fresh member data replaces the stored object before the screen closes,
                    // so the next screen to read it sees the new nickname.
                    ObjectSaveUtil.saveObject(context, date.getData());
                    finish();
                    ToastUtil.showToast(context, getString(R.string.change_msg_success));
                } else {
                    Util.getError(date.getErrorCode().toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        MyApplication.getInstance().addToRequestQueue(jor);
    }

    /**
     * 头像上传
     *
     * @param file
     */
    private void uploadPic(File file) {
        showLoading(getString(R.string.loading));
        String memberId = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        SharePrefUtil.getString("phone", "");
        // A multipart POST with the cropped image in the "file" field. The tag ties the request to
        // this activity.
        OkGo.<String>post(P01Url.apiMemberUploadHead + token + "&mid=" + memberId)
                .tag(this)
                .isMultipart(true)
                .params("file", file)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                        stopLoading();
                        String data = response.body();
                        Responses responses = new Gson().fromJson(data, Responses.class);
                        // On success the response data holds the new image URL as a string.
                        if (responses.getIsSuccess() == 1) {
                            // Without stored member data, the URL is not saved. The cropped bitmap
                            // already shown stays in place.
                            if (dataBean != null) {
                                dataBean.setMappheadimgurl(responses.getData().toString());
                                ObjectSaveUtil.saveObject(context, dataBean);
                                // The view is reloaded from the server URL only when that URL is
                                // non-empty.
                                if (!"".equals(dataBean.getMappheadimgurl().toString())) {
                                    imageHeadUploadSuccess(dataBean.getMappheadimgurl());
                                }
                            }
                        } else {
                            Util.getError(responses.getErrorDesc());
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<String> response) {
                        super.onError(response);
                        stopLoading();
                        ToastUtil.showToast(context, getString(R.string.request_fail));
                    }

                });
    }


    /**
     * Loads the uploaded image by URL, bypassing both caches, with img_head as both the
     * placeholder and the error image.
     */
    public void imageHeadUploadSuccess(String imgUrl) {
        Picasso.with(this).load(imgUrl)//将图片加载并显示在imageView中
                .placeholder(R.mipmap.img_head)//在加载网络图片中会有个空白的等待过程，中间的等待图片就是占位图
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .error(R.mipmap.img_head)//如果加载的是网络图片 url不正确时图片加载不出来，我们可以换一张其他的图片来代替无效的链接
                .into(img_head);
    }
}
