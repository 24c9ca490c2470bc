package com.briredor.api.service;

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

import e.c.u;

import java.util.List;
import java.util.Map;

import okhttp3.ab;
import okhttp3.q;

public class TradeApi {

    public static a.a.d_2<BaseResult<List<Trade>>> getTrades(int status, int pageNum) {
        return getTradesPaged(status, pageNum, 20);
    }

    public static a.a.d_2<BaseResult<List<Trade>>> getTradesPaged(int status, int pageNum, int pageSize) {
        return queryTrades(null, status, pageNum, pageSize);
    }

    public static a.a.d_2<BaseResult<List<Trade>>> getGameTrades(String gameId, int status, int pageNum) {
        return getGameTradesPaged(gameId, status, pageNum, 20);
    }

    public static a.a.d_2<BaseResult<List<Trade>>> getGameTradesPaged(String gameId, int status, int pageNum, int pageSize) {
        return queryTrades(gameId, status, pageNum, pageSize);
    }

    public static a.a.d_2<BaseResult<List<Trade>>> getPricedGameTrades(String gameId, int isPrice) {
        return getGameTradeList(gameId, isPrice, 20);
    }

    public static a.a.d_2<BaseResult<List<Trade>>> getGameTradeList(String gameId, int pageNum, int pageSize) {
        return queryTrades(gameId, -1, pageNum, pageSize);
    }

