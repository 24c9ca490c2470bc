/*
 * An immutable bank entry: an id and a name, set only through the constructor.
 */
package com.briredor.bean;

/**
 * 银行
 */

public class Bank {

    private int id;
    private String name;

    public Bank(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
