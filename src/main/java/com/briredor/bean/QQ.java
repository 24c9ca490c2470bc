package com.briredor.bean;

import com.google.a.a.c_2;

/**
 * QQ
 */

public class QQ {
    @c_2(a = "chat_name")
    private String name;
    @c_2(a = "chat_no")
    private String number;

    /**
     * Read-only; no setters exist for name or number.
     */
    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