    private static a.a.d_2<BaseResult<List<Trade>>> queryTrades(String gameId, int isPrice, int pageNum, int pageSize) {
        Map<String, String> params = new android.support.v4.e.a_2<>();
        params.put("os_type", "1");
        params.put("good_status", String.valueOf(1));
        if (!TextUtils.isEmpty(gameId)) {
            params.put("game_id", gameId);
        }
        if (isPrice != -1) {
            params.put("is_price", String.valueOf(isPrice));
        }
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));
        TradeListService service = ServiceFactory.createService(ApiUrls.baseUrl, TradeListService.class);
        return service.fetchTrades(params);
    }

    public static a.a.d_2<BaseResult<List<GameInfo>>> getTradeGames(int pageNum) {
        return getTradeGamesPaged(pageNum, 20);
    }

    public static a.a.d_2<BaseResult<List<GameInfo>>> getTradeGamesPaged(int pageNum, int pageSize) {
        Map<String, String> params = new android.support.v4.e.a_2<>();
        params.put("os_type", "1");
        params.put("token", UserManager.getToken2());
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));
        GameTradeService service = ServiceFactory.createService(ApiUrls.baseUrl, GameTradeService.class);
        return service.fetchGameTrades(params);
    }

    public static a.a.d_2<BaseResult<List<Trumpet>>> getTrumpetList(String gameId) {
        Map<String, String> params = new android.support.v4.e.a_2<>();
        params.put("os_type", "1");
        params.put("token", UserManager.getToken2());
        params.put("game_id", gameId);
        TrumpetListService service = ServiceFactory.createService(ApiUrls.baseUrl, TrumpetListService.class);
        return service.fetchTrumpets(params);
    }

    public static a.a.d_2<BaseResult<SellAccountRecord>> publishSellOrder(String gameId, String uuid,
                                                                          String serviceName, String onePrice, int isBargain,
                                                                          String title, String describes, String twoLevelCipher, List<String> gamePic) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < gamePic.size(); i++) {
            sb.append(gamePic.get(i));
            if (i < gamePic.size() - 1) {
                sb.append(",");
            }
        }
        q body = new q.a_2()
                .b("token", UserManager.getToken2())
                .b("os_type", "1")
                .b("game_id", gameId)
                .b("uuid", uuid)
                .b("service_name", serviceName)
                .b("one_price", onePrice)
                .b("is_bargain", String.valueOf(isBargain))
                .b("title", title)
                .b("describes", describes == null ? "" : describes)
                .b("two_level_cipher", twoLevelCipher == null ? "" : twoLevelCipher)
                .b("game_pics", sb.toString())
                .a();
        SellOrderService service = ServiceFactory.createService(ApiUrls.baseUrl, SellOrderService.class);
        return service.submitSellOrder(body);
    }

    public static a.a.d_2<BaseResult<TrumpetDetail>> getTradeDetail(String tradeId) {
        Map<String, String> params = new android.support.v4.e.a_2<>();
        params.put("token", UserManager.getToken2());
        params.put("trade_id", tradeId);
        TradeDetailService service = ServiceFactory.createService(ApiUrls.baseUrl, TradeDetailService.class);
        return service.fetchTradeDetail(params);
    }

    public static a.a.d_2<BaseResult<List<TransactionRecord>>> getTransactionRecords(int status, int pageNum) {
        return queryTransactionRecords(status, pageNum, 20);
    }

    public static a.a.d_2<BaseResult<List<TransactionRecord>>> queryTransactionRecords(int status, int pageNum, int pageSize) {
        Map<String, String> params = new android.support.v4.e.a_2<>();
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

    public static a.a.d_2<BaseResult<List<BargainApplyRecord>>> getBargainApplyRecords(int pageNum) {
        return queryBargainApplyRecords(pageNum, 20);
    }

    public static a.a.d_2<BaseResult<List<BargainApplyRecord>>> queryBargainApplyRecords(int pageNum, int pageSize) {
        Map<String, String> params = new android.support.v4.e.a_2<>();
        params.put("token", UserManager.getToken2());
        params.put("os_type", "1");
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNum", String.valueOf(pageNum));
        BargainListService service = ServiceFactory.createService(ApiUrls.baseUrl, BargainListService.class);
        return service.fetchBargainApplies(params);
    }

    public static a.a.d_2<BaseResult<List<MyBargainRecord>>> getMyBargainRecords(int pageNum) {
        return queryMyBargainRecords(pageNum, 20);
    }

    public static a.a.d_2<BaseResult<List<MyBargainRecord>>> queryMyBargainRecords(int pageNum, int pageSize) {
        Map<String, String> params = new android.support.v4.e.a_2<>();
        params.put("token", UserManager.getToken2());
        params.put("os_type", "1");
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNum", String.valueOf(pageNum));
        OfferService service = ServiceFactory.createService(ApiUrls.baseUrl, OfferService.class);
        return service.fetchOffers(params);
    }

    public static a.a.d_2<BaseResult<List<TransactionDynamic>>> getTransactionDynamics(int pageNum, int pageSize) {
        return queryTransactionDynamics(null, pageNum, pageSize, 20);
    }

    public static a.a.d_2<BaseResult<List<TransactionDynamic>>> getGameTransactionDynamics(String gameId, int pageNum, int pageSize) {
        return queryTransactionDynamics(gameId, pageNum, pageSize, 20);
    }

    public static a.a.d_2<BaseResult<List<TransactionDynamic>>> queryTransactionDynamics(String gameId, int status, int pageNum, int pageSize) {
        Map<String, String> params = new android.support.v4.e.a_2<>();
        if (!TextUtils.isEmpty(gameId)) {
            params.put("game_id", gameId);
        }
        params.put("os_type", "1");
        if (status != -1) {
            params.put("is_price", String.valueOf(status));
        }
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNum", String.valueOf(pageNum));
        DynamicsService service = ServiceFactory.createService(ApiUrls.baseUrl, DynamicsService.class);
        return service.fetchDynamics(params);

    }

    public static a.a.d_2<BaseResult> revokeTradeExamine(String tradeId) {
        q body = new q.a_2()
                .b("token", UserManager.getToken2())
                .b("trade_id", tradeId)
                .b("os_type", "1")
                .a();

        RevokeExamineService service = ServiceFactory.createService(ApiUrls.baseUrl, RevokeExamineService.class);
        return service.submitRevokeExamine(body);
    }

    public static a.a.d_2<BaseResult> revokeTradeOnline(String tradeId) {
        q body = new q.a_2()
                .b("token", UserManager.getToken2())
                .b("trade_id", tradeId)
                .b("os_type", "1")
                .a();

        RevokeOnlineService service = ServiceFactory.createService(ApiUrls.baseUrl, RevokeOnlineService.class);
        return service.submitRevokeOnline(body);
    }

    public static a.a.d_2<BaseResult> refuseBargain(String tradeId, String uuid) {
        q body = new q.a_2()
                .b("token", UserManager.getToken2())
                .b("trade_id", tradeId)
                .b("os_type", "1")
                .b("buy_member_id", uuid)
                .a();

        RefuseBargainService service = ServiceFactory.createService(ApiUrls.baseUrl, RefuseBargainService.class);
        return service.submitRefuseBargain(body);
    }

    public static a.a.d_2<BaseResult> agreeBargain(String tradeId, String uuid) {
        q body = new q.a_2()
                .b("token", UserManager.getToken2())
                .b("trade_id", tradeId)
                .b("os_type", "1")
                .b("buy_member_id", uuid)
                .a();

        AgreeBargainService service = ServiceFactory.createService(ApiUrls.baseUrl, AgreeBargainService.class);
        return service.submitAgreeBargain(body);
    }

    public static a.a.d_2<BaseResult> giveUpTrade(String tradeId) {
        q body = new q.a_2()
                .b("token", UserManager.getToken2())
                .b("trade_id", tradeId)
                .b("os_type", "1")
                .a();

        GiveUpService service = ServiceFactory.createService(ApiUrls.baseUrl, GiveUpService.class);
        return service.submitGiveUp(body);
    }

    private interface TradeListService {
        @e.c.f_2(a = "/tradegoods/list")
        a.a.d_2<BaseResult<List<Trade>>> fetchTrades(@u Map<String, String> parameters);
    }

    private interface GameTradeService {
        @e.c.f_2(a = "/tradegoods/game")
        a.a.d_2<BaseResult<List<GameInfo>>> fetchGameTrades(@u Map<String, String> parameters);
    }

    private interface TrumpetListService {
        @e.c.f_2(a = "/tradegoods/trummpet")
        a.a.d_2<BaseResult<List<Trumpet>>> fetchTrumpets(@u Map<String, String> parameters);
    }

    private interface SellOrderService {
        @e.c.o(a = "/tradegoods/order")
        a.a.d_2<BaseResult<SellAccountRecord>> submitSellOrder(@e.c.a_2 ab body);
    }

    private interface TradeDetailService {
        @e.c.f_2(a = "/tradegoods/detail")
        a.a.d_2<BaseResult<TrumpetDetail>> fetchTradeDetail(@u Map<String, String> parameters);
    }

    private interface ChangeListService {
        @e.c.f_2(a = "/tradegoods/changelist")
        a.a.d_2<BaseResult<List<TransactionRecord>>> fetchChangeList(@u Map<String, String> parameters);
    }

    private interface BargainListService {
        @e.c.f_2(a = "/tradegoods/bargain")
        a.a.d_2<BaseResult<List<BargainApplyRecord>>> fetchBargainApplies(@u Map<String, String> parameters);
    }

    private interface OfferService {
        @e.c.f_2(a = "/tradegoods/offer")
        a.a.d_2<BaseResult<List<MyBargainRecord>>> fetchOffers(@u Map<String, String> parameters);
    }

    private interface DynamicsService {
        @e.c.f_2(a = "/tradegoods/dynamics")
        a.a.d_2<BaseResult<List<TransactionDynamic>>> fetchDynamics(@u Map<String, String> parameters);
    }

    private interface RevokeExamineService {
        @e.c.o(a = "/tradegoods/revokebyexamine")
        a.a.d_2<BaseResult> submitRevokeExamine(@e.c.a_2 ab body);
    }

    private interface RevokeOnlineService {
        @e.c.o(a = "/tradegoods/revokebyon")
        a.a.d_2<BaseResult> submitRevokeOnline(@e.c.a_2 ab body);
    }

    private interface RefuseBargainService {
        @e.c.o(a = "/tradegoods/refusebargain")
        a.a.d_2<BaseResult> submitRefuseBargain(@e.c.a_2 ab body);
    }

    private interface AgreeBargainService {
        @e.c.o(a = "/tradegoods/agreebargain")
        a.a.d_2<BaseResult> submitAgreeBargain(@e.c.a_2 ab body);
    }

    private interface GiveUpService {
        @e.c.o(a = "/tradegoods/giveup")
        a.a.d_2<BaseResult> submitGiveUp(@e.c.a_2 ab body);
    }
}
