/*
 * Turns server error-code strings into localized messages from the app's string resources, and
 * supplies a fixed network-failure message. Codes are matched as exact strings in one if-else
 * chain, so 100 and 0100 are different codes and leading zeros matter. Code 100 also has side
 * effects: it overwrites the stored token, calls exit on the application and starts the login
 * screen. Codes with no branch fall back to a generic unknown-error message, except the empty
 * string, which returns an empty message.
 */
package com.calretor.url;

import android.content.Intent;

import com.calretor.application.MyApplication;
import com.calretor.gb.R;
import com.calretor.gb.user.LoginActivity;
import com.calretor.util.SharePrefUtil;

/**
 * Only static methods; holds no state.
 */
public class ResponseError {
	/**
	 * 获取错误信息数据
	 * 
	 * @param errorCode 错误码
	 * @return 错误信息
	 */
	public static String getError(String errorCode) {
		// Stays empty only when errorCode is the empty string; every other input gets some
		// message.
		String errorMsg = "";
		// Calling getError with 100 logs the user out as a side effect, so it must not be used
		// just to look up the text for that code.
		if ("100".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.token_error);
			// The token is replaced with "1" rather than removed, so later requests that read
			// "token" from SharePrefUtil, such as those in P01ToBeAuthModle, send "1" until a new
			// login stores another value.
			SharePrefUtil.putString("token", "1");

			// exit runs before the login screen is started.
			MyApplication.getInstance().exit();

			Intent intent = new Intent(MyApplication.getInstance(),
					LoginActivity.class);
			// NEW_TASK is required because the start goes through the application context, not an
			// Activity; without it Android refuses to start the activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.getContext().startActivity(intent);
		}else if ("101".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.phone_errors);
		} else if ("102".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.code_sended);
		} else if ("103".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.send_msn_error);
		} else if ("104".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.error_no_right);
		} else if ("105".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.code_fail);
		} else if ("106".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.accounted);
		} else if ("107".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.account_no);
		} else if ("108".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.psw_error);
		} else if ("109".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.phone_no_account);
		} else if ("110".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.unkown);
		} else if ("111".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.file_upload_fail);
		} else if ("112".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.file_empty);
		} else if ("113".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.no_mac);
		} else if ("114".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.no_new_mac);
		} else if ("115".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.mac_no_device);
		} else if ("116".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.familyid_error);
		} else if ("117".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.no_account_family);
		} else if ("118".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.bind_error);
		} else if ("119".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.no_bind_msg);
		} else if ("120".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.phone_repeat);
		} else if ("121".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.no_contact);
		} else if ("122".equals(errorCode)) {
			// 122, 123 and 202 all map to the same device_binded text.
			errorMsg = MyApplication.getInstance().getString(R.string.device_binded);
		} else if ("123".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.device_binded);
		} else if ("150".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.send_email_fail);
		}else if ("201".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.cannot_control);
		} else if ("202".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.device_binded);
		}else if ("203".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.error_203);
		} else if ("204".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.error_204);
		} else if ("205".equals(errorCode)) {
			// 205 and 206 share the error_205 text.
			errorMsg = MyApplication.getInstance().getString(R.string.error_205);
		}else if ("206".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.error_205);
		}else if ("207".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.error_207);
		}else if ("210".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.error_210);
		} else if ("211".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.error_211);
		} else if ("212".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.error_212);
		} else if ("213".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.error_213);
		}else if ("0100".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.error_0100);
		} else if ("0101".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.error_0101);
		} else if ("0102".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.error_0102);
		} else if ("0103".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.error_0103);
		} else if ("0104".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.error_0104);
		}else if ("0201".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.error_0201);
		} else if ("0105".equals(errorCode)) {
			errorMsg = MyApplication.getInstance().getString(R.string.error_0105);
		} else {
			// A null code also lands here and, since "".equals(null) is false, gets the generic
			// message rather than an empty string.
			if(!"".equals(errorCode)){
				errorMsg = MyApplication.getInstance().getString(R.string.un_know_except);
			}
		}
		return errorMsg;
	}

	/**
	 * 获取网络错误信息
	 * @return 网络错误信息
	 */
	public static String getNetError(){
		// Returns the request-failure text regardless of cause; it takes no code and has no side
		// effects.
		return MyApplication.getInstance().getString(R.string.request_fail);
	}
}
