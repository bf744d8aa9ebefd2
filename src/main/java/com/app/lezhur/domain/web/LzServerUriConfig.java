/*
 * Keeps one process-wide object that picks the API base URI for a server environment, and lists
 * the endpoint paths used with that URI. startup must run once before any get call, and the
 * constructor always starts in the online environment. setServerEnv maps the environment code to a
 * host and then lets the system property "lezhur.base_uri" replace the result. Its accessors are
 * synchronized, so a reader sees the code and URI from the same setServerEnv call.
 */
package com.app.lezhur.domain.web;

import android.content.Context;

public class LzServerUriConfig {

	/**
	 * Assigned only by startup; the asserts in startup and get check it only when Java assertions
	 * are enabled, so otherwise get can return null.
	 */
	private static LzServerUriConfig mSingleton = null;

	/**
	 * Codes accepted by setServerEnv; because they are private, outside callers pass the raw ints,
	 * and any other value takes the online branch.
	 */
	private static final int ONLINE_SERVER = 1;
	private static final int TEST_SERVER = 2;

	/**
	 * Holds the code exactly as passed, even an unknown one: setServerEnv(3) stores 3 and picks
	 * the online URI, yet isOnlineServer then returns false.
	 */
	private int mOnlineServer;
	/**
	 * Never null after construction, because getProperty is given the chosen URI as its default.
	 */
	private String mBaseUri = null;

	private LzServerUriConfig() {
		mOnlineServer = ONLINE_SERVER;
		setServerEnv(mOnlineServer);
	}

	/**
	 * Creates the single instance; the context argument is not read.
	 */
	public static void startup(Context context) {
		assert mSingleton == null;

		mSingleton = new LzServerUriConfig();
	}

	public static LzServerUriConfig get() {
		assert mSingleton != null;
		return mSingleton;
	}

	public synchronized boolean isOnlineServer() {
		return mOnlineServer == ONLINE_SERVER;
	}

	/**
	 * Rewrites both fields together under the lock. Example: setServerEnv(TEST_SERVER) with no
	 * property set gives the test host, but when "lezhur.base_uri" is set, its value wins whatever
	 * the environment.
	 */
	public synchronized void setServerEnv(int server) {
		mOnlineServer = server;
		switch (mOnlineServer) {
		case TEST_SERVER:
			mBaseUri = "https://" + "test-server.example" + "/api.php/";
			break;
		case ONLINE_SERVER:
		default:
			mBaseUri = "https://" + "online-server.example" + "/api.php/";
			break;
		}
		// Runs and tests point the app at a server of their own (e.g. the stand-in on 127.0.0.1).
		mBaseUri = System.getProperty("lezhur.base_uri", mBaseUri);
	}

	public synchronized String getBaseUri() {
		return mBaseUri;
	}

	/**
	 * Endpoint paths; SendSmsCode has no leading slash while the others do, so how each joins the
	 * base URI depends on the caller.
	 */
	public final static String SendSmsCode = "Sms/createsmscode";
	public final static String ResetPassword = "/Sms/resetpassword";

	public final static String AccountLogin = "/User/login";
	public final static String AccountRegister = "/User/registerphone";
	public final static String AccountSetPortrait = "/User/setportrait";

	public final static String AccountRongCloudToken = "/User/refreshrongcloudtoken";

	public final static String HomeServicelist = "/Home/fuwulist"; // 全部美众
	public final static String HomeMine = "/Home/mine"; // 美众分配
	public final static String MzServiceDetail = "/Fuwu/fuwu"; // 美众详情
	public final static String Dresser = "/Worker/workerlist"; // 全部化妆师
	public final static String DresserDetail = "/Worker/workerdetail"; // 化妆师详情

	public final static String Banner = "/Home/home";

	public final static String FenSiList = "/Guanzhu/fensilist";
	public final static String BlogList = "/Blog/bloglist";
	public final static String UserBlogList = "/Blog/userbloglist";

