/*
 * Preference keys, each holding a string equal to its constant name, which getName returns, e.g.
 * splashAdInfo gives "splashAdInfo".
 */
package cn.lannevo.baba.core;

/**
 * 全局偏好常量
 */

public enum SpConstant {
    openId("openId"),userId("userId"),apiToken("apiToken"),userInfo("userInfo"),
    splashAdInfo("splashAdInfo"),nomoreshow("nomoreshow");

    private String name;

    private SpConstant(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
