package com.briredor.bean;

import com.google.a.a.c_2;

/**
 * 银行卡绑定状态信息
 */

public class BankCardBindStatus {

    /**
     * Both fields are null until set; no constructor gives them other values.
     */
    @c_2(a = "bank_info")
    private String bankCardInfo;

    @c_2(a = "bank_cash_record")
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
