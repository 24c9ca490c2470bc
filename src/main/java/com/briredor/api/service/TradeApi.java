/*
 * Queries and changes trade listings: the paged listing and game lists, small-account lists, trade
 * detail, the user's own records and bargain offers, and market activity. It also sends the
 * actions that publish a sell order, revoke a listing, accept or refuse a bargain, or give up a
 * trade. Read methods fill an ArrayMap and send it as a GET query. Actions build a form body with
 * the current UserManager token and post it. Every request also carries os_type "1". Overloads
 * without a page size use 20 and delegate to a sized variant. Several helpers treat -1 or an empty
 * gameId as "leave this parameter out".
 */
package com.briredor.api.service;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.briredor.api.ApiUrls;
import com.briredor.api.result.BaseResult;
import com.briredor.app.UserManager;
import com.briredor.bean.BargainApplyRecord;
import com.briredor.bean.GameInfo;
import com.briredor.bean.MyBargainRecord;
import com.briredor.bean.Trade;
import com.briredor.bean.TransactionDynamic;
import com.briredor.bean.TransactionRecord;
import com.briredor.bean.Trumpet;
import com.briredor.bean.TrumpetDetail;
import com.briredor.event.SellAccountRecord;
import com.briredor.net.ServiceFactory;

import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class TradeApi {

    /**
     * Lists trades from every game, because gameId is null; priceSort -1 drops the price ordering.
     */
    public static Flowable<BaseResult<List<Trade>>> getTrades(int priceSort, int pageNum) {
        return getTradesPaged(priceSort, pageNum, 20);
    }

    public static Flowable<BaseResult<List<Trade>>> getTradesPaged(int priceSort, int pageNum, int pageSize) {
        return queryTrades(null, priceSort, pageNum, pageSize);
    }

    public static Flowable<BaseResult<List<Trade>>> getGameTrades(String gameId, int priceSort, int pageNum) {
        return getGameTradesPaged(gameId, priceSort, pageNum, 20);
    }

    /**
     * Same listing as getTradesPaged, narrowed to one game when gameId is non-empty.
     */
    public static Flowable<BaseResult<List<Trade>>> getGameTradesPaged(String gameId, int priceSort, int pageNum, int pageSize) {
        return queryTrades(gameId, priceSort, pageNum, pageSize);
    }

    /**
     * Despite taking no sort argument, it passes -1 through getGameTradeList, so is_price is never
     * sent.
     */
    public static Flowable<BaseResult<List<Trade>>> getPricedGameTrades(String gameId, int pageNum) {
        return getGameTradeList(gameId, pageNum, 20);
    }

    public static Flowable<BaseResult<List<Trade>>> getGameTradeList(String gameId, int pageNum, int pageSize) {
        return queryTrades(gameId, -1, pageNum, pageSize);
    }

    /**
     * Shared builder for all trade-list requests, and the only one that needs no token.
     * good_status is fixed at 1 for every call. An empty or null gameId and a priceSort of -1 each
     * leave their parameter out. For example, (null, -1, 2, 20) sends only os_type, good_status,
     * pageNum=2 and pageSize=20. Any other priceSort, such as 0 or 1, is sent unchanged as
     * is_price.
     */
    private static Flowable<BaseResult<List<Trade>>> queryTrades(String gameId, int priceSort, int pageNum, int pageSize) {
        Map<String, String> params = new ArrayMap<>();
        params.put("os_type", "1");
        params.put("good_status", String.valueOf(1));
        if (!TextUtils.isEmpty(gameId)) {
            params.put("game_id", gameId);
        }
        if (priceSort != -1) {
            params.put("is_price", String.valueOf(priceSort));
        }
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));
        TradeListService service = ServiceFactory.createService(ApiUrls.baseUrl, TradeListService.class);
        return service.fetchTrades(params);
    }

    public static Flowable<BaseResult<List<GameInfo>>> getTradeGames(int pageNum) {
        return getTradeGamesPaged(pageNum, 20);
    }

    /**
     * Sends the token with the paging fields, unlike the trade list itself.
     */
    public static Flowable<BaseResult<List<GameInfo>>> getTradeGamesPaged(int pageNum, int pageSize) {
        Map<String, String> params = new ArrayMap<>();
        params.put("os_type", "1");
        params.put("token", UserManager.getToken2());
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));
        GameTradeService service = ServiceFactory.createService(ApiUrls.baseUrl, GameTradeService.class);
        return service.fetchGameTrades(params);
    }

    /**
     * gameId is added even when null or empty; there is no TextUtils check here.
     */
    public static Flowable<BaseResult<List<Trumpet>>> getTrumpetList(String gameId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("os_type", "1");
        params.put("token", UserManager.getToken2());
        params.put("game_id", gameId);
        TrumpetListService service = ServiceFactory.createService(ApiUrls.baseUrl, TrumpetListService.class);
        return service.fetchTrumpets(params);
    }

    /**
     * Publishes a sell order with its pictures and emits the created SellAccountRecord.
     */
    public static Flowable<BaseResult<SellAccountRecord>> publishSellOrder(String gameId, String uuid,
                                                                          String serviceName, String onePrice, int isBargain,
                                                                          String title, String describes, String twoLevelCipher, List<String> gamePic) {
        // Joins gamePic into one comma-separated string. ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg",
        // and an empty list gives "". A null list throws at gamePic.size().
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < gamePic.size(); i++) {
            sb.append(gamePic.get(i));
            if (i < gamePic.size() - 1) {
                sb.append(",");
            }
        }
        // Only describes and twoLevelCipher are turned from null into ""; every other string goes
        // to the builder as given.
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("os_type", "1")
                .add("game_id", gameId)
                .add("uuid", uuid)
                .add("service_name", serviceName)
                .add("one_price", onePrice)
                .add("is_bargain", String.valueOf(isBargain))
                .add("title", title)
                .add("describes", describes == null ? "" : describes)
                .add("two_level_cipher", twoLevelCipher == null ? "" : twoLevelCipher)
                .add("game_pics", sb.toString())
                .build();
        SellOrderService service = ServiceFactory.createService(ApiUrls.baseUrl, SellOrderService.class);
        return service.submitSellOrder(body);
    }

    /**
     * Emits a TrumpetDetail for the trade id; the token is sent as a query parameter.
     */
    public static Flowable<BaseResult<TrumpetDetail>> getTradeDetail(String tradeId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("token", UserManager.getToken2());
        params.put("trade_id", tradeId);
        TradeDetailService service = ServiceFactory.createService(ApiUrls.baseUrl, TradeDetailService.class);
        return service.fetchTradeDetail(params);
    }

    public static Flowable<BaseResult<List<TransactionRecord>>> getTransactionRecords(int status, int pageNum) {
        return queryTransactionRecords(status, pageNum, 20);
    }

    /**
     * A status of -1 omits good_status; any other value is sent as given.
     */
    public static Flowable<BaseResult<List<TransactionRecord>>> queryTransactionRecords(int status, int pageNum, int pageSize) {
        Map<String, String> params = new ArrayMap<>();
        params.put("token", UserManager.getToken2());
        params.put("os_type", "1");
        if (status != -1) {
            params.put("good_status", String.valueOf(status));
        }
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNum", String.valueOf(pageNum));
        ChangeListService service = ServiceFactory.createService(ApiUrls.baseUrl, ChangeListService.class);
        return service.fetchChangeList(params);
    }

    public static Flowable<BaseResult<List<BargainApplyRecord>>> getBargainApplyRecords(int pageNum) {
        return queryBargainApplyRecords(pageNum, 20);
    }

    /**
     * Same token, os_type and paging query as queryMyBargainRecords, sent to the bargain-apply
     * endpoint.
     */
    public static Flowable<BaseResult<List<BargainApplyRecord>>> queryBargainApplyRecords(int pageNum, int pageSize) {
        Map<String, String> params = new ArrayMap<>();
        params.put("token", UserManager.getToken2());
        params.put("os_type", "1");
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNum", String.valueOf(pageNum));
        BargainListService service = ServiceFactory.createService(ApiUrls.baseUrl, BargainListService.class);
        return service.fetchBargainApplies(params);
    }

    public static Flowable<BaseResult<List<MyBargainRecord>>> getMyBargainRecords(int pageNum) {
        return queryMyBargainRecords(pageNum, 20);
    }

    /**
     * Emits the current user's own offers, one page at a time.
     */
    public static Flowable<BaseResult<List<MyBargainRecord>>> queryMyBargainRecords(int pageNum, int pageSize) {
        Map<String, String> params = new ArrayMap<>();
        params.put("token", UserManager.getToken2());
        params.put("os_type", "1");
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNum", String.valueOf(pageNum));
        OfferService service = ServiceFactory.createService(ApiUrls.baseUrl, OfferService.class);
        return service.fetchOffers(params);
    }

    /**
     * getTransactionDynamics and getGameTransactionDynamics both fix the page size at 20. Only the
     * game variant passes a gameId.
     */
    public static Flowable<BaseResult<List<TransactionDynamic>>> getTransactionDynamics(int priceSort, int pageNum) {
        return queryTransactionDynamics(null, priceSort, pageNum, 20);
    }

    public static Flowable<BaseResult<List<TransactionDynamic>>> getGameTransactionDynamics(String gameId, int priceSort, int pageNum) {
        return queryTransactionDynamics(gameId, priceSort, pageNum, 20);
    }

    /**
     * Uses the same omission rules as queryTrades: an empty gameId or a priceSort of -1 drops that
     * parameter. It sends no token and no good_status.
     */
    public static Flowable<BaseResult<List<TransactionDynamic>>> queryTransactionDynamics(String gameId, int priceSort, int pageNum, int pageSize) {
        Map<String, String> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(gameId)) {
            params.put("game_id", gameId);
        }
        params.put("os_type", "1");
        if (priceSort != -1) {
            params.put("is_price", String.valueOf(priceSort));
        }
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNum", String.valueOf(pageNum));
        DynamicsService service = ServiceFactory.createService(ApiUrls.baseUrl, DynamicsService.class);
        return service.fetchDynamics(params);

    }

    /**
     * Posts the trade id with the token and os_type. revokeTradeOnline sends the same form to a
     * different endpoint.
     */
    public static Flowable<BaseResult> revokeTradeExamine(String tradeId) {
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("trade_id", tradeId)
                .add("os_type", "1")
                .build();

        RevokeExamineService service = ServiceFactory.createService(ApiUrls.baseUrl, RevokeExamineService.class);
        return service.submitRevokeExamine(body);
    }

    public static Flowable<BaseResult> revokeTradeOnline(String tradeId) {
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("trade_id", tradeId)
                .add("os_type", "1")
                .build();

        RevokeOnlineService service = ServiceFactory.createService(ApiUrls.baseUrl, RevokeOnlineService.class);
        return service.submitRevokeOnline(body);
    }

    /**
     * The uuid argument is sent as buy_member_id, identifying the bidder whose offer is refused.
     * agreeBargain builds the same form.
     */
    public static Flowable<BaseResult> refuseBargain(String tradeId, String uuid) {
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("trade_id", tradeId)
                .add("os_type", "1")
                .add("buy_member_id", uuid)
                .build();

        RefuseBargainService service = ServiceFactory.createService(ApiUrls.baseUrl, RefuseBargainService.class);
        return service.submitRefuseBargain(body);
    }

    public static Flowable<BaseResult> agreeBargain(String tradeId, String uuid) {
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("trade_id", tradeId)
                .add("os_type", "1")
                .add("buy_member_id", uuid)
                .build();

        AgreeBargainService service = ServiceFactory.createService(ApiUrls.baseUrl, AgreeBargainService.class);
        return service.submitAgreeBargain(body);
    }

    /**
     * Posts the same token, trade_id and os_type form as the revoke calls, but to the give-up
     * endpoint.
     */
    public static Flowable<BaseResult> giveUpTrade(String tradeId) {
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("trade_id", tradeId)
                .add("os_type", "1")
                .build();

        GiveUpService service = ServiceFactory.createService(ApiUrls.baseUrl, GiveUpService.class);
        return service.submitGiveUp(body);
    }

    private interface TradeListService {
        @GET("/tradegoods/list")
        Flowable<BaseResult<List<Trade>>> fetchTrades(@QueryMap Map<String, String> parameters);
    }

    private interface GameTradeService {
        @GET("/tradegoods/game")
        Flowable<BaseResult<List<GameInfo>>> fetchGameTrades(@QueryMap Map<String, String> parameters);
    }

    private interface TrumpetListService {
        @GET("/tradegoods/trummpet")
        Flowable<BaseResult<List<Trumpet>>> fetchTrumpets(@QueryMap Map<String, String> parameters);
    }

    private interface SellOrderService {
        @POST("/tradegoods/order")
        Flowable<BaseResult<SellAccountRecord>> submitSellOrder(@Body RequestBody body);
    }

    private interface TradeDetailService {
        @GET("/tradegoods/detail")
        Flowable<BaseResult<TrumpetDetail>> fetchTradeDetail(@QueryMap Map<String, String> parameters);
    }

    private interface ChangeListService {
        @GET("/tradegoods/changelist")
        Flowable<BaseResult<List<TransactionRecord>>> fetchChangeList(@QueryMap Map<String, String> parameters);
    }

    private interface BargainListService {
        @GET("/tradegoods/bargain")
        Flowable<BaseResult<List<BargainApplyRecord>>> fetchBargainApplies(@QueryMap Map<String, String> parameters);
    }

    private interface OfferService {
        @GET("/tradegoods/offer")
        Flowable<BaseResult<List<MyBargainRecord>>> fetchOffers(@QueryMap Map<String, String> parameters);
    }

    private interface DynamicsService {
        @GET("/tradegoods/dynamics")
        Flowable<BaseResult<List<TransactionDynamic>>> fetchDynamics(@QueryMap Map<String, String> parameters);
    }

    private interface RevokeExamineService {
        @POST("/tradegoods/revokebyexamine")
        Flowable<BaseResult> submitRevokeExamine(@Body RequestBody body);
    }

    private interface RevokeOnlineService {
        @POST("/tradegoods/revokebyon")
        Flowable<BaseResult> submitRevokeOnline(@Body RequestBody body);
    }

    private interface RefuseBargainService {
        @POST("/tradegoods/refusebargain")
        Flowable<BaseResult> submitRefuseBargain(@Body RequestBody body);
    }

    private interface AgreeBargainService {
        @POST("/tradegoods/agreebargain")
        Flowable<BaseResult> submitAgreeBargain(@Body RequestBody body);
    }

    private interface GiveUpService {
        @POST("/tradegoods/giveup")
        Flowable<BaseResult> submitGiveUp(@Body RequestBody body);
    }
}
