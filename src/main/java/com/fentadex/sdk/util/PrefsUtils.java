/*
 * Reads and writes single typed values in private SharedPreferences files, with epay_data as the
 * default file. The runtime class of the value picks the typed put or get call. Writes are saved
 * through EditorCompat, which prefers the asynchronous apply and uses the synchronous commit
 * otherwise.
 */
package com.fentadex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * SharedPreferences操作辅助
 */
public final class PrefsUtils {
    public static void putValue(Context context, String key, Object val) {
        putValueInFile(context, "epay_data", key, val);
    }

    /**
     * 存储数据片段
     * @param context Context
     * @param prefsName String
     * @param key String
     * @param val Object
     */
    public static void putValueInFile(Context context, String prefsName, String key, Object val) {
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (val instanceof String) {
            editor.putString(key, (String)val);
        } else if (val instanceof Integer) {
            editor.putInt(key, (Integer)val);
        } else if (val instanceof Boolean) {
            editor.putBoolean(key, (Boolean)val);
        } else if (val instanceof Float) {
            editor.putFloat(key, (Float)val);
        } else if (val instanceof Long) {
            editor.putLong(key, (Long)val);
        }else{
            // Any other type, such as Double, is stored as its toString text, so it reads back
            // only through a String default; a null val throws NullPointerException here.
            editor.putString(key,val.toString());
        }
        EditorCompat.applyOrCommit(editor);
    }

    /**
     * 从默认配置文件中取数据片段
     * @param key String
     * @param val Object
     * @param context Context
     */
    public static Object getValue(Context context, String key, Object val){
        return getValueFromFile(context, "epay_data", key, val);
    }

    /**
     * 从指定配置文件中取数据片段
     * @param context Context
     * @param filename String
     * @param key String
     * @param val Object
     * @return Object
     */
    public static Object getValueFromFile(Context context, String filename, String key, Object val){
        SharedPreferences prefs = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        // The default val also picks the type: getValue(ctx, "count", 0) reads an int and returns
        // 0 when the key is missing. Reading a key stored under a different type throws
        // ClassCastException from SharedPreferences.
        if (val instanceof String) {
            return prefs.getString(key, (String)val);
        } else if (val instanceof Integer) {
            return prefs.getInt(key, (Integer)val);
        } else if (val instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean)val);
        } else if (val instanceof Float) {
            return prefs.getFloat(key, (Float)val);
        } else if (val instanceof Long) {
            return prefs.getLong(key, (Long)val);
        }
        // A null default, or an unsupported type such as Double, returns null without reading the
        // file.
        return null;
    }


    /**
     * 优先通过反射调用apply提交，不可用时回退到commit
     */
    private static class EditorCompat {

        /**
         * Looked up once, when EditorCompat is first used, and shared by every later write.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class cls = SharedPreferences.Editor.class;
                // On platforms whose Editor has no apply method, applyMethod stays null and every
                // write uses commit.
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }
            return null;
        }

        public static void applyOrCommit(SharedPreferences.Editor editor) {
            if (applyMethod != null) {
                try {
                    applyMethod.invoke(editor);
                    return;
                } catch (IllegalArgumentException unused) {
                    // fall through
                } catch (InvocationTargetException unused) {
                    // fall through
                } catch (IllegalAccessException unused) {
                    // fall through
                }
            }
            // commit writes synchronously on the calling thread; this line is reached when apply
            // is missing or its reflective call fails.
            editor.commit();
        }
    }
}
