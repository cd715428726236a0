/*
 * Provides one process-wide payment entry point that registers merchant credentials with the
 * payment server, opens the checkout screen and queries order status. getInstance keeps a single
 * instance whose context is replaced on every call. init stores the credentials in static fields
 * and posts them asynchronously; a successful reply fills the sid and the shared ConfigStore
 * values. pay packs the order fields and encoded sid parameters into a PayModel for EPayActivity.
 * queryOrder posts a query and passes the result through a Handler to the caller's listener. init
 * returns before the server answers, so getSid stays empty until that reply arrives.
 */
package com.fentadex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fentadex.sdk.activity.EPayActivity;
import com.fentadex.sdk.model.PayModel;
import com.fentadex.sdk.bean.QueryOrderModel;
import com.fentadex.sdk.util.ConfigStore;
import com.fentadex.sdk.util.HttpClient;
import com.fentadex.sdk.util.PayParams;
import com.fentadex.sdk.util.RequestBuilder;
import com.fentadex.sdk.util.StringUtils;
import com.fentadex.sdk.listener.ConfigResultListener;
import com.fentadex.sdk.listener.HttpListener;
import com.fentadex.sdk.listener.PayResultListener;
import com.fentadex.sdk.listener.QueryOrderListener;

import org.json.JSONObject;

/**
 * E-PAY android SDK入口
 * 
 */
public final class EPay {

    public static final String TAG = "E-PAY";
    final static String sdkVersion = "3.2.8";
    public static final String os = "1";

    /**
     * Volatile so that the unsynchronised first check in getInstance sees a fully built instance
     * published by another thread.
     */
    private static volatile EPay instance = null;
    /**
     * Empty until a successful init reply. init treats any non-empty value as already initialised
     * and returns early.
     */
    private String sid = "";
    /**
     * Replaced by every getInstance call, so pay, the query callbacks and closePayView all use the
     * context passed in most recently.
     */
    private Context context;
    /**
     * Kept so other code can read it back through getPayResultListener after pay hands control to
     * EPayActivity.
     */
    private PayResultListener payResultListener;
    /**
     * Only the latest listener is held, so a reply to an earlier queryOrder call goes to whichever
     * listener was set last.
     */
    private QueryOrderListener queryOrderListener;
    /**
     * Set when the init request is posted and cleared again if it fails, so that init can be called
     * again; sid is filled in only by a successful response.
     */
    private volatile boolean isInit = false;

    /**
     * Static, so values written by init or by the setters are shared process-wide and do not
     * depend on the context passed to getInstance.
     */
    private static String openId;
    private static String token;
    private static String appKey;
    private static String channel;

    private EPay() {
    }

    /**
     * 单例,返回一个EPay对象
     *
     * @return EPay
     */
    public static EPay getInstance(Context context) {
        // Fast path without locking. The second check inside the synchronized block keeps two
        // racing first callers from each building an instance.
        if (instance != null) {
            instance.setContext(context);
            return instance;
        }

        synchronized (EPay.class) {
            if (instance != null) {
                instance.setContext(context);
                return instance;
            }
            instance = new EPay();
            instance.setContext(context);
        }
        return instance;
    }

    /**
     * 初始化支付参数
     *
     * @param openId  应用接口id
     * @param token   应用密钥token
     * @param appKey 应用接口密钥appKey
     * @param channel   金融通道代码channel
     */
    public synchronized EPay init(String openId, String token, String appKey, String channel) {
        // Repeat calls do nothing while init is pending or once a sid exists, so later credentials
        // passed here are ignored.
        if (isInit || StringUtils.isNotEmpty(getSid())) {
            return this;
        }

        // The fields are assigned before validation, so a call rejected below still leaves its
        // values in the static fields.
        EPay.appKey = StringUtils.trimToNull(appKey);
        EPay.openId = StringUtils.trimToNull(openId);
        EPay.token = StringUtils.trimToNull(token);
        EPay.channel = StringUtils.trimToNull(channel);

        if (StringUtils.isEmpty(EPay.appKey) || StringUtils.isEmpty(EPay.openId) || StringUtils.isEmpty(EPay.token) || StringUtils.isEmpty(EPay.channel)) {
            throw new RuntimeException("配置信息不能为空");
        }
        // Set before the request is posted, so a second init while the reply is pending returns at
        // the early check instead of posting again.
        isInit = true;
        initSystemPara(this);

        return this;
    }

