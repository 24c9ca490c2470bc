/*
 * Pairs a top-up denomination with its price as two ints, both set once in the constructor and
 * read through getters.
 */
package com.briredor.bean;

/**
 * 充值面额
 */
public class Denomination {
    private int denomination;
    private int price;

    public Denomination(int denomination, int price) {
        this.denomination = denomination;
        this.price = price;
    }

    public int getDenomination() {
        return denomination;
    }

    public int getPrice() {
        return price;
    }
}
