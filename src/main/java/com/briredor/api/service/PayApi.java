/*
 * Builds and sends the payment, order-status, bill-history and cash-out requests for the signed-in
 * user, each as a Retrofit call that emits a BaseResult through an RxJava Flowable. Every public
 * method reads the current token from UserManager, packs its arguments into a form body or query
 * map, then gets a service from ServiceFactory for ApiUrls.baseUrl and returns that service's
 * Flowable. The order, recharge and SMS requests add a random number and an MD5 "sign" over some
 * fields. The private interfaces at the end declare the endpoints.
 */
package com.briredor.api.service;

import android.support.v4.util.ArrayMap;

import com.briredor.api.ApiUrls;
import com.briredor.api.result.BaseResult;
import com.briredor.app.UserManager;
import com.briredor.bean.BankCardBindStatus;
import com.briredor.bean.BillRecord;
import com.briredor.bean.CreatePay;
import com.briredor.bean.Denomination;
import com.briredor.net.ServiceFactory;
import com.briredor.util.Md5Utils;

import java.util.List;
import java.util.Map;
import java.util.Random;

import io.reactivex.Flowable;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class PayApi {

    /**
     * Creates a recharge order for the chosen denomination and emits the CreatePay the server
     * returns. good_name is the denomination followed by the 元 character, and pay_money is
     * String.valueOf of the price.
     */
    public static Flowable<BaseResult<CreatePay>> createPayOrder(Denomination d) {
        // nextInt(1000) gives 0 to 999 from a fresh Random on each call; the same number must go
        // both into the "random" field and into the sign input.
        int rand = new Random().nextInt(1000);

        // The sign input is "1" (the os_type value), then the price text, then rand, then the
        // fixed suffix string, joined with no separators. With price text "10" and rand 42 the
        // hashed text starts "11042". Changing any of those fields without changing the sign input
        // in the same way makes them disagree.
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("good_name", d.getDenomination() + "元")
                .add("os_type", "1")
                .add("pay_money", String.valueOf(d.getPrice()))
                .add("random", String.valueOf(rand))
                .add("sign", Md5Utils.md5("1" + String.valueOf(d.getPrice()) + String.valueOf(rand) + "YOUR_SIGN_SECRET"))
                .build();

        // The service is fetched from ServiceFactory on every call. With Retrofit's RxJava
        // adapter, the request is sent only when the returned Flowable is subscribed.
        PayIndexService service1 = ServiceFactory.createService(ApiUrls.baseUrl, PayIndexService.class);
        return service1.submitPayIndex(body);

    }

    /**
     * Polls the status of a recharge order by passing orderNo as the order_no query parameter.
     */
    public static Flowable<BaseResult> queryPayStatus(String orderNo) {
        PayStatusService service = ServiceFactory.createService(ApiUrls.baseUrl, PayStatusService.class);
        return service.fetchPayStatus(orderNo);
    }

    /**
     * Builds the form the same way as createBargainOrder, except that it posts to the
     * trumpet-order endpoint. The sign covers only describes (sent as trade_id) and rand, plus the
     * suffix. good_name joins name1 and name2 with "-", and price is sent as given.
     */
    public static Flowable<BaseResult<CreatePay>> createTrumpetOrder(String name1, String name2, String describes, String price) {
        int rand = new Random().nextInt(1000);

        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("good_name", name1 + "-" + name2)
                .add("trade_id", describes)
                .add("os_type", "1")
                .add("pay_money", price)
                .add("random", String.valueOf(rand))
                .add("sign", Md5Utils.md5(describes + String.valueOf(rand) + "YOUR_SIGN_SECRET"))
                .build();

        TrumpetOrderService service1 = ServiceFactory.createService(ApiUrls.baseUrl, TrumpetOrderService.class);
        return service1.submitTrumpetOrder(body);

    }

    /**
     * The form and sign are identical to createTrumpetOrder; only the endpoint differs.
     */
    public static Flowable<BaseResult<CreatePay>> createBargainOrder(String name1, String name2, String describes, String price) {
        int rand = new Random().nextInt(1000);

        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("good_name", name1 + "-" + name2)
                .add("trade_id", describes)
                .add("os_type", "1")
                .add("pay_money", price)
                .add("random", String.valueOf(rand))
                .add("sign", Md5Utils.md5(describes + String.valueOf(rand) + "YOUR_SIGN_SECRET"))
                .build();

        BargainOrderService service1 = ServiceFactory.createService(ApiUrls.baseUrl, BargainOrderService.class);
        return service1.submitBargainOrder(body);

    }

    public static Flowable<BaseResult> queryTrumpetStatus(String orderNo) {
        TrumpetStatusService service = ServiceFactory.createService(ApiUrls.baseUrl, TrumpetStatusService.class);
        return service.fetchTrumpetStatus(orderNo);
    }

    public static Flowable<BaseResult> queryBargainStatus(String orderNo) {
        BargainStatusService service = ServiceFactory.createService(ApiUrls.baseUrl, BargainStatusService.class);
        return service.fetchBargainStatus(orderNo);
    }

    /**
     * Sends pay_type "4" and the signature from a CreatePay, such as the one emitted by
     * createTrumpetOrder, as GET query parameters. It reads createPay.getSignature() directly, so
     * a null createPay throws before any request is built.
     */
    public static Flowable<BaseResult> checkTrumpetPay(CreatePay createPay) {
        Map<String, String> params = new ArrayMap<>();
        params.put("pay_type", String.valueOf(4));
        params.put("signature", createPay.getSignature());
        TrumpetCheckService service = ServiceFactory.createService(ApiUrls.baseUrl, TrumpetCheckService.class);
        return service.submitTrumpetCheck(params);
    }

    /**
     * Same query as checkTrumpetPay, sent to the bargain check endpoint.
     */
    public static Flowable<BaseResult> checkBargainPay(CreatePay createPay) {
        Map<String, String> params = new ArrayMap<>();
        params.put("pay_type", String.valueOf(4));
        params.put("signature", createPay.getSignature());
        BargainCheckService service = ServiceFactory.createService(ApiUrls.baseUrl, BargainCheckService.class);
        return service.submitBargainCheck(params);
    }

    /**
     * Fixes the page size at 20; call getBillRecordsPage to choose another size.
     */
    public static Flowable<BaseResult<List<BillRecord>>> getBillRecords(int pageNum) {
        return getBillRecordsPage(pageNum, 20);
    }

    /**
     * The token travels in the query string here rather than in a form body.
     */
    public static Flowable<BaseResult<List<BillRecord>>> getBillRecordsPage(int pageNum, int pageSize) {
        Map<String, String> params = new ArrayMap<>();
        params.put("token", UserManager.getToken2());
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNum", String.valueOf(pageNum));
        BillRecordService service = ServiceFactory.createService(ApiUrls.baseUrl, BillRecordService.class);
        return service.fetchBillRecords(params);
    }

    /**
     * The form carries only the token.
     */
    public static Flowable<BaseResult<BankCardBindStatus>> getBankCardBindStatus() {
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .build();
        BankStatusService service = ServiceFactory.createService(ApiUrls.baseUrl, BankStatusService.class);
        return service.fetchBankStatus(body);
    }

    /**
     * Requests a cash-out SMS for userMobile. The sign hashes the mobile number, then rand, then
     * the fixed suffix, so the same rand must be sent in "random".
     */
    public static Flowable<BaseResult> sendCashSms(String userMobile) {
        int rand = new Random().nextInt(1000);
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("user_mobile", userMobile)
                .add("random", String.valueOf(rand))
                .add("sign", Md5Utils.md5(userMobile + String.valueOf(rand) + "YOUR_SIGN_SECRET"))
                .build();
        CashSmsService service = ServiceFactory.createService(ApiUrls.baseUrl, CashSmsService.class);
        return service.submitCashSms(body);
    }

    /**
     * Every argument is added to the form unchanged, with no null handling.
     */
    public static Flowable<BaseResult> bindBankCard(String bankId, String bankAddress, String bankCardNo, String realName, String userMobile, String randCode) {
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("bank_id", bankId)
                .add("bank_address", bankAddress)
                .add("bank_card_no", bankCardNo)
                .add("real_name", realName)
                .add("user_mobile", userMobile)
                .add("rand_code", randCode)
                .build();

        BindBankService service = ServiceFactory.createService(ApiUrls.baseUrl, BindBankService.class);
        return service.submitBankBind(body);
    }

    /**
     * The cash amount is sent as the decimal string of the int.
     */
    public static Flowable<BaseResult> withdrawCash(int cash) {
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("cash", String.valueOf(cash))
                .build();

        WithdrawService service = ServiceFactory.createService(ApiUrls.baseUrl, WithdrawService.class);
        return service.submitWithdraw(body);
    }

    /**
     * Each endpoint path starts with "/", so Retrofit resolves it against the host root of baseUrl
     * and ignores any path segment baseUrl carries.
     */
    private interface PayIndexService {
        @POST("/pay/index")
        Flowable<BaseResult<CreatePay>> submitPayIndex(@Body RequestBody body);
    }

    private interface PayStatusService {
        @GET("/pay/status")
        Flowable<BaseResult> fetchPayStatus(@Query("order_no") String orderNo);
    }

    private interface TrumpetOrderService {
        @POST("/pay/trumpetorder")
        Flowable<BaseResult<CreatePay>> submitTrumpetOrder(@Body RequestBody body);
    }

    private interface BargainOrderService {
        @POST("/pay/bargainbyorder")
        Flowable<BaseResult<CreatePay>> submitBargainOrder(@Body RequestBody body);
    }

    private interface TrumpetStatusService {
        @GET("/pay/trumpetstatus")
        Flowable<BaseResult> fetchTrumpetStatus(@Query("order_no") String orderNo);
    }

    private interface BargainStatusService {
        @GET("/pay/bargainbystatus")
        Flowable<BaseResult> fetchBargainStatus(@Query("order_no") String orderNo);
    }

    private interface TrumpetCheckService {
        @GET("/pay/trumpetc")
        Flowable<BaseResult> submitTrumpetCheck(@QueryMap Map<String, String> parameters);
    }

    private interface BargainCheckService {
        @GET("/pay/bargainbyc")
        Flowable<BaseResult> submitBargainCheck(@QueryMap Map<String, String> parameters);
    }

    private interface BillRecordService {
        @GET("/wallets/list")
        Flowable<BaseResult<List<BillRecord>>> fetchBillRecords(@QueryMap Map<String, String> parameters);
    }

    private interface BankStatusService {
        @POST("/cash/status")
        Flowable<BaseResult<BankCardBindStatus>> fetchBankStatus(@Body RequestBody body);
    }

    private interface CashSmsService {
        @POST("/cash/sendmess")
        Flowable<BaseResult> submitCashSms(@Body RequestBody body);
    }

    private interface BindBankService {
        @POST("/cash/bank")
        Flowable<BaseResult> submitBankBind(@Body RequestBody body);
    }

    private interface WithdrawService {
        @POST("/cash/drawing")
        Flowable<BaseResult> submitWithdraw(@Body RequestBody body);
    }
}
