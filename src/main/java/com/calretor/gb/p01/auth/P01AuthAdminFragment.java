/*
 * Collects the fields for granting another account access to a lock and posts them to the server.
 * newInstance stores the lock and two type strings as arguments, and onCreate reads them back.
 * onCreateView binds the views and then runs intiViewState, intiSwitch and intiTimePicker, which
 * fill countHashMap and the start and end dates that the click handlers read. Each click toggles a
 * feature, steps its count or opens the date picker, and updateView redraws that feature from
 * countHashMap. addAuht checks the form, builds a JSON body from the counts and dates, and on
 * success opens P01AuthDetailActivity and finishes the host.
 */
package com.calretor.gb.p01.auth;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.calretor.bean.NetDeviceBean;
import com.calretor.bean.P01AuthDetail;
import com.calretor.bean.P01AuthDetailBean;
import com.calretor.gb.BaseActivity;
import com.calretor.gb.R;
import com.calretor.gb.p01.P01AuthDetailActivity;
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

public class P01AuthAdminFragment extends Fragment {
  public static String TAG = "P01AuthAdminForeverFragment";
  Unbinder unbinder;
  /**
   * Host activity, cast in onCreateView; used for toasts, the loading indicator and finishing
   * after a successful add.
   */
  private BaseActivity context;



  @BindView(R.id.auth_add_user_switch) ImageView authAddUserSwitch;
  @BindView(R.id.auth_add_user_switch_ll) LinearLayout authAddUserSwitchLl;
  @BindView(R.id.auth_add_user_switch_line) View authAddUserSwitchLine;
  @BindView(R.id.auth_add_send_pwd_switch) ImageView authAddSendPwdSwitch;
  @BindView(R.id.auth_add_finger_switch) ImageView authAddFingerSwitch;
  @BindView(R.id.auth_add_pwd_switch) ImageView authAddPwdSwitch;
  @BindView(R.id.auth_add_card_switch) ImageView authAddCardSwitch;
  @BindView(R.id.auth_add_pwd_ll) LinearLayout authAddPwdLl;
  @BindView(R.id.auth_add_card_ll) LinearLayout authAddCardLl;
  @BindView(R.id.auth_add_finger_count_tv) TextView authAddFingerCountTv;
  @BindView(R.id.auth_add_pwd_count) TextView authAddPwdCount;
  @BindView(R.id.auth_add_card_count) TextView authAddCardCount;
  @BindView(R.id.auth_add_pwd_jian) TextView authAddPwdJian;
  @BindView(R.id.auth_add_pwd_add) TextView authAddPwdAdd;
  @BindView(R.id.auth_add_card_jian) TextView authAddCardJian;
  @BindView(R.id.auth_add_card_add) TextView authAddCardAdd;
  @BindView(R.id.auth_add_limit_time_start_tv) TextView authAddLimitTimeStartTv;
  @BindView(R.id.auth_add_limit_time_end_tv) TextView authAddLimitTimeEndTv;
  @BindView(R.id.auth_add_finger_ll) LinearLayout authAddFingerLl;
  @BindView(R.id.auth_add_finger_jian) TextView authAddFingerJian;
  @BindView(R.id.auth_add_finger_add) TextView authAddFingerAdd;
  @BindView(R.id.auth_add_limit_time_end_ll) LinearLayout authAddLimitTimeEndLl;
  @BindView(R.id.auth_add_limit_time_start_ll) LinearLayout authAddLimitTimeStartLl;
  @BindView(R.id.auth_add_limit_time) LinearLayout authAddLimitTime;
  @BindView(R.id.auth_add_commit) Button authAddCommit;
  /**
   * Lock passed in through newInstance; its did is sent with the request and the bean is forwarded
   * to the detail screen.
   */
  private NetDeviceBean.DataBean lockBean;
  @BindView(R.id.auth_add_account) EditText authAddAccount;
  @BindView(R.id.auth_add_nick) EditText authAddNick;
  /**
   * One picker serves both dates; mIsSelStartTime tells its callback which date to replace.
   */
  private TimePickerView pvTime;
  /**
   * Keys of countHashMap and oldHashMap; each key is one feature switch, and a count of 0 means
   * that feature is off.
   */
  private static final String TEMP_PWD = "TEMP_PWD";
  private static final String FINGER = "FINGER";
  private static final String PWD = "PWD";
  private static final String CARD = "CARD";
  private static final String USER_DEL = "USER_DEL";

