/* Stand-in for the UMeng SDK (common + share, not served): the members this app calls, written from its callers. */
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

/** Records the keys of the share platforms. */
public class PlatformConfig {

    private static final Map<String, String[]> KEYS = new HashMap<>();

    public static void setWeixin(String appId, String appSecret) {
        KEYS.put("weixin", new String[]{appId, appSecret});
    }

    public static void setQQZone(String appId, String appKey) {
        KEYS.put("qq", new String[]{appId, appKey});
    }
}
