/*
 * Fragment that grants a user access to a lock. The user enters an account and a nickname and,
 * optionally, start and end times; the form is then posted as JSON to an authorization endpoint.
 * newInstance stores the lock bean, userType and timeType as arguments, and onCreate reads them
 * back. onCreateView binds the views, shows or hides the time section based on timeType, and
 * builds one time picker shared by both time rows. The flag mIsSelStartTime tells the picker
 * callback whether to update startDate or endDate. On a successful reply the fragment opens
 * P02AuthDetailActivity and finishes the host activity.
 */
package com.calretor.gb.p02.auth;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01AuthDetail;
import com.calretor.bean.P01AuthDetailBean;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.p02.P02AuthDetailActivity;
import com.calretor.url.P01Url;
import com.calretor.util.GsonUtils;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.TimeUtils;
import com.calretor.util.ToastUtil;
import com.calretor.view.timerpicker.builder.TimePickerBuilder;
import com.calretor.view.timerpicker.listener.OnTimeSelectListener;
import com.calretor.view.timerpicker.view.TimePickerView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class P02AuthUserFragment extends Fragment{
    public static String TAG = "P01AuthAdminForeverFragment";

    EditText authAddAccount;
    EditText authAddNick;
    //授权开始时间 text
    TextView authAddLimitTimeStartTv;
    //授权开始时间 ll
    LinearLayout authAddLimitTimeStartLl;
    //授权结束时间 text
    TextView authAddLimitTimeEndTv;
    //授权结束时间 ll
    LinearLayout authAddLimitTimeEndLl;

    LinearLayout authAddLimitTime;

    Button authAddCommit;
    String userType = "";
    String timeType = "";

    private BaseActivity context;
    Unbinder unbinder;
    private TimePickerView pvTime;
    private NetDeviceBean.DataBean lockBean;

    /**
     * 创建授权用户页面
     */
    public static P02AuthUserFragment newInstance(NetDeviceBean.DataBean lockBean, String userType, String timeType){
        // Passes values through the arguments Bundle, so they are restored when the fragment is
        // recreated.
        P02AuthUserFragment mP01AuthUserFragment = new P02AuthUserFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("lock",lockBean);
        bundle.putString("userType",userType);
        bundle.putString("timeType",timeType);
        mP01AuthUserFragment.setArguments(bundle);
        return mP01AuthUserFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If there are no arguments, userType and timeType keep their empty-string defaults and
        // lockBean stays null.
        if (getArguments() != null) {
            lockBean = (NetDeviceBean.DataBean) getArguments().getSerializable("lock");
            userType = getArguments().getString("userType");
            timeType = getArguments().getString("timeType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a BaseActivity, or this cast throws ClassCastException; the loading and
        // toast calls below depend on it.
        context = (BaseActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_p02_auth,null);

        // Binding has to come before the two init calls, because both of them use the bound views.
        unbinder = ButterKnife.bind(this, rootView);
        intiViewState();
        intiTimePicker();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and their click listeners; the fragment must not use those
        // views after this.
        unbinder.unbind();

    }

    /**
     * Picks the action by view id; the binding class sends the start row, the end row and the
     * commit button here.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rel_back:
                getActivity().finish();
                break;
            case R.id.auth_add_commit:
                addAuht();
                break;
            case R.id.auth_add_limit_time_end_ll:
                showTimePick(false);
                break;
            case R.id.auth_add_limit_time_start_ll:
                showTimePick(true);
                break;
        }
    }

    private void intiViewState(){
        // Only timeType "0" hides the time section; any other value shows it.
        if (timeType.equals("0")){
            //timeType 为 0 时不显示开始结束时间
            authAddLimitTime.setVisibility(View.GONE);
        }else {
            authAddLimitTime.setVisibility(View.VISIBLE);
        }
    }

    //默认开始结束时间
    Date endDate,startDate;
    /**
     * The end defaults to the same moment one year after now. On a leap day, the lenient Calendar
     * moves that end date to the first of March.
     */
    private void intiTimePicker(){
        startDate = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
        endDate = calendar.getTime();
        authAddLimitTimeStartTv.setText(TimeUtils.getSelTimes(startDate));
        authAddLimitTimeEndTv.setText(TimeUtils.getSelTimes(endDate));

        //时间选择器
        pvTime =  new TimePickerBuilder(context, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                if (mIsSelStartTime){
                    startDate = date;
                    authAddLimitTimeStartTv.setText(TimeUtils.getSelTimes(date));
                }else {
                    endDate = date;
                    authAddLimitTimeEndTv.setText(TimeUtils.getSelTimes(date));
                }
            }
        })
                .isCyclic(true)
                .setType(new boolean[]{true, true, true, true, false, false})
                .isDialog(true)
                .build();
        // In dialog mode, the picker content is stretched to full width, anchored at the bottom,
        // and given the slide animation.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
            }
        }
    }

    /**
     * Set by showTimePick just before the picker opens, and read by the selection callback.
     */
    boolean mIsSelStartTime;
 /**
  * Preselects the chosen field's current date, so reopening a row shows the last value picked.
  */
 void showTimePick(boolean isSelStartTime){
        this.mIsSelStartTime = isSelStartTime;
     Calendar endCal = Calendar.getInstance();
        if (mIsSelStartTime){
            endCal.setTime(startDate);
            pvTime.setDate(endCal);
        }else {
            endCal.setTime(endDate);
            pvTime.setDate(endCal);
        }
        pvTime.show();
    }

    //提交授权请求，成功后跳转到授权详情
    public void addAuht(){
        final String maccount = authAddAccount.getText().toString().trim();
        final String nick = authAddNick.getText().toString().trim();
        String masttype = userType;

        String dsharetype = timeType;

        if(TextUtils.isEmpty(maccount)){
            ToastUtil.showToast(context,getString(R.string.phone_empty));
            return;
        }


        //开始时间和结束时间校验
        String s_time = authAddLimitTimeStartTv.getText().toString();
        String e_time = authAddLimitTimeEndTv.getText().toString();

        if (dsharetype.equals("1") && getString(R.string.select_s_time).equals(s_time)){
            ToastUtil.showToast(context,getString(R.string.select_s_time));
            return;
        }
        if (dsharetype.equals("1") && getString(R.string.select_e_time).equals(e_time)){
            ToastUtil.showToast(context,getString(R.string.select_e_time));
            return;
        }

        // The comparison is strict, so equal start and end times pass the check.
        if (startDate.after(endDate)){
            ToastUtil.showToast(context,getString(R.string.e_big_s));
            return;
        }

        // The request uses the TimeUtils.getAuthTimes format, which is separate from the display
        // format shown in the labels.
        String dstarttime = TimeUtils.getAuthTimes(startDate);
        String dendtime = TimeUtils.getAuthTimes(endDate);

        // Both callbacks stop this loading indicator first, even when the fragment has since been
        // detached.
        context.showLoading(getString(R.string.loading));

        // If token or member are missing from preferences, empty strings are used and sent as they
        // are.
        String token = SharePrefUtil.getString("token","");
        String mid = SharePrefUtil.getString("member","");

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("did", lockBean.getDid());

        params.put("maccount", maccount);
        params.put("mrename", nick);
        params.put("mdrole", masttype);

        params.put("dsharetype", dsharetype);
        params.put("dstarttime", dstarttime);
        params.put("dendtime", dendtime);

        // All five function flags are always sent as "0".
        params.put("temppassfunction", "0");
        params.put("fingerfunction", "0");
        params.put("passfunction", "0");
        params.put("cardfunction", "0");
        params.put("adminuserfunction", "0");

        JSONObject json = new JSONObject(params);

        Logger.d("addAuht===="+json.toString());

        // The token is appended directly to the URL; the log line below replaces it with
        // asterisks.
        String url = P01Url.addAuth+token+"&mid="+mid;

        Logger.d("addAuht url===="+P01Url.addAuth+"***&mid="+mid);

        OkGo.<String>post(url)
                .upJson(json.toString())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        context.stopLoading();
                        Logger.d("addAuht back===="+response.body());

                        // After a detach, getString and startActivity would fail, so handling ends
                        // here.
                        if (!isAdded()){
                            return;
                        }
                        P01AuthDetail addAuthBean = GsonUtils.fromJson(response.body(), P01AuthDetail.class);
                        // Only an isSuccess value of 1 counts as success; any other value shows
                        // the failure toast.
                        if (addAuthBean.getIsSuccess() == 1){
                            //添加授权成功
                            //跳转到授权详情
                            P01AuthDetailBean dataBean = addAuthBean.getData();
                            // Before the detail bean is passed on, it is filled with the stored
                            // phone and the account that was entered.
                            dataBean.setDparentphone(SharePrefUtil.getString("phone",""));
                            dataBean.setMphone(maccount);

                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("lock",lockBean);
                            bundle.putSerializable("authDetail",dataBean);
                            intent.putExtras(bundle);

                            intent.setClass(context, P02AuthDetailActivity.class);
                            startActivity(intent);

                            // Finishing the host closes the form, so going back from the detail
                            // screen does not return to it.
                            context.finish();
                        }else {
                            ToastUtil.showToast(context,getString(R.string.add_auth_fail));
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        context.stopLoading();
                        if (!isAdded()){
                            return;
                        }
                        // No toast is shown while the activity is finishing.
                        if (!context.isFinishing()){
                            ToastUtil.showToast(context,getString(R.string.request_fail));
                        }

                    }
                });
    }
}
