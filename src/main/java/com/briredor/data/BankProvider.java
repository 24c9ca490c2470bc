/*
 * Supplies a fixed list of Bank entries, each an id paired with a bank name.
 */
package com.briredor.data;

import com.briredor.bean.Bank;

import java.util.ArrayList;
import java.util.List;

public class BankProvider {

    /**
     * Builds a new list on each call, so a caller may sort or edit it without affecting later
     * calls; ids run from 1 to 15 in insertion order.
     */
    public static List<Bank> getBanks() {
        List<Bank> banks = new ArrayList<>();
        banks.add(new Bank(1, "招商银行"));
        banks.add(new Bank(2, "平安银行"));
        banks.add(new Bank(3, "中信银行"));
        banks.add(new Bank(4, "广发银行"));
        banks.add(new Bank(5, "兴业银行"));
        banks.add(new Bank(6, "光大银行"));
        banks.add(new Bank(7, "华夏银行"));
        banks.add(new Bank(8, "交通银行"));
        banks.add(new Bank(9, "中国银行"));
        banks.add(new Bank(10, "浦发银行"));
        banks.add(new Bank(11, "中国农业银行"));
        banks.add(new Bank(12, "中国民生银行"));
        banks.add(new Bank(13, "中国工商银行"));
        banks.add(new Bank(14, "中国建设银行"));
        banks.add(new Bank(15, "中国邮政储蓄银行"));
        return banks;
    }
}
