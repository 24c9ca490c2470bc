/*
 * Holds a bank card binding reply as parsed by Gson: the card text from "bank_info" and the nested
 * withdrawal record from "bank_cash_record", each exposed through a getter and setter.
 */
package com.briredor.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 银行卡绑定状态信息
 */

public class BankCardBindStatus {

    @SerializedName("bank_info")
    private String bankCardInfo;

    @SerializedName("bank_cash_record")
    private WithdrawRecord withdrawRecord;

    public String getBankCardInfo() {
        return bankCardInfo;
    }

    public void setBankCardInfo(String bankCardInfo) {
        this.bankCardInfo = bankCardInfo;
    }

    public WithdrawRecord getWithdrawRecord() {
        return withdrawRecord;
    }

    public void setWithdrawRecord(WithdrawRecord withdrawRecord) {
        this.withdrawRecord = withdrawRecord;
    }
}
