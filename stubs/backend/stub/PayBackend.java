package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the payment provider's backend (the SDK's API host, shop host and web base), for
 * tests only: a small HTTP server on 127.0.0.1 that checks every request's sign with the app's
 * token, hands out session uuids, keeps orders in memory, and leaves each order unpaid until a test calls
 * markPaid; a test's call to busy makes one path answer status 110.
 */
public final class PayBackend {

    private static final String[] ORDER_FIELDS = {"subject", "body", "price", "payType", "orderId", "userId", "backPara"};

    private final HttpServer server;
    private final String token;
    private final long appId;
    private final JSONObject settings;
    private final Map<Long, JSONObject> orders = new HashMap<Long, JSONObject>();
    private long lastPayId;
    private volatile String busyPath = "";

    /**
     * @param settings answered by /config, and with a new uuid by /init (payConfig, qq, showReduce,
     *                 contractInfo, referer)
     */
    public PayBackend(String token, long appId, JSONObject settings) throws IOException {
        this.token = token;
        this.appId = appId;
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized long lastPayId() {
        return lastPayId;
    }

    public synchronized void markPaid(long payId) throws JSONException {
        orders.get(payId).put("payStatus", "SUCCESS").put("payStatusMsg", "支付成功")
                .put("payTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    /**
     * Makes requests to path answer status 110 with a busy message, until busy("") is called.
     */
    public void busy(String path) {
        busyPath = path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String answer;
        if ("GET".equals(exchange.getRequestMethod()) && "/pay.jsp".equals(path)) {
            answer = "<html><head><meta charset=\"utf-8\"><script>"
                    + "window.loadUrl = function (url) { window.location.href = url; };"
                    + "</script></head><body></body></html>";
        } else if (path.equals(busyPath)) {
            answer = "{\"status\":\"110\",\"msg\":\"网络繁忙\"}";
        } else {
            try {
                JSONObject params = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                answer = (signOf(params).equals(params.optString("sign")) ? answer(path, params) : refuse("签名错误")).toString();
            } catch (Exception e) {
                answer = refuse(String.valueOf(e.getMessage())).toString();
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private synchronized JSONObject answer(String path, JSONObject params) throws Exception {
        if ("/api/v1/pay/init".equals(path)) {
            return ok(new JSONObject(settings.toString()).put("uuid", UUID.randomUUID().toString()));
        } else if ("/api/v1/pay/config".equals(path)) {
            return ok(settings);
        } else if ("/api/v1/pay/pre".equals(path)) {
            return placeOrder(params);
        }
        JSONObject order = orders.get(params.optLong("payId"));
        if (order == null) {
            return refuse("订单不存在");
        } else if ("/api/v1/pay/query".equals(path)) {
            return ok("SUCCESS".equals(order.getString("payStatus")));
        } else if ("/api/v1/pay/query/pay".equals(path)) {
            return ok(order);
        }
        return refuse("未知接口");
    }

    private JSONObject placeOrder(JSONObject params) throws Exception {
        if (params.optString("subject").isEmpty() || params.optInt("price") < 1) {
            return refuse("订单参数有误");
        }
        long payId = ++lastPayId;
        JSONObject order = new JSONObject().put("payId", payId).put("appId", appId)
                .put("openId", params.optString("openId"))
                .put("payStatus", "NOTPAY").put("payStatusMsg", "未支付").put("payTime", "");
        StringBuilder info = new StringBuilder(params.optInt("payType") == 2 ? "weixin://wap/pay?" : "");
        info.append("payId=").append(payId);
        for (String field : ORDER_FIELDS) {
            String value = params.optString(field);
            order.put(field, value);
            info.append('&').append(field).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        orders.put(payId, order);
        return ok(new JSONObject().put("payId", payId).put("info", info.toString()));
    }

    /**
     * The parameters without sign, keys sorted, k=v joined by &amp;, then the token, MD5 hex.
     */
    private String signOf(JSONObject params) throws Exception {
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!"sign".equals(key)) {
                keys.add(key);
            }
        }
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(text.length() == 0 ? "" : "&").append(key).append('=').append(params.get(key));
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest((text + token).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("status", "0").put("data", data);
    }

    private static JSONObject refuse(String message) {
        try {
            return new JSONObject().put("status", "1").put("msg", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
