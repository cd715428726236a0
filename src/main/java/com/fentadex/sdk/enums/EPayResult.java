/*
 * Maps integer payment result codes to enum constants, each holding a code and a message; both
 * lookups scan every constant in declaration order.
 */
package com.fentadex.sdk.enums;

public enum EPayResult {
    SUCCESS_CODE(1, "支付成功"),
    FAIL_CODE(2, "支付失败");
    private int code;
    private String msg;

    EPayResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static EPayResult findByCode(int code) {
        for (EPayResult value : EPayResult.values()) {
            if (code == value.getCode()) {
                return value;
            }
        }
        // Returns null for any code other than 1 or 2, so callers must check before using the
        // result.
        return null;
    }

    public static boolean validate(int code) {
        for (EPayResult value : EPayResult.values()) {
            if (code == value.getCode()) {
                return true;
            }
        }
        return false;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
