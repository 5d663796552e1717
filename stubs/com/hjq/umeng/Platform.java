/*
 * Stand-in for the UMeng share SDK's platforms: the apps that a share goes to, by package.
 */
package com.hjq.umeng;

public enum Platform {
    WECHAT("微信", "com.tencent.mm"),
    QQ("QQ", "com.tencent.mobileqq");

    public final String title;
    public final String packageName;

    Platform(String title, String packageName) {
        this.title = title;
        this.packageName = packageName;
    }
}
