/*
 * Holds SDK-wide settings as mutable public static strings that other classes read and overwrite,
 * plus helpers that turn the string flags into booleans. A flag counts as true only when it equals
 * "1". Pay-type visibility combines the enum's own isShow with the comma-separated exclusion list
 * in hiddenPayTypes.
 */
package com.fentadex.sdk.util;

import com.fentadex.sdk.enums.PayTypeEnum;

/**
 * 配置存储器
 */
public final class ConfigStore {
    // 不显示的支付方式数据，逗号分隔
    public static String hiddenPayTypes = "2";
    public static String versionDate = "20180101";
    public static String channelId = "";
    // 默认用户id
    public static String defaultUuid = "-1";
    public static String loginFlag = "0";
    // 服务器基地址
    public static String baseUrl = "";
    // 接口服务器地址
    public static String apiHost = "https://api.sdkhost.example";
    // 订单服务器地址
    public static String shopHost = "https://shop.example";
    public static String qq = "";
    // 是否显示优惠，"1"为显示
    public static String showReduce = "";
    public static String contractInfo = "";
    public static String sid = "";

    /**
     * 取服务器基地址，未设置时返回默认地址
     */
    public final static String getBaseUrl(){
        // When baseUrl is blank by StringUtils' test, the fixed default host is returned instead
        // of the field.
        if(StringUtils.isBlank(baseUrl)){
            return "https://www.sdk-server.example";
        }
        return baseUrl;
    }

    /**
     * 取登录标记
     */
    public final static boolean isLoginFlagSet(){
        return "1".equals(loginFlag);
    }

    /**
     * 是否显示优惠信息
     */
    public final static boolean isDiscountShown(){
        return "1".equals(showReduce);
    }

    /**
     * 判断微信这样的支付方式是否可以用
     * @param payType 微信、支付宝类型
     */
    public static boolean isPayTypeShown(PayTypeEnum payType) {
        //空值的话，不进行隐藏处理
        if(StringUtils.isEmpty(hiddenPayTypes)){
            return payType.isShow();
        }
        String[] hiddenTypes = hiddenPayTypes.split(",");
        if(hiddenTypes==null||hiddenTypes.length==0){return payType.isShow();}
        boolean show = true;
        for(String hiddenType:hiddenTypes){
            // Each entry is trimmed and compared as text with the enum's numeric value, so with
            // hiddenPayTypes "2, 5" a type whose value is 5 is hidden; a repeated entry just sets
            // show to false again.
            if((payType.getValue()+"").equals(StringUtils.trim(hiddenType))){
                show = false;
            }
        }
        return show&&payType.isShow();
    }
}
