/*
 * Parses an order from JSON: ids, status texts, price, times, address, memo, the ordered service,
 * both seller and customer profiles, and flags for the actions that are allowed. Two action codes
 * use Integer.MAX_VALUE as a marker for "not sent", which showSellerAction and showCustomAction
 * test. The nested fuwu, seller and customer objects are required, so an order missing any of them
 * fails to parse.
 */
package com.app.lezhur.domain;

import org.json.JSONObject;

public class Order {

	private Dresser mSeller;
	private Dresser mCustomer;
	private String mOrderId;
	private String mPayId;
    private String mDisplayStatus;
	private String mPingChargeId;
	private float mRealPrice;
	private float mFullPrice;
	private float mCouponPrice;
	private long mOrderTime;
	private long mServiceTime;
	private String mAdress;
	private String mCustomName;
	private String mMemo;
	private String mStatus;

	private boolean mCanPay;
	private boolean mCanCancel;
	private boolean mCanRefundApply; // 是否可以申请退款
	private boolean mCanRefundApproved; // 是否可以确认退款
	private boolean mCanPingjia;
	
	/**
	 * Integer.MAX_VALUE means the server sent no action; it stays so unless the matching key is
	 * present with a numeric value.
	 */
	private int mSellerAction = Integer.MAX_VALUE;
	private int mCustomAction = Integer.MAX_VALUE;

	private MzService mMzService;
	private String mTouSuType;

	public Order(JSONObject jsonObject) throws Exception {
		mAdress = jsonObject.optString("address", "");
		mCustomName = jsonObject.optString("customer_name", "");
		mTouSuType = jsonObject.optString("tousu_type", "");
		mPingChargeId = jsonObject.optString("pingpp_charge_id", "");
		mDisplayStatus = jsonObject.optString("display_status", "");
		// The order number comes from "sid", while the payment id comes from "id".
		mOrderId = jsonObject.optString("sid", "");
		mPayId = jsonObject.optString("id", "");
		mStatus = jsonObject.optString("order_status", "");
		// Converts hundredths into units: 5800 becomes 58.0.
		mRealPrice = (float) jsonObject.optDouble("real_price", 0) / 100;
		mServiceTime = jsonObject.optLong("schedule_time", 0);
		
		// A present but non-numeric value also falls back to MAX_VALUE and hides the action, while
		// "canSellerConfirm": 0 stores 0 and shows it.
		if (jsonObject.has("canSellerConfirm")) {
		    mSellerAction = jsonObject.optInt("canSellerConfirm", Integer.MAX_VALUE);
		}
		
		if (jsonObject.has("canCustomerDone")) {
		    mCustomAction = jsonObject.optInt("canCustomerDone", Integer.MAX_VALUE);
		}
		
		mOrderTime = jsonObject.optLong("z_t", 0);
		
		// Each flag is true only for the value 1; a missing key gives false.
		mCanPay = jsonObject.optInt("canPay", 0) == 1;
		mCanRefundApply = jsonObject.optInt("canRefundApply", 0) == 1;
		mCanRefundApproved = jsonObject.optInt("canSellerRefundApproved", 0) == 1;

		// getJSONObject throws if fuwu, seller or customer is missing.
		mMzService = new MzService(jsonObject.getJSONObject("fuwu"));

		mSeller = new Dresser(jsonObject.getJSONObject("seller"));
		mCustomer = new Dresser(jsonObject.getJSONObject("customer"));
		
		mMemo = jsonObject.optString("memo", "");
	}
	
	public String getServiceAddr() {
		return mAdress;
	}
	
	public float getRealPrice(){
		return mRealPrice;
	}
	
	public String getDisplayStatus(){
		return mDisplayStatus;
	}
	
	public String getOrderId() {
		return mOrderId;
	}
	
	public String getPayId() {
	    return mPayId;
	}
	
	public String getMemo() {
		return mMemo;
	}
	
	public MzService getMzService(){
		return mMzService;
	}
	
	public long getServiceTime() {
		return mServiceTime;
	}
	
	public long getOrderTime() {
		return mOrderTime;
	}
	
	public boolean canPay() {
		return mCanPay;
	}
	
	/**
	 * Reports whether a refund can be requested, taken from canRefundApply.
	 */
	public boolean canRefund() {
		return mCanRefundApply;
	}
	
	public Dresser getSeller() {
		return mSeller;
	}
	
	public Dresser getCustomer() {
		return mCustomer;
	}
	
	public String getStatus() {
		return mStatus;
	}
	
	public int getSellerAction() {
	    return mSellerAction;
	}
	
	public int getCustomAction() {
	    return mCustomAction;
	}
	
	/**
	 * True whenever a numeric canSellerConfirm was received, including 0.
	 */
	public boolean showSellerAction() {
	    return mSellerAction != Integer.MAX_VALUE;
	}
	
	public boolean showCustomAction() {
	    return mCustomAction != Integer.MAX_VALUE;
	}
	
	public boolean canRefundApproved() {
		return mCanRefundApproved;
	}
}
