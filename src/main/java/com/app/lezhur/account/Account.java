/*
 * Holds one user's login name, token, password, cached chat token and profile detail. Name,
 * password and chat token are stored as one JSON string under a single key in a private
 * SharedPreferences file; the constructor loads it, and setters change memory only, so callers
 * must call save to persist. Login and registration go through a static AccountCallback that must
 * be set before login or register runs, while the chat token comes from cache or from LzStore.
 */
package com.app.lezhur.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.app.lezhur.domain.web.LzStore;

import org.json.JSONObject;

public class Account {

	/**
	 * Name of the SharedPreferences file that init and save both use.
	 */
	private static String ACCOUNT_INFO_FILE = "account";

	private String mLoginName = "";
	/**
	 * save never writes the token, so after a restart it is empty and isEmpty reports true until a
	 * login sets it again.
	 */
	private String mLoginToken = "";
	private String mLoginPwd = "";
	private String mRongCloudToken = "";
	private AccountDetail mDetail = null;

	private Context mContext;
	/**
	 * Shared by all Account instances; login and register call it directly, so setAccountCallback
	 * must run first.
	 */
	private static AccountCallback mAccountCallback = null;

	public Account(Context context) {
		this.mContext = context;
		init();
	}

	public String getLoginName() {
		return mLoginName;
	}

	public String getLoginToken() {
		return mLoginToken;
	}

	public String getLoginPwd() {
		return mLoginPwd;
	}

	/**
	 * Clears every field and saves at once, so the stored JSON then holds empty strings.
	 */
	public void reset() {
		mLoginName = "";
		mLoginToken = "";
		mLoginPwd = "";
		mRongCloudToken = "";
		mDetail = null;
		save();
	}

	public AccountDetail getAccountDetail() {
		return mDetail;
	}
	
	public void setLoginName(String loginName) {
		this.mLoginName = loginName;
	}
	
	public void setLoginPwd(String loginPwd) {
		this.mLoginPwd = loginPwd;
	}
	
	public void setLoginToken(String loginToken) {
		this.mLoginToken = loginToken;
	}

	public void setDetail(AccountDetail detail) {
		this.mDetail = detail;
	}

	public void resetRongCloudToken() {
		mRongCloudToken = "";
	}

	/**
	 * Lookup order: unless refresh is true, a non-empty token in the detail wins, then the cached
	 * mRongCloudToken; otherwise LzStore fetches one. Example: refresh false, detail null, cache
	 * empty leads to a fetch. On a cache hit the listener is called before this method returns.
	 */
	public void getRongCloudToken(boolean refresh, final RongCloudTokenListener listener) {
		if (!refresh && mDetail != null && !TextUtils.isEmpty(mDetail.getRongCloudToken())) {
			listener.onGetRongCloudTokenOk(mDetail.getRongCloudToken());
		} else if (!refresh && !TextUtils.isEmpty(mRongCloudToken)) {
			listener.onGetRongCloudTokenOk(mRongCloudToken);
		} else {
			LzStore.get().fetchRongCloudToken(this, new LzStore.FetchRongCloudTokenHandler() {
				@Override
				public void onFetchRongCloudTokenOk(String rongCloudToken) {
					// The token is cached before the listener runs and saved afterwards, so init
					// restores it after a restart.
					mRongCloudToken = rongCloudToken;
					listener.onGetRongCloudTokenOk(rongCloudToken);
					save();
				}

				@Override
				public void onFetchRongCloudTokenError(String reason) {
					listener.onGetRongCloudTokenError(reason);
				}
			});
		}
	}

	/**
	 * An account counts as present only when it has both a name and a token.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(getLoginName()) || TextUtils.isEmpty(getLoginToken());
	}

	public void register(LoginListener listener) {
		assert (listener != null);
		mAccountCallback.register(this, listener);
	}

	public void login(LoginListener listener) {
		assert (listener != null);
		mAccountCallback.relogin(this, listener);
	}

	public void logoff(LogoffListener listener) {
		LzStore.get().accountLogoOff(this, listener);
	}

	public static AccountCallback getAccountCallback() {
		return mAccountCallback;
	}

	public static void setAccountCallback(AccountCallback accountCallback) {
		mAccountCallback = accountCallback;
	}

	private void init() {
		SharedPreferences sp = mContext.getSharedPreferences(ACCOUNT_INFO_FILE, Context.MODE_PRIVATE);
		try {
			// On first run the stored string is empty, so the JSONObject constructor throws and
			// every field keeps its empty default.
			JSONObject accountInfo = new JSONObject(sp.getString("account", ""));
			mLoginName = accountInfo.optString("login_name", "");
			mLoginPwd = accountInfo.optString("mLogin_Pwd", "");
			mRongCloudToken = accountInfo.optString("rongcloud_token", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void save() {
		try {
			JSONObject accountInfo = new JSONObject();
			accountInfo.put("login_name", mLoginName);
			accountInfo.put("mLogin_Pwd", mLoginPwd);
			accountInfo.put("rongcloud_token", mRongCloudToken);
			SharedPreferences sp = mContext.getSharedPreferences(ACCOUNT_INFO_FILE, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			// Clearing the editor first leaves the single account key as the only entry in the
			// file.
			editor.clear();
			editor.putString("account", accountInfo.toString());
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public interface LoginListener {
		void onLoginOk(Account account);
		void onLoginError(Account account, String reason);
	}

	public interface LogoffListener {
		void onLogoffOk(Account account);
		void onLogoffError(Account account, String reason);
	}

	public interface RongCloudTokenListener {
		void onGetRongCloudTokenOk(String token);
		void onGetRongCloudTokenError(String reason);
	}

	public interface AccountRegisterListener {
		void onAccountRegisterOk(String loginName, String loginPwd, String loginToken, AccountDetail detail);
		void onAccountRegisterError(String reason);
	}
}
