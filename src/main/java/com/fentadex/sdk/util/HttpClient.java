/*
 * Sends a signed JSON POST on a new background thread and reports the outcome through HttpListener
 * callbacks. Before sending, params is changed in place: a default uuid is filled in, any old sign
 * and the token are removed, the remaining entries become a sorted query string, and the MD5 of
 * that string plus the token is added as sign. The raw response goes to onHttpSuccess first. Then
 * status "0" calls onSuccess, "110" calls onError with true, other statuses and runtime failures
 * call onError with false, and checked exceptions such as IO or JSON errors reach onHttpError.
 */
package com.fentadex.sdk.util;

import android.util.Log;

import com.fentadex.sdk.listener.HttpListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpClient {

    /**
     * 异步请求服务端
     * @param url 地址
     * @param params 参数
     * @param listener 请求监听器
     */
    public final static void postAsync(final String url, final JSONObject params, final HttpListener listener){
        // Every callback runs on this worker thread, not on the caller's thread, so listeners that
        // touch the UI must switch threads themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // 参数处理
                    prepareParams(params);
                    // 把token从参数中摘出
                    String token = (String)params.opt("token");
                    // The token is removed before the query string is built, so it is used only as
                    // the signing suffix and is absent from the posted body.
                    params.remove("token");
                    // token拼接在参数串之后
                    String paraUrl = PayParams.buildQueryString(params);
                    Log.e("paraUrl:",paraUrl);
                    String signStr = SignUtils.md5Sign(paraUrl,token);
                    params.put("sign",signStr);
                    String postData = params.toString();
                    Log.e("signStr:",signStr);
                    // 构建服务请求对象
                    HttpURLConnection conn = openConnection(url);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestProperty("Content-type","application/json");
                    conn.connect();
                    // 把发送数据写入流中
                    OutputStream os = conn.getOutputStream();
                    os.write(postData.getBytes("UTF-8"));
                    os.flush();
                    // 打开网络流
                    BufferedReader reader = new BufferedReader(new InputStreamReader(
                            conn.getInputStream(), "UTF-8"));
                    // 读取返回数据
                    String line;
                    StringBuilder postRet = new StringBuilder(64);
                    while( (line = reader.readLine()) != null){
                        postRet.append(line);
                    }
                    reader.close();
                    String strRet = postRet.toString();
                    //调用回调方法
                    if(listener!=null){
                        listener.onHttpSuccess(strRet);
                        if(StringUtils.isNotEmpty(strRet)){
                            // A non-empty body that is not valid JSON, or that has no status,
                            // throws JSONException. That is a checked exception, so it reaches
                            // onHttpError after onHttpSuccess has already run.
                            JSONObject retData = new JSONObject(strRet);
                            if(retData!=null&&"0".equals(retData.getString("status"))){
                                listener.onSuccess(retData);
                            }else if(retData!=null&&"110".equals(retData.getString("status"))){
                                listener.onError(new Exception(retData.getString("msg")), true);
                            }else{
                                if(retData!=null&&!"0".equals(retData.getString("status"))){
                                    // This is caught by the RuntimeException handler below, which
                                    // reports it as onError with false.
                                    throw new RuntimeException(retData.getString("msg"));
                                }
                            }
                        }
                    }
                }catch (RuntimeException e){
                    e.printStackTrace();
                    if(listener!=null){
                        listener.onError(e, false);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(listener!=null){
                        listener.onHttpError(e);
                    }
                }
            }
        }).start();
    }

    public final static HttpURLConnection openConnection(String urlStr) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        // Both the connect timeout and the read timeout are 15 000 ms.
        conn.setConnectTimeout(15*1000);
        conn.setReadTimeout(15*1000);
        return conn;
    }

    private static void prepareParams(JSONObject params) throws JSONException {
        // 默认的用户id
        if(StringUtils.isEmpty(params.optString("uuid"))){
            params.put("uuid", ConfigStore.defaultUuid);
        }
        // 删除可能存在的签名
        params.remove("sign");
    }
}
