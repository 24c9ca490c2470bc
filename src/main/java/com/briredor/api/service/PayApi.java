package com.briredor.api.service;

import com.briredor.api.ApiUrls;
import com.briredor.api.result.BaseResult;
import com.briredor.app.UserManager;
import com.briredor.bean.BankCardBindStatus;
import com.briredor.bean.BillRecord;
import com.briredor.bean.CreatePay;
import com.briredor.bean.Denomination;
import com.briredor.net.ServiceFactory;
import com.briredor.util.Md5Utils;

import e.c.t;
import e.c.u;

import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.ab;
import okhttp3.q;

public class PayApi {

    public static a.a.d_2<BaseResult<CreatePay>> createPayOrder(Denomination d) {
        int rand = new Random().nextInt(1000);

        q body = new q.a_2()
                .b("token", UserManager.getToken2())
                .b("good_name", d.getDenomination() + "元")
                .b("os_type", "1")
                .b("pay_money", String.valueOf(d.getPrice()))
                .b("random", String.valueOf(rand))
                .b("sign", Md5Utils.md5("1" + String.valueOf(d.getPrice()) + String.valueOf(rand) + "YOUR_SIGN_SECRET"))
                .a();

        PayIndexService service1 = ServiceFactory.createService(ApiUrls.baseUrl, PayIndexService.class);
        return service1.submitPayIndex(body);

    }

    public static a.a.d_2<BaseResult> queryPayStatus(String orderNo) {
        PayStatusService service = ServiceFactory.createService(ApiUrls.baseUrl, PayStatusService.class);
        return service.fetchPayStatus(orderNo);
    }

    public static a.a.d_2<BaseResult<CreatePay>> createTrumpetOrder(String name1, String name2, String describes, String price) {
        int rand = new Random().nextInt(1000);

        q body = new q.a_2()
                .b("token", UserManager.getToken2())
                .b("good_name", name1 + "-" + name2)
                .b("trade_id", describes)
                .b("os_type", "1")
                .b("pay_money", price)
                .b("random", String.valueOf(rand))
                .b("sign", Md5Utils.md5(describes + String.valueOf(rand) + "YOUR_SIGN_SECRET"))
                .a();

        TrumpetOrderService service1 = ServiceFactory.createService(ApiUrls.baseUrl, TrumpetOrderService.class);
        return service1.submitTrumpetOrder(body);

    }

    public static a.a.d_2<BaseResult<CreatePay>> createBargainOrder(String name1, String name2, String describes, String price) {
        int rand = new Random().nextInt(1000);

        q body = new q.a_2()
                .b("token", UserManager.getToken2())
                .b("good_name", name1 + "-" + name2)
                .b("trade_id", describes)
                .b("os_type", "1")
                .b("pay_money", price)
                .b("random", String.valueOf(rand))
                .b("sign", Md5Utils.md5(describes + String.valueOf(rand) + "YOUR_SIGN_SECRET"))
                .a();

        BargainOrderService service1 = ServiceFactory.createService(ApiUrls.baseUrl, BargainOrderService.class);
        return service1.submitBargainOrder(body);

    }

    public static a.a.d_2<BaseResult> queryTrumpetStatus(String orderNo) {
        TrumpetStatusService service = ServiceFactory.createService(ApiUrls.baseUrl, TrumpetStatusService.class);
        return service.fetchTrumpetStatus(orderNo);
    }

    public static a.a.d_2<BaseResult> queryBargainStatus(String orderNo) {
        BargainStatusService service = ServiceFactory.createService(ApiUrls.baseUrl, BargainStatusService.class);
        return service.fetchBargainStatus(orderNo);
    }

    public static a.a.d_2<BaseResult> checkTrumpetPay(CreatePay createPay) {
        Map<String, String> params = new android.support.v4.e.a_2<>();
        params.put("pay_type", String.valueOf(4));
        params.put("signature", createPay.getSignature());
        TrumpetCheckService service = ServiceFactory.createService(ApiUrls.baseUrl, TrumpetCheckService.class);
        return service.submitTrumpetCheck(params);
    }

    public static a.a.d_2<BaseResult> checkBargainPay(CreatePay createPay) {
        Map<String, String> params = new android.support.v4.e.a_2<>();
        params.put("pay_type", String.valueOf(4));
        params.put("signature", createPay.getSignature());
        BargainCheckService service = ServiceFactory.createService(ApiUrls.baseUrl, BargainCheckService.class);
        return service.submitBargainCheck(params);
    }

    public static a.a.d_2<BaseResult<List<BillRecord>>> getBillRecords(int pageNum) {
        return getBillRecordsPage(pageNum, 20);
    }

