/*
 * Turns each server call into a StoreSession subclass. The public method picks an endpoint, read
 * or write mode and name/value params, and overrides parse, onOk and onError. start opens the
 * session on the store's own worker. There onSessionTry builds the URI and form, queries, fills a
 * WebQueryResult and parses the data. Afterwards onSessionSucceeded or onSessionFailed passes the
 * outcome to the handler. TextSession, DetailSession and LoginSession fix the common parse rules.
 * Every session reads this singleton and HttpClientManager's, so both startups must come before
 * any call.
 */
package com.app.lezhur.domain.web;

import android.text.TextUtils;

import com.app.core.app.ManagedApp;
import com.app.core.network.HttpClientManager;
import com.app.core.webservices.WebQueryResult;
import com.app.core.webservices.WebService;
import com.app.core.webservices.WebSession;
import com.app.ilezhur.R;
import com.app.lezhur.LeZhurApp;
import com.app.lezhur.account.Account;
import com.app.lezhur.account.AccountDetail;
import com.app.lezhur.constitem.ConstItem;
import com.app.lezhur.constitem.MzCity;
import com.app.lezhur.constitem.MzType;
import com.app.lezhur.domain.AuthenticatedInfo;
import com.app.lezhur.domain.Blog;
import com.app.lezhur.domain.Dresser;
import com.app.lezhur.domain.RemotePic;
import com.app.ui.sys.MainThread;

import java.io.File;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's calls to its server. Each runs a WebSession against LzServerUriConfig's base URI and
 * answers its handler on the main thread. Every answer reads
 * {"status":0,"msg":"","page_size":10,"has_more":false,"data":...}; a status other than
 * WebService.STATUS_OK, or a failed request, goes to the handler's error method.
 */
public class LzStore {

	/**
	 * Set once by startup. StoreSession's constructor reads it, so a call made before startup
	 * fails with a NullPointerException.
	 */
	private static LzStore mSingleton = null;

	public static LzStore get() {
		return mSingleton;
	}

	/**
	 * Runs before the http client exists, so it only makes the store; sessions are made per call.
	 */
	public static void startup(LeZhurApp app) {
		mSingleton = new LzStore();
	}