  /**
   * Current count per key; a value above 0 means the feature is on, and the value is sent as-is in
   * addAuht.
   */
  HashMap<String, Integer> countHashMap = new HashMap<>();
  /**
   * Last positive count per key, saved when its switch is turned off so that turning it back on
   * restores the same count.
   */
  HashMap<String, Integer> oldHashMap = new HashMap<>();
  public P01AuthAdminFragment() {
  }

  /**
   * Sent as mdrole and dsharetype; timeType "0" hides the time section and "1" makes addAuht check
   * both date labels.
   */
  String userType = "";
  String timeType = "";

  /**
   * @return A new instance of fragment P01AuthAdminFragment.
   */
  public static P01AuthAdminFragment newInstance(NetDeviceBean.DataBean lockBean,String userType,String timeType) {
    // Packs the lock and both type strings into the arguments bundle, so a fragment recreated by
    // the framework gets the same values back in onCreate.
    P01AuthAdminFragment fragment = new P01AuthAdminFragment();
    Bundle args = new Bundle();
    args.putSerializable("lock", lockBean);
    args.putString("userType", userType);
    args.putString("timeType", timeType);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Without arguments, lockBean stays null and both type strings stay empty.
    if (getArguments() != null) {
      lockBean = (NetDeviceBean.DataBean) getArguments().getSerializable("lock");
      userType = getArguments().getString("userType");
      timeType = getArguments().getString("timeType");
    }
  }

  /**
   * The host must be a BaseActivity, because the cast throws otherwise.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    context = (BaseActivity) getActivity();
    View inflate = inflater.inflate(R.layout.fragment_p01_admin, null);
    // Views must be bound before the init calls touch them, and intiTimePicker sets startDate and
    // endDate, which showTimePick and addAuht read later.
    unbinder = ButterKnife.bind(this,inflate);
    intiViewState();
    intiSwitch();
    intiTimePicker();
    return inflate;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the ButterKnife bindings made in onCreateView.
    unbinder.unbind();
  }
  /**
   * Chosen validity window; set to defaults in intiTimePicker and replaced by the picker callback.
   */
  Date startDate;
  Date endDate;
  boolean mIsSelStartTime ;
  /**
   * Routes every bound click: switches go through setSwitch, the jian and add buttons step a count
   * by -1 or +1, the two time rows open the picker for the start or the end, and commit runs
   * addAuht.
   */
  @OnClick({R.id.auth_add_user_switch, R.id.auth_add_send_pwd_switch, R.id.auth_add_finger_switch,
      R.id.auth_add_pwd_switch, R.id.auth_add_card_switch, R.id.auth_add_pwd_jian,
      R.id.auth_add_pwd_add, R.id.auth_add_card_jian, R.id.auth_add_card_add,
      R.id.auth_add_limit_time_start_ll, R.id.auth_add_limit_time_end_ll, R.id.auth_add_finger_jian,
      R.id.auth_add_finger_add,R.id.auth_add_commit,R.id.rel_back})
  public void onViewClicked(View view) {
    switch (view.getId()) {
      case R.id.rel_back:
        getActivity().finish();
        break;
      case R.id.auth_add_user_switch:
        setSwitch(USER_DEL);
        break;
      case R.id.auth_add_send_pwd_switch:
        setSwitch(TEMP_PWD);
        break;
      case R.id.auth_add_finger_switch:
        setSwitch(FINGER);
        break;
      case R.id.auth_add_pwd_switch:
        setSwitch(PWD);
        break;
      case R.id.auth_add_card_switch:
        setSwitch(CARD);
        break;
      case R.id.auth_add_finger_jian:
        setAddCount(FINGER,-1);
        break;
      case R.id.auth_add_finger_add:
        setAddCount(FINGER,1);
        break;
      case R.id.auth_add_pwd_jian:
        setAddCount(PWD,-1);
        break;
      case R.id.auth_add_pwd_add:
        setAddCount(PWD,1);
        break;
      case R.id.auth_add_card_jian:
        setAddCount(CARD,-1);
        break;
      case R.id.auth_add_card_add:
        setAddCount(CARD,1);
        break;
      case R.id.auth_add_limit_time_start_ll:
        showTimePick(true);
        break;
      case R.id.auth_add_limit_time_end_ll:
        showTimePick(false);
        break;
      case R.id.auth_add_commit:
        addAuht();
        break;
    }
  }