    /**
     * Posts the credentials to the init endpoint and stores the returned config in ConfigStore and
     * the sid on the instance; any failure is printed and lets init be called again.
     */
    private void initSystemPara(final EPay single) {
        try {
            String url = ConfigStore.apiHost + "/api/v1/pay/init";

            HttpClient.postAsync(url, RequestBuilder.buildDeviceParams(single, context), new HttpListener() {

                @Override
                public void onSuccess(JSONObject resp) {
                    try {
                        // getString throws when payConfig, qq, showReduce, contractInfo or uuid is
                        // missing. That drops to the catch, which clears isInit, while fields
                        // already copied stay in ConfigStore. referer uses optString, so a missing
                        // referer gives an empty baseUrl rather than a failure.
                        ConfigStore.hiddenPayTypes = resp.getJSONObject("data").getString("payConfig");
                        ConfigStore.qq = resp.getJSONObject("data").getString("qq");
                        ConfigStore.showReduce = resp.getJSONObject("data").getString("showReduce");
                        ConfigStore.contractInfo = resp.getJSONObject("data").getString("contractInfo");
                        ConfigStore.baseUrl = resp.getJSONObject("data").optString("referer");
                        // uuid is read last, so the sid is set only when every required field was
                        // present. ConfigStore.sid mirrors it for code that reads ConfigStore.
                        single.setSid(resp.getJSONObject("data").getString("uuid"));
                        ConfigStore.sid = single.getSid();
                    } catch (Exception e) {
                        e.printStackTrace();
                        single.isInit = false;
                    }
                }

                @Override
                public void onError(Exception e, boolean network) {
                    // Both failure callbacks only clear isInit and report no error to the caller,
                    // who can see a failure only as a sid that stays empty.
                    single.isInit = false;
                }

                @Override
                public void onHttpError(Exception e) {
                    single.isInit = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            single.isInit = false;
        }
    }

    /**
     * 支付订单
     *
     * @param subject       商品名称
     * @param body          商品描述信息
     * @param price         支付金额
     * @param orderId       商户订单号
     * @param userId        商户用户ID
     * @param backPara      商户扩展参数
     * @param payResultListener 第三方支付结果回调函数
     */
    public void pay(String subject, String body, Integer price, String orderId, String userId, String backPara, PayResultListener payResultListener) {

        subject = StringUtils.trimToNull(subject);
        body = StringUtils.trimToNull(body);
        orderId = StringUtils.trimToNull(orderId);
        userId = StringUtils.trimToNull(userId);
        backPara = StringUtils.trimToNull(backPara);
        PayModel payModel = new PayModel();
        try {
            //验证订单信息
            if (subject == null || body == null || price == null || price < 1 || payResultListener == null) {
                Log.e("收银台", "支付参数有误！");
                return;
            }
            this.payResultListener = payResultListener;
            payModel.setSubject(subject);
            payModel.setBody(body);
            payModel.setOrderId(orderId);
            payModel.setUserId(userId);
            payModel.setBackPara(backPara);
            payModel.setPrice(price);
            //获取基础参数
            payModel.setBasePara(PayParams.encode(RequestBuilder.buildSidParams(this)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Intent intent = new Intent(this.context, EPayActivity.class);
        intent.putExtra("payModel", payModel);
        context.startActivity(intent);
    }

    /**
     * 查询支付订单情况
     *
     * @param payId 待支付ID
     * @param queryOrderListener 第三方支付回调函数
     */
    public void queryOrder(Long payId, QueryOrderListener queryOrderListener) {

        // Unlike pay, bad query arguments throw. payId must be at least 1.
        if (payId == null || payId < 1 || queryOrderListener == null) {
            throw new IllegalArgumentException("查询参数不能为空");
        }
        this.queryOrderListener = queryOrderListener;

        initQueryOrder(payId, this);
    }

    private void initQueryOrder(Long payId, final EPay single) {
        // One Message is taken up front. Every path fills it and sends it exactly once: success,
        // parse error, network error, HTTP error, or a throw while posting. On success what is 1
        // and obj holds a QueryOrderModel; otherwise what is 0 and obj holds the Exception.
        final Message message = queryOrderHandler.obtainMessage();
        try {
            String url = ConfigStore.apiHost + "/api/v1/pay/query/pay";

            HttpClient.postAsync(url, RequestBuilder.buildPayQueryParams(single, payId), new HttpListener() {

                @Override
                public void onSuccess(JSONObject resp) {
                    try {
                        JSONObject data = resp.getJSONObject("data");

                        QueryOrderModel queryOrderModel = new QueryOrderModel();
                        // optString, optLong and optInt substitute an empty string or 0 for
                        // missing fields, so only a missing data object reaches the catch.
                        queryOrderModel.setOpenId(data.optString("openId"));
                        queryOrderModel.setAppId(data.optLong("appId"));
                        queryOrderModel.setOrderId(data.optString("orderId"));
                        queryOrderModel.setPayId(data.optLong("payId"));
                        queryOrderModel.setPayType(data.optInt("payType"));
                        queryOrderModel.setPayStatus(data.optString("payStatus"));
                        queryOrderModel.setPayStatusMsg(data.optString("payStatusMsg"));
                        queryOrderModel.setPayTime(data.optString("payTime"));

                        message.what = 1;
                        message.obj = queryOrderModel;
                    } catch (Exception e) {
                        message.what = 0;
                        message.obj = e;
                    }
                    EPay.getInstance(context).queryOrderHandler.sendMessage(message);
                }

                @Override
                public void onError(Exception e, boolean network) {
                    message.what = 0;
                    message.obj = e;
                    EPay.getInstance(context).queryOrderHandler.sendMessage(message);
                }

                @Override
                public void onHttpError(Exception e) {
                    message.what = 0;
                    message.obj = e;
                    EPay.getInstance(context).queryOrderHandler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            message.what = 0;
            message.obj = e;
            EPay.getInstance(context).queryOrderHandler.sendMessage(message);
        }
    }

    /**
     * @return 日志TAG
     */
    public static String getTAG() {
        return TAG;
    }

    /**
     * @return sdk版本号
     */
    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * @return os
     */
    public static String getOs() {
        return os;
    }

    /**
     * 获取openId
     * @return openId
     */
    public String getOpenId() {
        return EPay.openId;
    }

    /**
     * 设置openId
     *
     * @param openId openId
     */
    public void setOpenId(String openId) {
        // The setters write the static fields directly. They skip the trimming and empty checks in
        // init and send nothing to the server.
        EPay.openId = openId;
    }

    /**
     * 获取密钥
     * @return 密钥
     */
    public String getToken() {
        return EPay.token;
    }

    /**
     * 设置密钥
     */
    public void setToken(String token) {
        EPay.token = token;
    }

    /**
     * 获取appKey
     * @return appKey
     */
    public String getAppKey() {
        return EPay.appKey;
    }

    /**
     * 设置appKey
     */
    public void setAppKey(String appKey) {
        EPay.appKey = appKey;
    }

    /**
     * 获取通道代码
     * @return 通道代码
     */
    public String getChannel() {
        return EPay.channel;
    }

    /**
     * 设置通道代码
     */
    public void setChannel(String channel) {
        EPay.channel = channel;
    }

    /**
     * 获取Context对象
     * @return Context对象
     */
    public Context getContext() {
        return context;
    }

    /**
     * 设置Context对象
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 获取sid
     * @return sid
     */
    public String getSid() {
        return sid;
    }

    /**
     * 设置sid
     */
    public void setSid(String sid) {
        this.sid = sid;
    }

    /**
     * 获取支付结果回调
     * @return 支付结果Listener
     */
    public PayResultListener getPayResultListener() {
        return payResultListener;
    }

    /**
     * 关闭支付页面
     */
    public void closePayView() {
        // Finishes whatever context the singleton holds. If that context is not an Activity, the
        // ClassCastException is caught and printed and nothing is closed.
        try {
            ((Activity) EPay.instance.context).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取平台相关信息
     */
    public void loadConfig(final String key, final ConfigResultListener listener) {

        // A null or empty key logs and returns without calling the listener.
        if (key == null || "".equals(key)) {
            Log.e("error", "配置参数有误！");
            return;
        }

        try {
            String url = ConfigStore.apiHost + "/api/v1/pay/config";

            HttpClient.postAsync(url, RequestBuilder.buildUuidParams(this, this.context), new HttpListener() {

                @Override
                public void onSuccess(JSONObject resp) {
                    try {
                        // A key absent from data gives an empty string through optString. A
                        // missing data object also reports an empty string through onSuccess, so
                        // the listener cannot tell the two cases apart.
                        String result = resp.getJSONObject("data").optString(key);
                        listener.onSuccess(result);
                    } catch (Exception e) {
                        listener.onSuccess("");
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询订单处理函数
     */
    private Handler queryOrderHandler = new Handler() {
        // Runs on the Looper of the thread that built the instance, because the no-argument
        // Handler constructor binds to the current thread's Looper. A status of SUCCESS in any
        // letter case reports true with the model. Any other status reports false with the model.
        // An exception reports false with its message and no model.
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                QueryOrderModel queryOrderModel = (QueryOrderModel) msg.obj;
                if (queryOrderModel.getPayStatus().equalsIgnoreCase("SUCCESS")) {
                    EPay.getInstance(EPay.this.context).queryOrderListener.onFinish(true, queryOrderModel.getPayStatusMsg(), queryOrderModel);
                } else {
                    EPay.getInstance(EPay.this.context).queryOrderListener.onFinish(false, queryOrderModel.getPayStatusMsg(), queryOrderModel);
                }
            } else {
                Exception e = (Exception) msg.obj;
                EPay.getInstance(EPay.this.context).queryOrderListener.onFinish(false, e.getMessage(), null);
            }
        }
    };
}
