/*
 * Answers at once with RESULT_OK and pay_result "fail", "cancel" or "success" (the last only after
 * setPaidForTests(true)); no payment is shown.
 */
package com.app.ilezhur.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Stand-in for the Ping++ payment screen (billing), which can't be had here. It reads the charge the
 * app hands it and answers at once, as Ping++ does, with RESULT_OK and pay_result / error_msg /
 * extra_msg: "fail" for a charge it can't read, else "cancel" (unpaid). Only a test's own call to
 * setPaidForTests(true) makes it answer "success".
 */
public class WXPayEntryActivity extends Activity {

	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	private static boolean mPaid = false;

	/** Tests only: whether the payments from now on are paid. */
	public static void setPaidForTests(boolean paid) {
		mPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String result;
		String errorMsg = "";
		String extraMsg = "";
		try {
			JSONObject charge = new JSONObject(getIntent().getStringExtra(EXTRA_CHARGE));
			extraMsg = charge.optString("id", "");
			if (mPaid) {
				result = "success";
			} else {
				result = "cancel";
				errorMsg = "user_cancelled";
			}
		} catch (Exception e) {
			result = "fail";
			errorMsg = "invalid_charge";
		}
		Intent data = new Intent();
		data.putExtra("pay_result", result);
		data.putExtra("error_msg", errorMsg);
		data.putExtra("extra_msg", extraMsg);
		setResult(RESULT_OK, data);
		finish();
	}
}