  private void intiViewState() {
    // Only "0" hides the time section; any other value shows it.
    if (timeType.equals("0")) {
      authAddLimitTime.setVisibility(View.GONE);
    } else {
      authAddLimitTime.setVisibility(View.VISIBLE);
    }
  }

  private void intiSwitch() {
    // Every feature starts on with count 1, so setSwitch finds every key and the first toggle of
    // any feature turns it off.
    countHashMap.put(TEMP_PWD,1);
    countHashMap.put(FINGER,1);
    countHashMap.put(PWD,1);
    countHashMap.put(CARD,1);
    countHashMap.put(USER_DEL,1);
    authAddFingerCountTv.setText(""+countHashMap.get(FINGER));
    authAddPwdCount.setText(""+countHashMap.get(PWD));
    authAddCardCount.setText(""+countHashMap.get(CARD));
    // TEMP_PWD and USER_DEL are not redrawn here, so their switch icons keep the layout's image
    // until they are first toggled.
    updateView(FINGER);
    updateView(PWD);
    updateView(CARD);
  }
  void setSwitch(String type) {
    // Example: FINGER at 3 is toggled off, which stores 3 in oldHashMap and sets the count to 0;
    // toggled again, it goes back to 3. A key with no saved count comes back as 1.
    if (countHashMap.containsKey(type)){
      if (countHashMap.get(type)>0){
        oldHashMap.put(type,countHashMap.get(type));
        countHashMap.put(type,0);
      }else {
        if ( oldHashMap.get(type) != null) {
          countHashMap.put(type, oldHashMap.get(type));
        }else {
          countHashMap.put(type,1);
        }
      }
      updateView(type);

    }
  }

  void setAddCount(String type,int add){
      // No range check is made here; the counts stay between 1 and 30 because updateView disables
      // the jian button at 1 and the add button at 30.
      countHashMap.put(type,countHashMap.get(type)+add);
      updateView(type);

  }

