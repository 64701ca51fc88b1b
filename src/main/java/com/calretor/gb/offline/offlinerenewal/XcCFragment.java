/*
 * Fragment screen that asks the server for a temporary lock password and lets the user pass it on,
 * either through Util.shareText or through SendSMSActivity. onCreateView inflates the layout,
 * finds the views and registers this fragment as their click listener, and onClick then dispatches
 * on the view id. Generating a password calls apiDeviceTempKey, which posts the lock id from the
 * static OfflineLockRuzhuPswActivity.did with type 25 and, on success, writes the returned data
 * into edt_add_psw2. Both send actions read that edit box back and build the text with
 * getSendData, which reads the static OfflineLockRuzhuPswActivity.lockBean, so both statics must
 * be set before the user acts.
 */
package com.calretor.gb.offline.offlinerenewal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calretor.application.MyApplication;
import com.calretor.bean.Responses;
import com.calretor.gb.R;
import com.calretor.gb.offline.OfflineLockRuzhuPswActivity;
import com.calretor.gb.other.SendSMSActivity;
import com.calretor.url.P01Url;
import com.calretor.util.SharePrefUtil;
import com.calretor.util.ToastUtil;
import com.calretor.util.Util;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class XcCFragment extends Fragment implements View.OnClickListener {
    public static String TAG = XcCFragment.class.getSimpleName();

    private Context context;
    private RelativeLayout rel_send_weChat, rel_send_msg;
    private Button btn_create_psw;
    private EditText edt_add_psw2;
    private byte id_Clear = 0;
    private long tickLast_Clear = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity is kept as the context for toasts and for the SMS intent, and it is
        // only assigned once the view is being created.
        context = getActivity();
        // Inflated with a null root, so the fragment manager attaches the view to the container
        // afterwards, and the root element's layout parameters are not resolved against the
        // container.
        View mView = inflater.inflate(R.layout.fragment_dc, null);
        // initView must run before initData, because initData registers listeners on the fields
        // that initView fills.
        initView(mView);
        initData();
        return mView;
    }

    private void initData() {
        rel_send_weChat.setOnClickListener(this);
        rel_send_msg.setOnClickListener(this);
        btn_create_psw.setOnClickListener(this);
    }

    private void initView(View mView) {
        rel_send_weChat = (RelativeLayout) mView.findViewById(R.id.rel_send_weChat);
        rel_send_msg = (RelativeLayout) mView.findViewById(R.id.rel_send_msg);
        btn_create_psw = (Button) mView.findViewById(R.id.btn_create_psw);
        edt_add_psw2 = (EditText) mView.findViewById(R.id.edt_add_psw2);
    }

    @Override
    public void onClick(View v) {
        // Only the three views registered in initData send clicks here; any other id falls to
        // default and does nothing.
        switch (v.getId()) {
            case R.id.rel_send_weChat:
                // The text sent is whatever the edit box holds, whether the server wrote it there
                // or the user typed it.
                String psw = edt_add_psw2.getText().toString();
                if (!"".equals(psw) && psw != null) {
                    Util.shareText(getSendData(psw), 0);
                } else {
                    ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                }
                break;
            case R.id.rel_send_msg:
                String psw2 = edt_add_psw2.getText().toString();
                // Only the empty string is tested here; when it is empty the user gets the same
                // toast as in the share branch.
                if("".equals(psw2)){
                    ToastUtil.showToast(context, getString(R.string.send_psw_empty));
                }else{
                    Intent intent = new Intent(context, SendSMSActivity.class);
                    // SendSMSActivity receives the whole composed message under the extra key msg.
                    intent.putExtra("msg", getSendData(psw2));
                    startActivity(intent);
                }


                break;
            case R.id.btn_create_psw:
                // No input is read before this request; it carries only the lock id and type.
                apiDeviceTempKey();

                break;

            default:
                break;

        }
    }

    /**
     * Joins the lock name, a newline, unline_day_tips6, the password, unline_day_tips2 and
     * unline_day_tips7. For example, lock name A and password 1234 give A, newline, tips6 text,
     * 1234, tips2 text, tips7 text.
     */
    String getSendData(String psw) {
        String end = OfflineLockRuzhuPswActivity.lockBean.getDname() + "\n" + getString(R.string.unline_day_tips6)
                + psw + getString(R.string.unline_day_tips2)
                + getString(R.string.unline_day_tips7);

        return end;

    }


    /**
     * Member id and token come from shared preferences, both defaulting to an empty string. The
     * JSON body is built from a map holding did and type.
     */
    private void apiDeviceTempKey() {
        String mid = SharePrefUtil.getString("member", "");
        String token = SharePrefUtil.getString("token", "");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("did", OfflineLockRuzhuPswActivity.did);
        params.put("type", 25);
        JSONObject jsonObject = new JSONObject(params);
        Logger.d("=====" + jsonObject.toString());

        // token masked so it does not end up in the log
        String s1 = P01Url.apiDeviceTempKey + "***" + "&mid=" + mid;
        Logger.d("=====s1:" + s1);

        // The request goes to apiDeviceTempKeys with the token and mid appended as query text.
        // Volley delivers the callbacks on the main thread, so they can update views directly.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                P01Url.apiDeviceTempKeys + token + "&mid=" + mid, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d("=====修改:" + response.toString());
                        // Once !isAdded() reports true, the views are left alone. The response
                        // is still logged above this check.
                        if (!isAdded()) {
                            return;
                        }
                        Gson gson = new Gson();
                        // The response object is turned back into a string and parsed by Gson into
                        // Responses.
                        Responses responses = gson.fromJson(response.toString(),
                                Responses.class);
                        // Only an isSuccess of exactly 1 counts as success; every other value goes
                        // to the error branch.
                        if (responses.getIsSuccess() == 1) {
                            // The data field is shown through toString and replaces any earlier
                            // text, so the next share or SMS sends this value.
                            edt_add_psw2.setText(responses.getData().toString());
                            ToastUtil.showToast(context, getString(R.string.create_psw_success));

                        } else {
                            String error = responses.getErrorCode().toString();
                            // The error code is handed to Util.getError as a string.
                            Util.getError(error);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // getString needs an attached fragment, so the failure toast is skipped once the
                // fragment is gone.
                if (!isAdded()) {
                    return;
                }
                ToastUtil.showToast(context, getString(R.string.request_fail));
            }
        });
        // The request is added to the application-wide queue, which runs it asynchronously; this
        // method returns before any response arrives.
        MyApplication.getInstance().addToRequestQueue(request);

    }


}
