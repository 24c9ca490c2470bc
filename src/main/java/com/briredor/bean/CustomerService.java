package com.briredor.bean;

import com.google.a.a.c_2;

import java.util.List;

/**
 * 客服
 */

public class CustomerService {

    /**
     * There are no setters; both lists stay null unless filled some other way.
     */
    @c_2(a = "chat_qq")
    private List<QQ> qq;

    @c_2(a = "chat_qun")
    private List<QQGroup> qqGroup;

    public List<QQ> getQq() {
        return qq;
    }

    public List<QQGroup> getQqGroup() {
        return qqGroup;
    }
}
