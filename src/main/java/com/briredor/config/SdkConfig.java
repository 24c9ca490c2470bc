/*
 * Reads channel settings once from the bundled "/META-INF/xiangwan_sdk" resource and serves them
 * through static getters. Every getter calls loadConfig first, so calling init is optional. The
 * first call parses the text into a Config, and later calls return the cached one. Parsing also
 * writes the raw text to a "cps" file in the app's external directory.
 */
package com.briredor.config;

import android.text.TextUtils;

import com.briredor.app.AppContext;
import com.briredor.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * sdk渠道配置
 * 配置方法: 在 META-INF/xiangwan_sdk 添加字段 curstomId (此处写入渠道名称或id),platformId(平台号)
 * 例: curstomId:xiaomi,platformId:0
 * <p>
 * 多个逗号分开
 * 每个字段之间用: 分离
 */
public class SdkConfig {

    /**
     * Null until the first load. After that it is never replaced, even when that load failed and
     * only the defaults were set.
     */
    private static Config config;

    public static void init() {
        loadConfig();
    }

    /**
     * 获取渠道名称  不会为 null
     */
    public static String getChannel() {
        loadConfig();
        LogUtil.log("channel", TextUtils.isEmpty(config.customId) ? "null" : config.customId);
        // Never null: the default is "1", and parsing only assigns the second part of a two-part
        // split, which split never leaves null.
        return config.customId;
    }

    /**
     * 获取平台(游戏)id
     */
    public static String getPlatformId() {
        loadConfig();
        return config.platformId;
    }

    /**
     * 读取配置文件
     */
    private static void loadConfig() {
        // This early return means the resource is read and the cache file written only on the
        // first call; every later getter call returns at once.
        if (config != null) return;
        Config temp = new Config();
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            //获取字段
            is = SdkConfig.class.getResourceAsStream("/META-INF/xiangwan_sdk");
            // A missing resource leaves is null, so the defaults are kept: "" for platformId and
            // "1" for customId.
            if (is != null) {
                isr = new InputStreamReader(is);
                br = new BufferedReader(isr);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are joined with no separator, so fields on separate lines still need
                    // commas between them. For example, "a:1" followed by "b:2" becomes "a:1b:2",
                    // which splits into three parts and is skipped.
                    sb.append(line);
                }
                String str = sb.toString();
                if (!TextUtils.isEmpty(str)) {
                    String[] arrays = str.split(",");
                    for (String field : arrays) {
                        if (TextUtils.isEmpty(field)) continue;
                        // For example, "curstomId:xiaomi,platformId:0" gives the fields
                        // "curstomId:xiaomi" and "platformId:0"; each splits into two parts, so
                        // customId becomes "xiaomi" and platformId becomes "0". A value that
                        // contains a colon splits into three parts, and that field is ignored, as
                        // are any keys other than these two.
                        String[] texts = field.split(":");
                        if (texts.length == 2) {
                            if (TextUtils.equals(texts[0], "platformId")) {
                                temp.platformId = texts[1];
                            } else if (TextUtils.equals(texts[0], "curstomId")) {
                                temp.customId = texts[1];
                            }
                        }
                        // Writes the whole joined text, not just this field. The stream is opened
                        // without append, so the file ends up holding that text once.
                        saveToCache(str);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after the finally block even when reading threw, so a failed read still caches the
        // defaults, and no later call retries.
        config = temp;
    }

    /**
     * 将配置内容写入缓存文件 cps
     */
    private static void saveToCache(String content) {
        File file = new File(AppContext.getExternalAppDir(), "cps");
        FileOutputStream fileOutputStream = null;
        // Any IOException, including a failure to create the file, is printed and dropped, so
        // loading the config still completes.
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(content.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private static class Config {
        /**
         * Defaults kept when the resource is missing or a key is absent: an empty platform id and
         * channel "1".
         */
        String platformId = ""; // 平台
        String customId = "1";//默认值1
    }
}
