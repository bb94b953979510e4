/*
 * Event tags, each paired with an int code; toString shows only that code, so AddMoney prints
 * "EventTag{value=102}" without its name.
 */
package cn.lannevo.baba.core;

import java.io.Serializable;

/**
 * 全局事件标志
 */

public enum EventTag implements Serializable {
    NoEvent(1), SendSMSCountDonwn(100), CANNOTUSE(101),AddMoney(102),Pay(103),BuyVip(104),LoginSuccess(105),ChangePhoneSuccess(106),EventSomething(2);

    private int value;

    private EventTag(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "EventTag{" +
                "value=" + value +
                '}';
    }
}
