/*
 * Names the two pay channels with the integer codes 1 and 2 that travel as payType in orders and
 * results.
 */
package com.fentadex.sdk.enums;

public enum PayTypeEnum {
    ALIPAY(1),
    WX(2);
    private int value;

    PayTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Every type is shown unless ConfigStore's hidden pay types name it.
     */
    public boolean isShow() {
        return true;
    }
}