	public final static String SetCityId = "/User/setcityid"; // 设置登陆城市ID
	public final static String GuanZhu = "/Guanzhu/guanzhu"; // 关注
	public final static String GuanZhuList = "/Guanzhu/guanzhulist";// 关注列表
	public final static String RongCloudUser = "/User/userrongcloud";
	public final static String UmengTokenPush = "/Push/setpush";
	public final static String CommentList = "/Comment/commentlist";
	public final static String CouponList = "/Coupon/couponlist";// 优惠列表
	public final static String Const_all = "/Const/all";// 常量拉取
	/**
	 * Order endpoints cover creating, paying, listing, refreshing, refunds and the seller and
	 * customer confirmation steps further down.
	 */
	public final static String Createorder = "/Order/createorder";// 订单支付
	public final static String PrePayPingPP = "/Order/prepaypingpp";// ping++参数
	public final static String Orderlist = "/Order/orderlist";// 订单列表
	public final static String OrderRefresh = "/Order/order";// 订单Refresh
	public final static String OrderRefundApply = "/Order/refundapply";// 订单退款申请
	public final static String OrderRefundApproved = "/Order/refundapproved";

	public final static String Renzheng = "/Renzheng/saverenzheng";// 提交认证资料
	public final static String LastRenZheng = "/Renzheng/lastrenzheng";// 上次提交的认证资料
	public final static String RenzhengInfo = "/Renzheng/renzheng";// 认证资料
	public final static String WalletSum = "/Wallet/walletsum";// 钱包总额
	public final static String WalletList = "/Wallet/walletlist";// 钱包流水列表
	public final static String WalletTiXian = "/Wallet/tixianapply";// 提现申请

	public final static String Like = "/Like/like";// 点赞
	public final static String MyLikedList = "/Like/likedlist";// 被喜欢的列表
	public final static String MyLikeList = "/Like/likelist";// 喜欢的列表
	public final static String MyServicelist = "/Fuwu/myfuwulist"; // 我得美众列表
	public final static String MzServiceList = "/Fuwu/fuwulist";// 非认证-美众列表拉取
	public final static String UserServicelist = "/Fuwu/userfuwulist"; // 个人美众列表
	public final static String CreateMzService = "/Fuwu/createfuwu";// 创建美众
	public final static String OrderSellerFirm = "/Order/sellerconfirm";// 商家确认服务
	public final static String OrderCustomDone = "/Order/customerdone";// 客人确认完成服务
	public final static String OrderCommentList = "/Ordercomment/ordercommentlist";// 订单评论列表
	public final static String UpdateMzService = "/Fuwu/updatefuwu";// 更新美众
	public final static String CreateComment = "/Comment/createcomment";// 发表评论
	public final static String MessageList = "/Message/messagelist";// 消息列表
	public final static String UpdateMzServiceImg = "/Fuwu/setfuwuimage";// 更新美众图片
	public final static String UpdateMzServiceField = "/Fuwu/setfuwufield";// 更新美众内容
	public final static String CreateBlog = "/Blog/createblog"; // 发表动态
	public final static String RongCloudLog = "/Rclog/savelog"; // 匿名日志上传
	public final static String GetSmsChannel = "/Sms/smscodechannel";// 获取短信渠道
	public final static String AccountResetUserInfo = "/User/setuserfield";// 设置用户属性
	public final static String AlbumAddImg = "/Album/addimage";// 添加专辑图片
	public final static String album_deleteimage = "/Album/deleteimage";// 删除专辑图片
	public final static String album_deleteimages = "/Album/deleteimages";// 删除专辑多个图片
	public final static String UpLoadImg = "/Uri/upload_image"; // 上传图片
	public final static String deletemessage = "/Message/deletemessage";// 删除消息
	public final static String ResetPasswordMob = "/Sms/resetpasswordmob";// 手机验证码修改密码
}
