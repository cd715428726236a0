/*
 * Assembles the JSONObject parameter sets for the SDK's server calls. Most builders start from
 * buildBaseParams, which fills in app identity, the current time, the SDK version, the channel and
 * the token; HttpClient.postAsync later removes that token and uses it only as the signing key.
 * The order builders instead start from the model's base parameters and add payment fields.
 */
package com.fentadex.sdk.util;

import android.content.Context;

import com.fentadex.sdk.EPay;
import com.fentadex.sdk.model.PayModel;
import com.fentadex.sdk.enums.PayTypeEnum;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求参数构建器
 */
public final class RequestBuilder {

    private static JSONObject buildBaseParams(EPay payInfo) throws Exception {
        JSONObject payParams = new JSONObject();
        payParams.put("openId",payInfo.getOpenId());
        payParams.put("appKey",payInfo.getAppKey());
        //时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The text uses the device's default time zone, to the second, in the form yyyy-MM-dd
        // HH:mm:ss.
        payParams.put("dateTime",sdf.format(new Date()));
        payParams.put("clientVersion", EPay.getSdkVersion());
        // An empty userId is sent rather than omitted, because copyNonNull drops only nulls, not
        // empty strings.
        payParams.put("userId","");
        payParams.put("token",payInfo.getToken());
        payParams.put("channel",payInfo.getChannel());
        return payParams;
    }

    public final static JSONObject buildSidParams(EPay payInfo)throws Exception {
        JSONObject payParams = buildBaseParams(payInfo);
        // putOpt leaves uuid out when getSid() is null, so HttpClient.prepareParams can fill in
        // ConfigStore.defaultUuid.
        payParams.putOpt("uuid",payInfo.getSid());
        return payParams;
    }

    public final static JSONObject buildOrderParams(PayModel model, PayTypeEnum payType) throws JSONException {
        // org.json's put removes the key when the value is null, so a null subject, body or
        // orderId below is left out rather than sent.
        JSONObject payParams = new JSONObject(model.getBasePara());
        payParams.put("payType", payType.getValue());
        payParams.put("subject",model.getSubject());
        payParams.put("body",model.getBody());
        payParams.put("price",model.getPrice());
        payParams.put("orderId",model.getOrderId());
        payParams.put("userId",model.getUserId());
        payParams.put("backPara",model.getBackPara());
        return payParams;
    }

    public final static JSONObject buildPayIdParams(PayModel model) throws JSONException {
        JSONObject payParams = new JSONObject(model.getBasePara());
         payParams.put("payId",model.getPayId());
         return payParams;
    }


    public final static JSONObject buildPayQueryParams(EPay payInfo, Long payId) throws Exception {
        JSONObject payParams = buildSidParams(payInfo);
        // A null payId removes the key instead of sending null.
        payParams.put("payId",payId);
        return payParams;
    }

    public final static JSONObject buildDeviceParams(EPay payInfo, Context mContext) throws Exception {
        JSONObject payParams = buildBaseParams(payInfo);
        payParams.put("packageName",ActivityUtils.getPackageName(mContext));
        payParams.put("deviceId",ActivityUtils.getDeviceId(mContext));
        payParams.put("os",EPay.getOs());
        payParams.put("phoneModel",ActivityUtils.getPhoneModel());
        payParams.put("brand",ActivityUtils.getBrand());
        payParams.put("ipAddress",ActivityUtils.getIpAddress());
        payParams.put("appVersion",ActivityUtils.getAppVersion(mContext));
        return payParams;
    }

    public final static JSONObject buildUuidParams(EPay payInfo, Context mContext) throws Exception {
        JSONObject payParams = buildBaseParams(payInfo);
        payParams.putOpt("uuid",payInfo.getSid());
        return payParams;
    }
}