    public static a.a.d_2<BaseResult<List<BillRecord>>> getBillRecordsPage(int pageNum, int pageSize) {
        Map<String, String> params = new android.support.v4.e.a_2<>();
        params.put("token", UserManager.getToken2());
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNum", String.valueOf(pageNum));
        BillRecordService service = ServiceFactory.createService(ApiUrls.baseUrl, BillRecordService.class);
        return service.fetchBillRecords(params);
    }

    public static a.a.d_2<BaseResult<BankCardBindStatus>> getBankCardBindStatus() {
        q body = new q.a_2()
                .b("token", UserManager.getToken2())
                .a();
        BankStatusService service = ServiceFactory.createService(ApiUrls.baseUrl, BankStatusService.class);
        return service.fetchBankStatus(body);
    }

    public static a.a.d_2<BaseResult> sendCashSms(String userMobile) {
        int rand = new Random().nextInt(1000);
        q body = new q.a_2()
                .b("token", UserManager.getToken2())
                .b("user_mobile", userMobile)
                .b("random", String.valueOf(rand))
                .b("sign", Md5Utils.md5(userMobile + String.valueOf(rand) + "YOUR_SIGN_SECRET"))
                .a();
        CashSmsService service = ServiceFactory.createService(ApiUrls.baseUrl, CashSmsService.class);
        return service.submitCashSms(body);
    }

    public static a.a.d_2<BaseResult> bindBankCard(String bankId, String bankAddress, String bankCardNo, String realName, String userMobile, String randCode) {
        q body = new q.a_2()
                .b("token", UserManager.getToken2())
                .b("bank_id", bankId)
                .b("bank_address", bankAddress)
                .b("bank_card_no", bankCardNo)
                .b("real_name", realName)
                .b("user_mobile", userMobile)
                .b("rand_code", randCode)
                .a();

        BindBankService service = ServiceFactory.createService(ApiUrls.baseUrl, BindBankService.class);
        return service.submitBankBind(body);
    }

    public static a.a.d_2<BaseResult> withdrawCash(int cash) {
        q body = new q.a_2()
                .b("token", UserManager.getToken2())
                .b("cash", String.valueOf(cash))
                .a();

        WithdrawService service = ServiceFactory.createService(ApiUrls.baseUrl, WithdrawService.class);
        return service.submitWithdraw(body);
    }

    private interface PayIndexService {
        @e.c.o(a = "/pay/index")
        a.a.d_2<BaseResult<CreatePay>> submitPayIndex(@e.c.a_2 ab body);
    }

    private interface PayStatusService {
        @e.c.f_2(a = "/pay/status")
        a.a.d_2<BaseResult> fetchPayStatus(@t(a = "order_no") String orderNo);
    }

    private interface TrumpetOrderService {
        @e.c.o(a = "/pay/trumpetorder")
        a.a.d_2<BaseResult<CreatePay>> submitTrumpetOrder(@e.c.a_2 ab body);
    }

    private interface BargainOrderService {
        @e.c.o(a = "/pay/bargainbyorder")
        a.a.d_2<BaseResult<CreatePay>> submitBargainOrder(@e.c.a_2 ab body);
    }

    private interface TrumpetStatusService {
        @e.c.f_2(a = "/pay/trumpetstatus")
        a.a.d_2<BaseResult> fetchTrumpetStatus(@t(a = "order_no") String orderNo);
    }

    private interface BargainStatusService {
        @e.c.f_2(a = "/pay/bargainbystatus")
        a.a.d_2<BaseResult> fetchBargainStatus(@t(a = "order_no") String orderNo);
    }

    private interface TrumpetCheckService {
        @e.c.f_2(a = "/pay/trumpetc")
        a.a.d_2<BaseResult> submitTrumpetCheck(@u Map<String, String> parameters);
    }

    private interface BargainCheckService {
        @e.c.f_2(a = "/pay/bargainbyc")
        a.a.d_2<BaseResult> submitBargainCheck(@u Map<String, String> parameters);
    }

    private interface BillRecordService {
        @e.c.f_2(a = "/wallets/list")
        a.a.d_2<BaseResult<List<BillRecord>>> fetchBillRecords(@u Map<String, String> parameters);
    }

    private interface BankStatusService {
        @e.c.o(a = "/cash/status")
        a.a.d_2<BaseResult<BankCardBindStatus>> fetchBankStatus(@e.c.a_2 ab body);
    }

    private interface CashSmsService {
        @e.c.o(a = "/cash/sendmess")
        a.a.d_2<BaseResult> submitCashSms(@e.c.a_2 ab body);
    }

    private interface BindBankService {
        @e.c.o(a = "/cash/bank")
        a.a.d_2<BaseResult> submitBankBind(@e.c.a_2 ab body);
    }

    private interface WithdrawService {
        @e.c.o(a = "/cash/drawing")
        a.a.d_2<BaseResult> submitWithdraw(@e.c.a_2 ab body);
    }
}