  /**
   * Picks the switch icon and, for FINGER, PWD and CARD, also the count row and its two buttons,
   * then redraws them from countHashMap. TEMP_PWD and USER_DEL have only a switch, so the null
   * checks skip the other views.
   */
  void updateView(String type){
    ImageView switchView = null;
    TextView countTv = null;
    TextView jianTv = null;
    TextView addTv = null;
    LinearLayout ll = null;
    if (type.equals(TEMP_PWD)) {
      switchView = authAddSendPwdSwitch;

    }
    if (type.equals(FINGER)) {
      switchView = authAddFingerSwitch;
      ll = authAddFingerLl;
      countTv = authAddFingerCountTv;
      jianTv = authAddFingerJian;
      addTv = authAddFingerAdd;
    }
    if (type.equals(PWD)) {
      switchView = authAddPwdSwitch;
      ll = authAddPwdLl;
      countTv = authAddPwdCount;
      jianTv = authAddPwdJian;
      addTv = authAddPwdAdd;
    }
    if (type.equals(CARD)) {
      switchView = authAddCardSwitch;
      ll = authAddCardLl;
      countTv = authAddCardCount;
      jianTv = authAddCardJian;
      addTv = authAddCardAdd;
    }
    if (type.equals(USER_DEL)) {
      switchView = authAddUserSwitch;
    }
    int count = countHashMap.get(type);
    if (count > 0) {
      switchView.setImageResource(R.mipmap.switch_open);
      if (countTv != null) {
        countTv.setText("" + count);
      }
      if (ll!= null){
        ll.setVisibility(View.VISIBLE);
      }
      // At 1 only jian is disabled and at 30 only add; counts in between enable both. Example: 29
      // plus one gives 30 and disables add, and minus one then gives 29 and enables both again.
      if (count == 1) {
        if (jianTv != null) {
          jianTv.setEnabled(false);
        }
      } else if (count == 30) {
        if (addTv != null) {
          addTv.setEnabled(false);
        }
      } else {
        if (jianTv != null) {
          jianTv.setEnabled(true);
        }
        if (addTv != null) {
          addTv.setEnabled(true);
        }
      }
    } else {
      switchView.setImageResource(R.mipmap.switch_close);
      if (ll != null){
        // INVISIBLE rather than GONE keeps the hidden row's space, so the layout does not shift on
        // toggle.
        ll.setVisibility(View.INVISIBLE);
      }

    }
  }

