package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Umeng push SDK's registrar, which can't be had here: the device's registration id
 * is made once per install and kept in the push preferences.
 */
public class UmengRegistrar {

	public static synchronized String getRegistrationId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
		String id = sp.getString("registration_id", "");
		// Made here on the first call; the Umeng SDK returns an empty string until the device has
		// registered.
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("registration_id", id).commit();
		}
		return id;
	}
}
