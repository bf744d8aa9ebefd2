/*
 * The constructor binds the socket and seeds users, posts, pictures and const groups before
 * start() opens it, and users, posts and picture keys all take numbers from the one mNextId
 * counter. Each request goes through serve, which is synchronized like addBlog, so state changes
 * never interleave. Query parameters are read first, and a form body's values overwrite them; any
 * other body reaches answer as raw bytes, which only upload_image uses. A Refusal becomes status 1
 * with HTTP 200, except "no endpoint", which gets 404. Picture URIs use the bound port, so port 0
 * still gives working links.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's own server (the api.php endpoints of LzServerUriConfig that LzStore calls),
 * which can't be had here. A small in-memory HTTP server on 127.0.0.1 with real state: users, tokens,
 * blogs and likes, follows, const items, chat tokens and logs, push tokens, authentication data and
 * uploaded pictures (served back under /pic/). It makes its own seed data at start.
 * Every answer is {"status":0,"msg":"","page_size":N,"has_more":B,"data":...}; status 1 is a refusal.
 * Start: java -cp target/classes stubs.server.StubServer 8080  (then run the app with
 * -Dlezhur.base_uri=http://127.0.0.1:8080/api.php/)
 */
public class StubServer {

	private static final int PAGE_SIZE = 10;
	private static final List<String> USER_FIELDS = Arrays.asList("nick_name", "phrase", "detail", "gender", "xingzuo");

	private final HttpServer mServer;
	private final Map<String, User> mUsers = new LinkedHashMap<String, User>();
	private final Map<String, User> mTokens = new HashMap<String, User>();
	private final List<Blog> mBlogs = new ArrayList<Blog>();
	private final Map<String, byte[]> mPics = new HashMap<String, byte[]>();
	private final Map<String, String> mPicTypes = new HashMap<String, String>();
	private final List<Map<String, Object>> mChatLogs = new ArrayList<Map<String, Object>>();
	private final Map<String, List<Map<String, Object>>> mConstItems = new LinkedHashMap<String, List<Map<String, Object>>>();
	private int mNextId = 1;

	private static class User {
		String mId;
		String mLoginName;
		String mLoginPwd;
		String mPortraitKey;
		String mRongCloudToken = "";
		String mPushToken = "";
		boolean mIsWorker;
		final Map<String, String> mFields = new HashMap<String, String>();
		final Map<String, String> mRenzheng = new LinkedHashMap<String, String>();
		final Set<String> mFollows = new LinkedHashSet<String>();
	}

	private static class Blog {
		String mId;
		String mText;
		User mUser;
		long mTime;
		boolean mJingxuan;
		final List<String> mPicKeys = new ArrayList<String>();
		final Set<String> mLikers = new LinkedHashSet<String>();
	}

	/** A refusal: answered with status 1 and this message. */
	private static class Refusal extends Exception {
		private static final long serialVersionUID = 1L;

		Refusal(String msg) {
			super(msg);
		}
	}