	/**
	 * The store's sessions run one after another on a worker made with the store, so nothing queued
	 * on WebSession's shared worker (or left there by an earlier app instance) holds them up. The
	 * worker is a daemon, so it does not outlive the app.
	 */
	private final ScheduledExecutorService mSessionExecutor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
		// Having one thread means a slow call holds up every later call of the store.
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "LzStore");
			thread.setDaemon(true);
			return thread;
		}
	});

	private LzStore() {
	}

	public void accountLogin(final Account account, final Account.LoginListener listener) {
		// Token and user come back together. parse stores the token in mToken on the worker, and
		// onOk reads it afterwards.
		new LoginSession(LzServerUriConfig.AccountLogin, account.getLoginName(), account.getLoginPwd()) {
			@Override
			protected void onOk(WebQueryResult<AccountDetail> result) {
				// The account takes the token and detail and is saved before the listener hears,
				// so the listener always sees a saved account.
				account.setLoginToken(mToken);
				account.setDetail(result.mValue);
				account.save();
				listener.onLoginOk(account);
			}

			@Override
			protected void onError(String reason) {
				listener.onLoginError(account, reason);
			}
		}.start();
	}

	public void AccountRegister(final String loginName, final String loginPwd, final Account.AccountRegisterListener listener) {
		// Unlike login, nothing is stored here; the listener gets the credentials, token and
		// detail to act on.
		new LoginSession(LzServerUriConfig.AccountRegister, loginName, loginPwd) {
			@Override
			protected void onOk(WebQueryResult<AccountDetail> result) {
				listener.onAccountRegisterOk(loginName, loginPwd, mToken, result.mValue);
			}

			@Override
			protected void onError(String reason) {
				listener.onAccountRegisterError(reason);
			}
		}.start();
	}

	public void restAccountInfo(final Account account, String key, String value, final Account.LoginListener listener) {
		// Sends one changed field as key and value; the server answers with the whole detail,
		// which replaces the account's.
		new DetailSession(LzServerUriConfig.AccountResetUserInfo, "token", account.getLoginToken(), "key", key, "value", value) {
			@Override
			protected void onOk(WebQueryResult<AccountDetail> result) {
				account.setDetail(result.mValue);
				// Reuses the login listener, so to it a successful update looks like a fresh
				// login.
				listener.onLoginOk(account);
			}

			@Override
			protected void onError(String reason) {
				listener.onLoginError(account, reason);
			}
		}.start();
	}

	public void SetAccountPortrait(final Account account, String picKey, final SetPortraitHandler handler) {
		new DetailSession(LzServerUriConfig.AccountSetPortrait, "token", account.getLoginToken(), "key", picKey) {
			@Override
			protected void onOk(WebQueryResult<AccountDetail> result) {
				account.setDetail(result.mValue);
				// The detail is stored on the account before the handler gets it; it is passed
				// where a Dresser is expected, so AccountDetail must be one.
				handler.onSetPortraitOk(result.mValue);
			}

			@Override
			protected void onError(String reason) {
				handler.onSetPortraitError(reason);
			}
		}.start();
	}

	/**
	 * The server keeps no sign-in to end: the account forgets its token and login.
	 */
	public void accountLogoOff(final Account account, final Account.LogoffListener listener) {
		// No request is sent, so this cannot fail; the listener always gets onLogoffOk.
		MainThread.run(new Runnable() {
			@Override
			public void run() {
				account.reset();
				listener.onLogoffOk(account);
			}
		});
	}

	public void fetchRongCloudToken(Account account, final FetchRongCloudTokenHandler handler) {
		new TextSession(LzServerUriConfig.AccountRongCloudToken, "token", account.getLoginToken()) {
			@Override
			protected void onOk(WebQueryResult<String> result) {
				handler.onFetchRongCloudTokenOk(result.mValue);
			}

			@Override
			protected void onError(String reason) {
				handler.onFetchRongCloudTokenError(reason);
			}
		}.start();
	}

	public void FetchRongCloudUser(String userId, final FetchRongCloudUserHandler handler) {
		// Looks up a user by id; no token is sent.
		new DetailSession(LzServerUriConfig.RongCloudUser, "user_id", userId) {
			@Override
			protected void onOk(WebQueryResult<AccountDetail> result) {
				handler.onFetchRongCloudUserOk(result.mValue);
			}

			@Override
			protected void onError(String reason) {
				handler.onFetchRongCloudUserError(reason);
			}
		}.start();
	}

	public void pushRongCloudLog(Account account, String targetId, String text, final PushRongCloudLogHandler handler) {
		// The handler gets the answer's data as text.
		new TextSession(LzServerUriConfig.RongCloudLog, "token", account.getLoginToken(), "target_id", targetId, "text", text) {
			@Override
			protected void onOk(WebQueryResult<String> result) {
				handler.onPushRongCloudLogOk(result.mValue);
			}

			@Override
			protected void onError(String reason) {
				handler.onPushRongCloudLogError(reason);
			}
		}.start();
	}

	public void FetchConstItems(final FetchConstItemsHandler handler) {
		new StoreSession<ConstItem[]>(LzServerUriConfig.Const_all, true) {
			@Override
			protected ConstItem[] parse(Object data) throws Exception {
				// Both arrays are required: a missing one makes getJSONArray throw inside parse.
				JSONArray cities = ((JSONObject) data).getJSONArray("mzcities");
				JSONArray types = ((JSONObject) data).getJSONArray("mztypes");
				// Cities fill the front of one array and types follow. With 3 cities and 2 types,
				// indexes 0 to 2 are cities and 3 to 4 are types; only the class, MzCity or
				// MzType, tells them apart.
				ConstItem[] items = new ConstItem[cities.length() + types.length()];
				for (int i = 0; i < cities.length(); i++) {
					items[i] = new MzCity(cities.getJSONObject(i));
				}
				for (int i = 0; i < types.length(); i++) {
					items[cities.length() + i] = new MzType(types.getJSONObject(i));
				}
				return items;
			}

			@Override
			protected void onOk(WebQueryResult<ConstItem[]> result) {
				handler.onFetchConstItemsOk(result.mValue);
			}

			@Override
			protected void onError(String reason) {
				handler.onFetchConstItemsError(reason);
			}
		}.start();
	}

	/**
	 * Pages count from 0. Without an account no token is sent, and "guanzhu" is refused.
	 */
	public void FetchBlogList(Account account, String type, int page, final FetchBlogsHandler handler) {
		// A null account gives a null token, which the form builder leaves out. The page goes as
		// decimal text.
		new StoreSession<List<Blog>>(LzServerUriConfig.BlogList, true,
				"token", account == null ? null : account.getLoginToken(), "type", type, "page", String.valueOf(page)) {
			@Override
			protected List<Blog> parse(Object data) throws Exception {
				List<Blog> blogs = new LinkedList<Blog>();
				for (int i = 0; i < ((JSONArray) data).length(); i++) {
					blogs.add(new Blog(((JSONArray) data).getJSONObject(i)));
				}
				return blogs;
			}

			@Override
			protected void onOk(WebQueryResult<List<Blog>> result) {
				// Page size and has-more come from the answer's top level, not from data.
				handler.onFetchBlogsOk(result.mValue, result.mPageItemCount, result.mHasMoreData);
			}

			@Override
			protected void onError(String reason) {
				handler.onFetchBlogsError(reason);
			}
		}.start();
	}

	public void ChangeLikeStatus(Account account, String id, String targetType, boolean like, final ChangeStatusHandler handler) {
		// The boolean goes as "1" to like and "0" to unlike.
		new TextSession(LzServerUriConfig.Like, "token", account.getLoginToken(), "target_id", id,
				"target_type", targetType, "like", like ? "1" : "0") {
			@Override
			protected void onOk(WebQueryResult<String> result) {
				handler.onChangeStatusOk(result.mValue);
			}

			@Override
			protected void onError(String reason) {
				handler.onChangeStatusError(reason);
			}
		}.start();
	}

	public void SetUmengPushToken(Account account, String regId, final SetUmengPushTokenHandler handler) {
		// Sends the given registration id together with the account token.
		new TextSession(LzServerUriConfig.UmengTokenPush, "token", account.getLoginToken(), "push_token", regId) {
			@Override
			protected void onOk(WebQueryResult<String> result) {
				handler.onSetUmengPushTokenOk(result.mValue);
			}

			@Override
			protected void onError(String reason) {
				handler.onSetUmengPushTokenError(reason);
			}
		}.start();
	}

	public void PrePayPingpp(Account account, String orderId, String channel, final PrePayPingppHandler handler) {
		new TextSession(LzServerUriConfig.PrePayPingPP, "token", account.getLoginToken(), "order_id", orderId, "channel", channel) {
			@Override
			protected void onOk(WebQueryResult<String> result) {
				handler.onPrePayPingppOk(result.mValue);
			}

			@Override
			protected void onError(String reason) {
				handler.onPrePayPingppError(reason);
			}
		}.start();
	}

	public void FetchAuthenticInfo(Account account, final FetchAuthenticInfoHandler handler) {
		// A write-mode session, so this fetch is a form POST that skips the cache.
		new StoreSession<AuthenticatedInfo>(LzServerUriConfig.RenzhengInfo, false, "token", account.getLoginToken()) {
			@Override
			protected AuthenticatedInfo parse(Object data) throws Exception {
				return new AuthenticatedInfo((JSONObject) data);
			}

			@Override
			protected void onOk(WebQueryResult<AuthenticatedInfo> result) {
				handler.onFetchAuthenticInfoOk(result.mValue);
			}

			@Override
			protected void onError(String reason) {
				handler.onFetchAuthenticInfoError(reason);
			}
		}.start();
	}

	public void SaveAuthenticInfo(Account account, Map<String, String> fields, final SaveAuthenticInfoHandler handler) {
		// Room for the token pair plus one pair per field. Two fields give 6 strings: the token
		// first, then the fields in the map's iteration order.
		String[] params = new String[2 + fields.size() * 2];
		params[0] = "token";
		params[1] = account.getLoginToken();
		int i = 2;
		for (Map.Entry<String, String> each : fields.entrySet()) {
			params[i++] = each.getKey();
			// A null value drops that field from the form.
			params[i++] = each.getValue();
		}
		new TextSession(LzServerUriConfig.Renzheng, params) {
			@Override
			protected void onOk(WebQueryResult<String> result) {
				// The data is ignored on success.
				handler.onSaveAuthenticInfoOk();
			}

			@Override
			protected void onError(String reason) {
				handler.onSaveAuthenticInfoError(reason);
			}
		}.start();
	}

	/**
	 * The picture goes as the raw request body; the token rides in the query.
	 */
	public void UpLoadImg(Account account, final String localPath, final UpLoadImgHandler handler) {
		// isRead false gives DISABLE_CACHE, and the query override below replaces the form POST.
		new StoreSession<RemotePic>(LzServerUriConfig.UpLoadImg, false, "token", account.getLoginToken()) {
			@Override
			protected JSONObject query(WebService service, String uri, String form) throws Exception {
				// Guessed from the file name's extension; when it is null, image/jpeg is used.
				final String type = URLConnection.guessContentTypeFromName(localPath);
				// The form holds only the token, so it goes in the query string while the file is
				// the body.
				final HttpPost post = new HttpPost(uri + "?" + form);
				post.setEntity(new FileEntity(new File(localPath), ContentType.create(type == null ? "image/jpeg" : type)));
				// The reply is read as JSON like any other answer, so the envelope and data
				// parsing still apply.
				return service.getJsonContent(service.execute(post));
			}

			@Override
			protected RemotePic parse(Object data) throws Exception {
				return new RemotePic((JSONObject) data);
			}

			@Override
			protected void onOk(WebQueryResult<RemotePic> result) {
				handler.onUpLoadImgOk(result.mValue);
			}

			@Override
			protected void onError(String reason) {
				handler.onUpLoadImgError(reason);
			}
		}.start();
	}

	// ====================================================================================================
	// SESSIONS
	// ====================================================================================================

	/**
	 * One request: params are name/value pairs (a null value is left out). Reads are GETs through
	 * the http cache, so the last answer serves when the network fails; the rest are form POSTs.
	 * The answer is parsed on the session's worker thread.
	 */
	private abstract static class StoreSession<T> extends WebSession {

		/**
		 * A path appended to the base URI in onSessionTry.
		 */
		private final String mEndpoint;
		/**
		 * Alternating names and values; a trailing name without a value is ignored.
		 */
		private final String[] mParams;
		/**
		 * Decides both the cache strategy and whether query sends a GET or a POST.
		 */
		private final boolean mIsRead;
		/**
		 * Filled on the worker in onSessionTry and read in onSessionSucceeded, so each session
		 * carries its own result.
		 */
		private final WebQueryResult<T> mResult = new WebQueryResult<T>();

		public StoreSession(String endpoint, boolean isRead, String... params) {
			// Takes the store's worker and the shared http client, so both singletons must exist.
			super(mSingleton.mSessionExecutor, HttpClientManager.get().getDefaultHttpClient());
			mEndpoint = endpoint;
			mIsRead = isRead;
			mParams = params;
		}

		public void start() {
			// Reads use USE_CACHE_IF_FRESH; writes disable the cache, so each one reaches the
			// server.
			open(mIsRead ? CacheStrategy.USE_CACHE_IF_FRESH : CacheStrategy.DISABLE_CACHE);
		}

		/**
		 * Runs on the worker only when the status is OK. data is the value under "data", and
		 * json.opt gives null when the key is missing.
		 */
		protected abstract T parse(Object data) throws Exception;

		protected abstract void onOk(WebQueryResult<T> result);

		protected abstract void onError(String reason);

		/**
		 * A GET puts the form in the query string and a POST sends it as the body; both expect a
		 * JSON object back. An empty form still gives a trailing "?" on a GET.
		 */
		protected JSONObject query(WebService service, String uri, String form) throws Exception {
			if (mIsRead) {
				return service.getJsonContent(uri + "?" + form);
			}
			return new JSONObject(service.postStringContent(uri, form));
		}

		@Override
		protected void onSessionTry() throws Exception {
			final String base = LzServerUriConfig.get().getBaseUri();
			// Drops one slash when both sides have one: a base ending in "/" plus "/login" gives a
			// single slash. Otherwise the two are joined as they are.
			final String uri = base.endsWith("/") && mEndpoint.startsWith("/") ? base + mEndpoint.substring(1) : base + mEndpoint;
			final StringBuilder form = new StringBuilder();
			// Steps by pairs and skips pairs whose value is null, writing "&" only between written
			// pairs. (token, null, page, 0) gives "page=0".
			for (int i = 0; i + 1 < mParams.length; i += 2) {
				if (mParams[i + 1] != null) {
					// Names and values are URL-encoded as UTF-8; a space becomes "+".
					form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(mParams[i], "UTF-8"))
							.append('=').append(URLEncoder.encode(mParams[i + 1], "UTF-8"));
				}
			}
			final JSONObject json = query(new WebService(this), uri, form.toString());
			// A missing status counts as STATUS_ERROR, so an answer without one goes to onError.
			mResult.mStatusCode = json.optInt("status", WebService.STATUS_ERROR);
			mResult.mStatusMessage = json.optString("msg", "");
			mResult.mPageItemCount = json.optInt("page_size", 0);
			mResult.mHasMoreData = json.optBoolean("has_more", false);
			// Data is parsed only on OK, so a failing answer never reaches parse and mValue stays
			// null.
			if (mResult.mStatusCode == WebService.STATUS_OK) {
				mResult.mValue = parse(json.opt("data"));
			}
		}

		@Override
		protected void onSessionSucceeded() {
			if (mResult.mStatusCode == WebService.STATUS_OK) {
				onOk(mResult);
			} else {
				// An empty message is replaced by the code: status 3 with no msg gives "status 3".
				onError(TextUtils.isEmpty(mResult.mStatusMessage) ? "status " + mResult.mStatusCode : mResult.mStatusMessage);
			}
		}

		@Override
		protected void onSessionFailed() {
			// Every request failure reports the same localized network error text, whatever the
			// cause.
			onError(ManagedApp.get().getString(R.string.general__shared__network_error));
		}
	}

	private abstract static class TextSession extends StoreSession<String> {

		public TextSession(String endpoint, String... params) {
			super(endpoint, false, params);
		}

		@Override
		protected String parse(Object data) {
			// A string comes back as itself, and an object or array as its JSON text.
			return data.toString();
		}
	}

	private abstract static class DetailSession extends StoreSession<AccountDetail> {

		public DetailSession(String endpoint, String... params) {
			super(endpoint, false, params);
		}

		@Override
		protected AccountDetail parse(Object data) throws Exception {
			// The whole data object is the account detail.
			return new AccountDetail((JSONObject) data);
		}
	}

	/**
	 * Login and registration both answer {"token":..., "user":{...}}.
	 */
	private abstract static class LoginSession extends StoreSession<AccountDetail> {

		/**
		 * Set by parse on the worker and read by onOk afterwards; it stays empty until parse runs.
		 */
		protected String mToken = "";

		public LoginSession(String endpoint, String loginName, String loginPwd) {
			super(endpoint, false, "login_name", loginName, "password", loginPwd);
		}

		@Override
		protected AccountDetail parse(Object data) throws Exception {
			// getString and getJSONObject throw when their key is missing, so parse needs both
			// "token" and "user".
			mToken = ((JSONObject) data).getString("token");
			return new AccountDetail(((JSONObject) data).getJSONObject("user"));
		}
	}

	// ====================================================================================================
	// HANDLERS
	// ====================================================================================================

	public interface SetPortraitHandler {
		void onSetPortraitOk(Dresser personal);
		void onSetPortraitError(String reason);
	}

	public interface FetchRongCloudTokenHandler {
		void onFetchRongCloudTokenOk(String token);
		void onFetchRongCloudTokenError(String reason);
	}

	public interface FetchRongCloudUserHandler {
		void onFetchRongCloudUserOk(Dresser dresser);
		void onFetchRongCloudUserError(String reason);
	}

	public interface PushRongCloudLogHandler {
		void onPushRongCloudLogOk(String text);
		void onPushRongCloudLogError(String reason);
	}

	public interface FetchConstItemsHandler {
		void onFetchConstItemsOk(ConstItem[] items);
		void onFetchConstItemsError(String reason);
	}

	public interface FetchBlogsHandler {
		/**
		 * countPerPage is the answer's page_size and hasMore its has_more, both defaulting to 0
		 * and false.
		 */
		void onFetchBlogsOk(List<Blog> blogs, int countPerPage, boolean hasMore);
		void onFetchBlogsError(String reason);
	}

	public interface ChangeStatusHandler {
		void onChangeStatusOk(String jsonObject);
		void onChangeStatusError(String reason);
	}

	public interface SetUmengPushTokenHandler {
		void onSetUmengPushTokenOk(String id);
		void onSetUmengPushTokenError(String msg);
	}

	public interface PrePayPingppHandler {
		void onPrePayPingppOk(String charge);
		void onPrePayPingppError(String msg);
	}

	public interface FetchAuthenticInfoHandler {
		void onFetchAuthenticInfoOk(AuthenticatedInfo info);
		void onFetchAuthenticInfoError(String reason);
	}

	public interface SaveAuthenticInfoHandler {
		/**
		 * Takes no value, because the answer's data is dropped.
		 */
		void onSaveAuthenticInfoOk();
		void onSaveAuthenticInfoError(String reason);
	}

	public interface UpLoadImgHandler {
		void onUpLoadImgOk(RemotePic pic);
		void onUpLoadImgError(String reason);
	}
}
