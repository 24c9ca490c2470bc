/*
 * Holds one bill line from the server: Gson maps "use_title", "pay_money", "add_time", "use_type"
 * and "wallets_type" onto the fields, and getters and setters expose them.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 账单记录
 */

public class BillRecord {
    @SerializedName("use_title")
    private String title;

    @SerializedName("pay_money")
    private String money;

    @SerializedName("add_time")
    private String time;

    @SerializedName("use_type")
    private int consumeType;

    @SerializedName("wallets_type")
    private int billType;

    /**
     * Being protected, this constructor can be called only from this package or a subclass.
     * Amounts and times are kept as the server's strings and are never parsed into numbers or
     * dates.
     */
    protected BillRecord(String title, String money, String time, int consumeType, int billType) {
        this.title = title;
        this.money = money;
        this.time = time;
        this.consumeType = consumeType;
        this.billType = billType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns the raw "use_type" code, or 0 if that key was absent; what each code means is left
     * to the caller.
     */
    public int getConsumeType() {
        return consumeType;
    }

    public void setConsumeType(int consumeType) {
        this.consumeType = consumeType;
    }

    public int getBillType() {
        return billType;
    }

    public void setBillType(int billType) {
        this.billType = billType;
    }
}