  private void intiTimePicker() {

     // The defaults span from now to the same moment one year later, so the start-before-end check
     // in addAuht passes if the dates are left untouched.
     startDate = new Date();
     Calendar cal = Calendar.getInstance();
    cal.setTime(startDate);
    cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)+1);
     endDate = cal.getTime();

    authAddLimitTimeStartTv.setText(TimeUtils.getSelTimes(startDate));
    authAddLimitTimeEndTv.setText(TimeUtils.getSelTimes(endDate));

    // The callback writes into whichever date showTimePick last selected and shows it on its
    // label, formatted with TimeUtils.getSelTimes.
    pvTime = new TimePickerBuilder(context, new OnTimeSelectListener() {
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
    }).isCyclic(true)
        .setType(new boolean[]{true, true, true, true, false, false})
        .isDialog(true)
        .build();
    // Restyles the dialog to span the full width and slide in at the bottom; skipped when the
    // picker returns no dialog.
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

  void showTimePick(boolean isStart){
    // The flag must be set before show() so the callback knows which date to replace; the picker
    // opens on that date's current value.
    mIsSelStartTime = isStart;
    Calendar c = Calendar.getInstance();
    if (mIsSelStartTime) {
      c.setTime(startDate);
      pvTime.setDate(c);
    }else{
      c.setTime(endDate);
      pvTime.setDate(c);
    }
    pvTime.show();

  }

  /**
   * 添加权限
   */
  public void addAuht() {
    final String account;
    String userName;
    String phone;
    String userType;
    String timeType;

    // The account field is trimmed and must not be empty; it is sent as maccount and later set as
    // the new user's phone on the detail screen.
    phone = authAddAccount.getText().toString().trim();
    userName = authAddNick.getText().toString().trim();

    userType = this.userType;
    timeType = this.timeType;

    if (TextUtils.isEmpty(phone)) {
      ToastUtil.showToast(context, getString(R.string.phone_empty));
      return;
    }
    account = phone;


    String startDateStr = authAddLimitTimeStartTv.getText().toString();
    String endDateStr = authAddLimitTimeEndTv.getText().toString();
    // The labels are compared with the prompt strings select_s_time and select_e_time, and a match
    // stops the add with that prompt shown as the toast.
    if (timeType.equals("1")) {//有效期用户

      if (getString(R.string.select_s_time).equals(startDateStr)) {
        ToastUtil.showToast(context, getString(R.string.select_s_time));
        return;
      }

      if (getString(R.string.select_e_time).equals(endDateStr)) {
        ToastUtil.showToast(context, getString(R.string.select_e_time));
        return;
      }
    }
    // Runs for every timeType and compares the Date fields, not the label text; equal dates pass.
    if (this.startDate.after(this.endDate)){
      ToastUtil.showToast(context, getString(R.string.e_big_s));
      return;
    }
    // The request uses dates formatted by getAuthTimes rather than the getSelTimes format shown on
    // the labels.
    String timeStart = TimeUtils.getAuthTimes(this.startDate);
    String timeEnd = TimeUtils.getAuthTimes(this.endDate);

    // The loading indicator is stopped in both onSuccess and onError, before the isAdded check, so
    // it is cleared even if the fragment was detached in the meantime.
    context.showLoading(getString(R.string.loading));


    // Both values come from shared preferences and are empty if unset; the token goes into the URL
    // query and member is sent as mid.
    String token = SharePrefUtil.getString("token", "");
    String member = SharePrefUtil.getString("member", "");
    Map<String,Object> dataMap = new HashMap<>();
    dataMap.put("did", lockBean.getDid());//设备did
    dataMap.put("maccount", account);
    dataMap.put("mrename", userName);
    dataMap.put("mdrole", userType);
    dataMap.put("dsharetype", timeType);
    dataMap.put("dstarttime", timeStart);
    dataMap.put("dendtime", timeEnd);
    // Each feature is sent as its count, and as 0 when its switch is off; for example, FINGER
    // switched on at 3 sends fingerfunction 3.
    dataMap.put("temppassfunction", countHashMap.get(TEMP_PWD));
    dataMap.put("fingerfunction", countHashMap.get(FINGER));
    dataMap.put("passfunction", countHashMap.get(PWD));
    dataMap.put("cardfunction", countHashMap.get(CARD));
    dataMap.put("adminuserfunction", countHashMap.get(USER_DEL));
    final JSONObject jsonObject = new JSONObject(dataMap);
    Logger.d("addAuht====" + jsonObject.toString());
    String url = P01Url.addAuth+token+"&mid="+member;
    // the token is masked in the log
    Logger.d("addAuht url====" + P01Url.addAuth + "***&mid=" + member);
    // The callbacks run after the request returns, so by then the fragment may already have left
    // its activity, which the isAdded checks below handle.
    OkGo.<String>post(url).upJson(jsonObject.toString()).execute(new StringCallback() {
      @Override public void onSuccess(Response<String> response) {
        context.stopLoading();
        Logger.d("addAuht back====" + response.body());
        if (!isAdded()){
          return;
        }
        // An isSuccess of 1 counts as success; the returned detail gets the stored phone as parent
        // phone and the entered account as phone before it is passed on together with the lock.
        P01AuthDetail p01AuthDetail = GsonUtils.fromJson(response.body(), P01AuthDetail.class);
        if (p01AuthDetail.getIsSuccess() == 1) {
          P01AuthDetailBean data = p01AuthDetail.getData();
          data.setDparentphone(SharePrefUtil.getString("phone", ""));
          data.setMphone(account);
          Intent intent = new Intent();
          Bundle bundle = new Bundle();
          bundle.putSerializable("lock", lockBean);
          bundle.putSerializable("authDetail", data);
          intent.putExtras(bundle);
          intent.setClass(context, P01AuthDetailActivity.class);
          startActivity(intent);
          // The host is finished, so going back from the detail screen does not return to this
          // form.
          context.finish();
        } else {
          ToastUtil.showToast(context, getString(R.string.add_auth_fail));
        }
      }

      @Override public void onError(Response<String> response) {
        context.stopLoading();
        if (!isAdded()){
          return;
        }
        // The toast is skipped while the host is finishing.
        if (!context.isFinishing()){
          ToastUtil.showToast(context, getString(R.string.request_fail));
        }

      }
    });


  }
}