	public StubServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					serve(exchange);
				} finally {
					exchange.close();
				}
			}
		});
		seed();
	}

	public StubServer start() {
		mServer.start();
		return this;
	}

	public void stop() {
		mServer.stop(0);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public String getBaseUri() {
		return "http://127.0.0.1:" + getPort() + "/api.php/";
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).start();
		System.out.println("StubServer: -Dlezhur.base_uri=" + server.getBaseUri());
	}

	// ====================================================================================================
	// SEED
	// ====================================================================================================

	private void seed() {
		User xiaomei = addUser("13800000001", "123456", "小美");
		xiaomei.mFields.put("gender", "F");
		xiaomei.mFields.put("xingzuo", "Aries");
		xiaomei.mFields.put("phrase", "爱美丽");
		xiaomei.mPortraitKey = addPic(new Color(0xfe6497));
		User ali = addUser("13800000002", "123456", "阿丽");
		ali.mIsWorker = true;
		ali.mFields.put("gender", "F");
		ali.mFields.put("xingzuo", "Leo");
		ali.mFields.put("phrase", "专业新娘妆");
		ali.mFields.put("detail", "十年化妆经验");
		ali.mPortraitKey = addPic(new Color(0x3f7fbf));
		xiaomei.mFollows.add(ali.mId);

		long now = System.currentTimeMillis();
		addBlog(ali, "今天的新娘妆", now - 3600000L, true, new Color(0xe05050), new Color(0x50a050));
		addBlog(ali, "日常淡妆分享", now - 7200000L, false, new Color(0x5050e0));
		addBlog(xiaomei, "第一次试妆", now - 10800000L, true, new Color(0xe0c040));
		mBlogs.get(2).mLikers.add(ali.mId);
		addBlog(ali, "晚宴妆", now - 86400000L, false);

		addConstItems("mzcities", "北京", "上海", "广州", "深圳");
		addConstItems("mztypes", "新娘妆", "日常妆", "晚宴妆");
	}

	/** A group of const items, numbered from 1 in the order given. */
	private void addConstItems(String group, String... names) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (String each : names) {
			items.add(map("id", String.valueOf(items.size() + 1), "name", each));
		}
		mConstItems.put(group, items);
	}

	private User addUser(String loginName, String loginPwd, String nickName) {
		User user = new User();
		user.mId = String.valueOf(mNextId++);
		user.mLoginName = loginName;
		user.mLoginPwd = loginPwd;
		user.mFields.put("nick_name", nickName);
		mUsers.put(user.mId, user);
		return user;
	}

	/** Adds a post without pictures, dated now, by the user of that login name (tests that need more posts). */
	public synchronized void addBlog(String loginName, String text, boolean jingxuan) {
		for (User each : mUsers.values()) {
			if (each.mLoginName.equals(loginName)) {
				addBlog(each, text, System.currentTimeMillis(), jingxuan);
				return;
			}
		}
		throw new IllegalArgumentException("no user " + loginName);
	}

	private void addBlog(User user, String text, long time, boolean jingxuan, Color... pics) {
		Blog blog = new Blog();
		blog.mId = String.valueOf(mNextId++);
		blog.mUser = user;
		blog.mText = text;
		blog.mTime = time;
		blog.mJingxuan = jingxuan;
		for (Color each : pics) {
			blog.mPicKeys.add(addPic(each));
		}
		mBlogs.add(blog);
	}

	/** A plain picture: a square of the colour with a lighter band, as PNG. */
	private String addPic(Color color) {
		BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 160, 160);
		g.setColor(color.brighter());
		g.fillRect(0, 60, 160, 40);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return keepPic(out.toByteArray(), "image/png");
	}

	private String keepPic(byte[] bytes, String type) {
		String key = "p" + (mNextId++) + UUID.randomUUID().toString().substring(0, 8);
		mPics.put(key, bytes);
		mPicTypes.put(key, type);
		return key;
	}

	// ====================================================================================================
	// REQUESTS
	// ====================================================================================================

	private synchronized void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		if (path.startsWith("/pic/") && mPics.containsKey(path.substring(5))) {
			exchange.getResponseHeaders().set("Content-Type", mPicTypes.get(path.substring(5)));
			send(exchange, 200, mPics.get(path.substring(5)));
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		parseForm(exchange.getRequestURI().getRawQuery(), params);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		boolean formBody = type != null && type.startsWith("application/x-www-form-urlencoded");
		if (formBody) {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
		Map<String, Object> answer = map("status", 0, "msg", "", "page_size", 0, "has_more", false, "data", null);
		int code = 200;
		try {
			String endpoint = path.startsWith("/api.php/") ? path.substring("/api.php/".length()) : path;
			answer.put("data", answer(endpoint, params, formBody ? null : body, type, answer));
		} catch (Refusal e) {
			answer.put("status", 1);
			answer.put("msg", e.getMessage());
			code = e.getMessage().startsWith("no endpoint") ? 404 : 200;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, code, toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private Object answer(String endpoint, Map<String, String> p, byte[] body, String bodyType, Map<String, Object> answer) throws Refusal {
		switch (endpoint) {
		case "User/login": {
			for (User each : mUsers.values()) {
				if (each.mLoginName.equals(p.get("login_name")) && each.mLoginPwd.equals(p.get("password"))) {
					return signIn(each);
				}
			}
			throw new Refusal("用户名或密码错误");
		}
		case "User/registerphone": {
			String loginName = need(p, "login_name");
			String loginPwd = need(p, "password");
			for (User each : mUsers.values()) {
				if (each.mLoginName.equals(loginName)) {
					throw new Refusal("该手机号已注册");
				}
			}
			return signIn(addUser(loginName, loginPwd, loginName));
		}
		case "User/setuserfield": {
			User user = user(p);
			if (!USER_FIELDS.contains(p.get("key"))) {
				throw new Refusal("unknown field " + p.get("key"));
			}
			if (p.get("value") == null) {
				throw new Refusal("missing value");
			}
			user.mFields.put(p.get("key"), p.get("value"));
			return detail(user, true);
		}
		case "User/setportrait": {
			User user = user(p);
			user.mPortraitKey = pic(need(p, "key"));
			return detail(user, true);
		}
		case "User/refreshrongcloudtoken": {
			User user = user(p);
			user.mRongCloudToken = "rc-" + user.mId + "-" + UUID.randomUUID();
			return user.mRongCloudToken;
		}
		case "User/userrongcloud": {
			User user = mUsers.get(p.get("user_id"));
			if (user == null) {
				throw new Refusal("no such user");
			}
			return detail(user, false);
		}
		case "Rclog/savelog": {
			mChatLogs.add(map("user_id", user(p).mId, "target_id", need(p, "target_id"), "text", need(p, "text")));
			return String.valueOf(mChatLogs.size());
		}
		case "Push/setpush": {
			User user = user(p);
			user.mPushToken = need(p, "push_token");
			return user.mPushToken;
		}
		case "Order/prepaypingpp": {
			User user = user(p);
			return toJson(map("id", "ch_" + UUID.randomUUID().toString().replace("-", ""), "object", "charge",
					"order_no", need(p, "order_id"), "channel", need(p, "channel"), "client", user.mId,
					"livemode", false, "paid", false, "created", System.currentTimeMillis() / 1000));
		}
		case "Renzheng/renzheng": {
			User user = user(p);
			Map<String, Object> info = map("id", user.mId);
			for (Map.Entry<String, String> each : user.mRenzheng.entrySet()) {
				// Picture fields hold upload keys and are answered as pictures.
				if (each.getKey().contains("_img")) {
					if (mPics.containsKey(each.getValue())) {
						info.put(each.getKey(), picJson(each.getValue()));
					}
				} else {
					info.put(each.getKey(), each.getValue());
				}
			}
			return info;
		}
		case "Renzheng/saverenzheng": {
			User user = user(p);
			for (Map.Entry<String, String> each : p.entrySet()) {
				if (each.getKey().contains("_img") && each.getValue().length() == 0) {
					user.mRenzheng.remove(each.getKey());
				} else if (!each.getKey().equals("token")) {
					user.mRenzheng.put(each.getKey(), each.getKey().contains("_img") ? pic(each.getValue()) : each.getValue());
				}
			}
			return "";
		}
		case "Const/all": {
			return mConstItems;
		}
		case "Blog/bloglist": {
			User user = p.containsKey("token") ? user(p) : null;
			String type = p.get("type");
			if (!Arrays.asList("all", "jingxuan", "guanzhu").contains(type)) {
				throw new Refusal("unknown type " + type);
			}
			if ("guanzhu".equals(type) && user == null) {
				throw new Refusal("请先登录");
			}
			List<Blog> blogs = new ArrayList<Blog>();
			for (Blog each : mBlogs) {
				if ("all".equals(type) || ("jingxuan".equals(type) && each.mJingxuan)
						|| ("guanzhu".equals(type) && user.mFollows.contains(each.mUser.mId))) {
					blogs.add(each);
				}
			}
			int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 0;
			List<Object> items = new ArrayList<Object>();
			for (int i = page * PAGE_SIZE; i < Math.min(blogs.size(), (page + 1) * PAGE_SIZE); i++) {
				items.add(blogJson(blogs.get(i), user));
			}
			answer.put("page_size", PAGE_SIZE);
			answer.put("has_more", (page + 1) * PAGE_SIZE < blogs.size());
			return items;
		}
		case "Like/like": {
			User user = user(p);
			for (Blog each : mBlogs) {
				if (each.mId.equals(p.get("target_id")) && "blog".equals(p.get("target_type"))) {
					if ("1".equals(p.get("like"))) {
						each.mLikers.add(user.mId);
					} else {
						each.mLikers.remove(user.mId);
					}
					return toJson(map("count_like", each.mLikers.size(), "like_byme", each.mLikers.contains(user.mId)));
				}
			}
			throw new Refusal("no such target");
		}
		case "Uri/upload_image": {
			user(p);
			if (body == null || body.length == 0) {
				throw new Refusal("no picture");
			}
			return picJson(keepPic(body, bodyType == null || !bodyType.startsWith("image/") ? "image/jpeg" : bodyType));
		}
		default:
			throw new Refusal("no endpoint " + endpoint);
		}
	}

	private Map<String, Object> signIn(User user) {
		String token = UUID.randomUUID().toString();
		mTokens.put(token, user);
		return map("token", token, "user", detail(user, true));
	}

	private User user(Map<String, String> p) throws Refusal {
		User user = mTokens.get(p.get("token"));
		if (user == null) {
			throw new Refusal("请先登录");
		}
		return user;
	}

	private String need(Map<String, String> p, String name) throws Refusal {
		String value = p.get(name);
		if (value == null || value.length() == 0) {
			throw new Refusal("missing " + name);
		}
		return value;
	}

	private String pic(String key) throws Refusal {
		if (!mPics.containsKey(key)) {
			throw new Refusal("no such picture " + key);
		}
		return key;
	}

	// ====================================================================================================
	// ANSWERS
	// ====================================================================================================

	private Map<String, Object> detail(User user, boolean own) {
		Map<String, Object> detail = map("id", user.mId, "is_worker", user.mIsWorker ? 1 : 0);
		detail.putAll(user.mFields);
		int blogCount = 0;
		int fensiCount = 0;
		for (Blog each : mBlogs) {
			blogCount += each.mUser == user ? 1 : 0;
		}
		for (User each : mUsers.values()) {
			fensiCount += each.mFollows.contains(user.mId) ? 1 : 0;
		}
		detail.put("count_blog", blogCount);
		detail.put("count_fensi", fensiCount);
		detail.put("count_guanzhu", user.mFollows.size());
		if (user.mPortraitKey != null) {
			detail.put("portrait", picJson(user.mPortraitKey));
		}
		if (own) {
			detail.put("phone", user.mLoginName);
			detail.put("rongcloud_token", user.mRongCloudToken);
		}
		return detail;
	}

	private Map<String, Object> blogJson(Blog blog, User viewer) {
		Map<String, Object> json = map("id", blog.mId, "text", blog.mText, "user_id", blog.mUser.mId,
				"count_like", blog.mLikers.size(), "count_comment", 0, "z_t", blog.mTime,
				"like_byme", viewer != null && blog.mLikers.contains(viewer.mId), "user", detail(blog.mUser, false));
		for (int i = 0; i < blog.mPicKeys.size(); i++) {
			json.put("img" + i, picJson(blog.mPicKeys.get(i)));
		}
		return json;
	}

	private Map<String, Object> picJson(String key) {
		String uri = "http://127.0.0.1:" + getPort() + "/pic/" + key;
		return map("key", key, "l", uri, "m", uri, "s", uri);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	private static String toJson(Object value) {
		StringBuilder out = new StringBuilder();
		if (value == null) {
			out.append("null");
		} else if (value instanceof Number || value instanceof Boolean) {
			out.append(value);
		} else if (value instanceof Map) {
			out.append('{');
			for (Map.Entry<?, ?> each : ((Map<?, ?>) value).entrySet()) {
				out.append(out.length() > 1 ? "," : "").append(toJson(each.getKey())).append(':').append(toJson(each.getValue()));
			}
			out.append('}');
		} else if (value instanceof List) {
			out.append('[');
			for (Object each : (List<?>) value) {
				out.append(out.length() > 1 ? "," : "").append(toJson(each));
			}
			out.append(']');
		} else {
			out.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					out.append('\\').append(c);
				} else if (c < 0x20) {
					out.append(String.format("\\u%04x", (int) c));
				} else {
					out.append(c);
				}
			}
			out.append('"');
		}
		return out.toString();
	}

	private static void parseForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.length() == 0) {
			return;
		}
		for (String each : form.split("&")) {
			int eq = each.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(each.substring(0, eq), "UTF-8"), URLDecoder.decode(each.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, byte[] bytes) throws IOException {
		exchange.sendResponseHeaders(code, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
