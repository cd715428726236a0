/*
 * Carries one order's texts, price, ids and caller data to the pay screen inside an Intent, hence
 * Serializable. RequestBuilder.buildOrderParams turns it, together with the chosen PayTypeEnum,
 * into the signed order request.
 */
package com.fentadex.sdk.model;

import java.io.Serializable;

/**
 * 支付订单信息，以"payModel"传给支付界面
 */
public class PayModel implements Serializable {

    /**
     * The explicit version id keeps serialized instances readable after fields are added; a new
     * field then arrives as null.
     */
    private static final long serialVersionUID = 1L;

    private String subject;
    private String body;
    /**
     * Amount in cents: the tests' 1250 is displayed as 12.5.
     */
    private Integer price;
    private String orderId;
    private String userId;
    /**
     * Opaque caller data sent along with the order. It may be null, as a pay call with null in
     * this position shows.
     */
    private String backPara;
    // 签名所需的基础参数，json文本
    private String basePara;
    private Long payId;
    private Integer payType;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBackPara() {
        return backPara;
    }

    public void setBackPara(String backPara) {
        this.backPara = backPara;
    }

    public String getBasePara() {
        return basePara;
    }

    public void setBasePara(String basePara) {
        this.basePara = basePara;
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
}
