/*
 * One server opening in GameApi.getOpenTables' list: service_name and open_time as plain Strings,
 * with no date parsing.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 开服信息
 */

public class OpenTableInfo {

    @SerializedName("service_name")
    private String serviceName;
    @SerializedName("open_time")
    private String openTime;

    public String getServiceName() {
        return serviceName;
    }

    public String getOpenTime() {
        return openTime;
    }
}
