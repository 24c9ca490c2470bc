/* Stand-in for the UMeng SDK (common + share, not served): the members this app calls, written from its callers. */
package com.umeng.socialize.bean;

/** The share platforms. */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE
}
