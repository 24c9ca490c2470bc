/*
 * Stores a withdrawal amount and a cost rate, and derives the net amount after that rate.
 */
package com.briredor.bean;

public class WithdrawAmount {
    private int amount;

    private float costRate;

    public WithdrawAmount(int amount, float costRate) {
        this.amount = amount;
        this.costRate = costRate;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * The cast truncates toward zero: amount 99 with costRate 0.1 gives about 89.1, which is
     * returned as 89.
     */
    public int getActualIncome() {
        return (int) (amount * (1 - costRate));
    }
}
