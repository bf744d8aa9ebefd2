/*
 * Collects the inputs of an order being placed for one service: the service given to the
 * constructor, then contact details, memo and coupon, and service address, time and location set
 * through three setters. Nothing is read from JSON, and fields stay null until their setter has
 * run.
 */
package com.app.lezhur.domain;

import com.baidu.mapapi.model.LatLng;

/*
辅助的订单类. 初始化服务项目,MzService对象. 其余信息为闲时的传递值,不从服务器获取.
 */
public class MzOrders {
    private MzService mMzService;
    private String mCustomName;
    private String mCustomPhone;
    private String mOrderMemo;
    private String mOrderCoupon;

    private String mServiceAddr;
    private String mServiceTime;
    private LatLng mLatLng;

    /**
     * The service is kept by reference, so changes made to that object later show through
     * getMzService.
     */
    public MzOrders(MzService mzService) {
        mMzService = mzService;
    }

    public void setCustomInfo(String name, String phone)
    {
        mCustomName = name;
        mCustomPhone = phone;
    }

    public void setOrderExternal(String memo,String coupon)
    {
        mOrderMemo = memo;
        mOrderCoupon = coupon;
    }

    /**
     * Address, time and coordinate are set together; each call replaces all three.
     */
    public void setCustomServiceInfo(String addr,String time,LatLng latlng)
    {
        mLatLng = latlng;
        mServiceTime = time;
        mServiceAddr = addr;
    }

    public String getServiceAdress() {
        return mServiceAddr;
    }

    public String getServiceTime() {
        return mServiceTime;
    }

    public MzService getMzService() {
        return mMzService;
    }

    public String getCustomName() {
        return mCustomName;
    }

    public String getCustomPhone() {
        return mCustomPhone;
    }

    public String getOrderMemo() {
        return mOrderMemo;
    }

    public String getOrderCoupon() {
        return mOrderCoupon;
    }

    public LatLng getServiceLatlng() {return mLatLng;}
}
