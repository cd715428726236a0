/*
 * Turns JSON parameter objects into other forms: a sorted key=value&... string used as signing
 * input, JSON text, or a HashMap. buildQueryString and encode both go through copyNonNull first,
 * which drops entries whose opt value is null.
 */
package com.fentadex.sdk.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 参数对象
 */
public final class PayParams {

    /**
     * 把json对象里的内容，以key=value[&key=value]的形式拼接并排序
     */
    public static String buildQueryString(JSONObject params) throws JSONException {
        JSONObject nonNullParams = PayParams.copyNonNull(params);
        //对象为空，返回空串
        if(nonNullParams==null){return "";}
        Iterator<String> iterator = nonNullParams.keys();
        if(iterator ==null){return "";}
        List<String> keyList = new ArrayList();
        while(iterator.hasNext()){
            keyList.add(iterator.next());
        }
        // Keys are sorted in String natural order, so the signed string does not depend on
        // JSONObject's iteration order; for example {b:2,a:1} becomes a=1&b=2.
        Collections.sort(keyList);
        StringBuffer buffer = new StringBuffer(64);
        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            if(key!=null&&!key.equals("")){
                Object value = nonNullParams.opt(key);
                // Values are appended in their toString form without URL encoding, and empty keys
                // are skipped.
                buffer.append(key).append("=").append(value==null?"":value).append("&");
            }
        }
        // 没有可拼接的词条时返回空串
        if(buffer.length()==0){return "";}
        // Drops the trailing '&' left by the loop.
        return buffer.substring(0, buffer.length()-1);
    }

    /**
     * 复制json对象，并去除为空的词条
     */
    public static JSONObject copyNonNull(JSONObject params) throws JSONException {
       //对象为空，返回空对象
        if(params==null){return new JSONObject();}
        Iterator<String> iterator = params.keys();
        if(iterator ==null){return  new JSONObject();}
        // 去除为空的词条
        JSONObject nonNullParams = new JSONObject();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if(key==null){continue;}
            Object val = params.opt(key);
            if(val==null){continue;}
            // JSONObject.NULL is not Java null, so explicit JSON nulls pass the filter above and
            // are kept.
            nonNullParams.putOpt(key, val);
        }
        return nonNullParams;
    }
    
    /**
     * 把json对象里不为空的词条编码为json文本
     */
    public static String encode(JSONObject params) throws JSONException {
        return copyNonNull(params).toString();
    }

    /**
     * json对象转Hash对象
     */
    public static HashMap<String, Object> toHashMap(JSONObject params){
        if(params==null){return new HashMap<String, Object>();}
        Iterator<String> iterator = params.keys();
        if(iterator ==null){return  new HashMap<String, Object>();}
        HashMap<String, Object> map = new HashMap<String, Object>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Object val = params.opt(key);
            // Unlike copyNonNull, nothing is filtered here, and nested JSON values are put into
            // the map as they are.
            map.put(key, val);
        }
        return map;
    }
}
