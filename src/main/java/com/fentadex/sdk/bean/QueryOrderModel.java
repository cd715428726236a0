/*
 * Holds one order-query answer as plain mutable fields: the payer's openId, the appId, the
 * caller's orderId, the payId and payType code, and the status with its message and pay time.
 * QueryOrderListener receives one of these.
 */
package com.fentadex.sdk.bean;

/**
 * 订单查询结果
 */
public class QueryOrderModel {

    private String openId;
    /**
     * The numbers are boxed, so any that the answer leaves out stay null rather than 0. Check
     * before unboxing.
     */
    private Long appId;
    private String orderId;
    private Long payId;
    /**
     * Channel code as in PayTypeEnum: 1 for Alipay, 2 for WeChat.
     */
    private Integer payType;
    // 支付状态，SUCCESS为已支付
    private String payStatus;
    private String payStatusMsg;
    /**
     * Kept as the text the answer carries; nothing here parses it.
     */
    private String payTime;

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Long getPayId() {
        return payId;
    }

    public void setPayId(Long payId) {
        this.payId = payId;
    }

    public Integer getPayType() {
        return payType;
    }

    public void setPayType(Integer payType) {
        this.payType = payType;
    }

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayStatusMsg() {
        return payStatusMsg;
    }

    public void setPayStatusMsg(String payStatusMsg) {
        this.payStatusMsg = payStatusMsg;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }
}
