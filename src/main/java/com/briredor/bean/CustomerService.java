/*
 * Read-only contact lists for customer service: Gson fills the "chat_qq" and "chat_qun" lists, and
 * only getters expose them.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 客服
 */

public class CustomerService {

    @SerializedName("chat_qq")
    private List<QQ> qq;

    @SerializedName("chat_qun")
    private List<QQGroup> qqGroup;

    public List<QQ> getQq() {
        return qq;
    }

    public List<QQGroup> getQqGroup() {
        return qqGroup;
    }
}
