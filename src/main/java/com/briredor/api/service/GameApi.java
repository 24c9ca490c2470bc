/*
 * Builds Retrofit requests for a game's detail page and for game lists, search and downloads.
 * Every method gets a private interface from ServiceFactory.createService against ApiUrls.baseUrl
 * and returns its Flowable unchanged; getGameList does this through queryGameList. Reads are GET
 * calls with query parameters. Writes (day share, worship, gift card, download) are POST calls
 * with a form body. Where a call carries the user, UserManager.getToken2() is read when the method
 * is called, not when the Flowable is subscribed, so a Flowable built before a login keeps the
 * token it was built with.
 */
package com.briredor.api.service;

import com.briredor.api.ApiUrls;
import com.briredor.api.result.BaseResult;
import com.briredor.app.UserManager;
import com.briredor.bean.GameInfo;
import com.briredor.bean.Gift;
import com.briredor.bean.GiftNumber;
import com.briredor.bean.HallOfFame;
import com.briredor.bean.OpenTableInfo;
import com.briredor.net.ServiceFactory;

import java.util.List;

import io.reactivex.Flowable;
import okhttp3.FormBody;
import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Game detail, hall of fame, gifts, search. The paths are not visible in the app; they were chosen
 * in the style of the other services.
 */
public class GameApi {

    public static Flowable<BaseResult<GameInfo>> getGameDetail(String gameId) {
        GameDetailService service = ServiceFactory.createService(ApiUrls.baseUrl, GameDetailService.class);
        return service.fetchGameDetail(UserManager.getToken2(), gameId);
    }

    /**
     * Reports that the user shared a game today (daily share task).
     */
    public static Flowable<BaseResult> getDayShare() {
        // The form carries only the token and no game id, so the report names only the user.
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .build();
        DayShareService service = ServiceFactory.createService(ApiUrls.baseUrl, DayShareService.class);
        return service.submitDayShare(body);
    }

    /**
     * Uses the same query shape as getGameDetail (token plus game_id), on the hall-of-fame path.
     */
    public static Flowable<BaseResult<List<HallOfFame>>> getHallOfFame(String gameId) {
        HallOfFameService service = ServiceFactory.createService(ApiUrls.baseUrl, HallOfFameService.class);
        return service.fetchHallOfFame(UserManager.getToken2(), gameId);
    }

    /**
     * The worshipped player is named by user name, the only identity a HallOfFame entry carries.
     */
    public static Flowable<BaseResult> worship(HallOfFame hallOfFame) {
        // hallOfFame is dereferenced here, so a null entry throws NullPointerException before any
        // request is built.
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("user_name", hallOfFame.getUserName())
                .build();
        WorshipService service = ServiceFactory.createService(ApiUrls.baseUrl, WorshipService.class);
        return service.submitWorship(body);
    }

    /**
     * Unlike the neighbouring game reads, this sends no token, so every user gets the same reply
     * for a game id.
     */
    public static Flowable<BaseResult<List<OpenTableInfo>>> getOpenTables(String gameId) {
        OpenTableService service = ServiceFactory.createService(ApiUrls.baseUrl, OpenTableService.class);
        return service.fetchOpenTables(gameId);
    }

    public static Flowable<BaseResult<List<Gift>>> getGifts(String gameId) {
        GiftService service = ServiceFactory.createService(ApiUrls.baseUrl, GiftService.class);
        return service.fetchGifts(UserManager.getToken2(), gameId);
    }

    /**
     * Receives one card number of the gift.
     */
    public static Flowable<BaseResult<GiftNumber>> getGiftCardNo(String giftId) {
        // The chosen gift travels as the form field gift_id, and the reply is parsed as a
        // GiftNumber.
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("gift_id", giftId)
                .build();
        GiftCardService service = ServiceFactory.createService(ApiUrls.baseUrl, GiftCardService.class);
        return service.submitGiftCard(body);
    }

    public static Flowable<BaseResult<List<String>>> getKeywords() {
        KeywordService service = ServiceFactory.createService(ApiUrls.baseUrl, KeywordService.class);
        return service.fetchKeywords();
    }

    public static Flowable<BaseResult<List<GameInfo>>> searchGames(String keyword) {
        SearchService service = ServiceFactory.createService(ApiUrls.baseUrl, SearchService.class);
        return service.fetchSearch(keyword);
    }

    /**
     * Counts a download of the game.
     */
    public static Flowable<BaseResult> downloadGame(String gameId) {
        // os_type is fixed at "1", the same value VersionApi sends and that ApiUrls' invite share
        // page is given.
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("game_id", gameId)
                .add("os_type", "1")
                .build();
        DownloadService service = ServiceFactory.createService(ApiUrls.baseUrl, DownloadService.class);
        return service.submitDownload(body);
    }

    /**
     * The page size is fixed at 20 and pageNum is not checked. For example, getGameList(2, 3)
     * requests /game/list?p_type=2&pageNum=3&pageSize=20.
     */
    public static Flowable<BaseResult<List<GameInfo>>> getGameList(int pType, int pageNum) {
        return queryGameList(pType, pageNum, 20);
    }

    /**
     * Callers that need a page size other than 20 use this method directly.
     */
    public static Flowable<BaseResult<List<GameInfo>>> queryGameList(int pType, int pageNum, int pageSize) {
        GameListService service = ServiceFactory.createService(ApiUrls.baseUrl, GameListService.class);
        return service.fetchGameList(pType, pageNum, pageSize);
    }

    /**
     * Every path here starts with "/", which Retrofit resolves from the host root of baseUrl. Any
     * path segment added to baseUrl would therefore be dropped from these requests.
     */
    private interface GameDetailService {
        @GET("/game/detail")
        Flowable<BaseResult<GameInfo>> fetchGameDetail(@Query("token") String token, @Query("game_id") String gameId);
    }

    /**
     * The raw BaseResult gives data no declared type. ResultDispatcher can still route the reply
     * by its code and message.
     */
    private interface DayShareService {
        @POST("/member/dayshare")
        Flowable<BaseResult> submitDayShare(@Body RequestBody body);
    }

    private interface HallOfFameService {
        @GET("/game/halloffame")
        Flowable<BaseResult<List<HallOfFame>>> fetchHallOfFame(@Query("token") String token, @Query("game_id") String gameId);
    }

    private interface WorshipService {
        @POST("/game/worship")
        Flowable<BaseResult> submitWorship(@Body RequestBody body);
    }

    private interface OpenTableService {
        @GET("/game/opentable")
        Flowable<BaseResult<List<OpenTableInfo>>> fetchOpenTables(@Query("game_id") String gameId);
    }

    private interface GiftService {
        @GET("/game/gift")
        Flowable<BaseResult<List<Gift>>> fetchGifts(@Query("token") String token, @Query("game_id") String gameId);
    }

    private interface GiftCardService {
        @POST("/game/giftcard")
        Flowable<BaseResult<GiftNumber>> submitGiftCard(@Body RequestBody body);
    }

    private interface KeywordService {
        @GET("/game/keywords")
        Flowable<BaseResult<List<String>>> fetchKeywords();
    }

    private interface SearchService {
        @GET("/game/search")
        Flowable<BaseResult<List<GameInfo>>> fetchSearch(@Query("keyword") String keyword);
    }

    private interface DownloadService {
        @POST("/game/download")
        Flowable<BaseResult> submitDownload(@Body RequestBody body);
    }

    private interface GameListService {
        @GET("/game/list")
        Flowable<BaseResult<List<GameInfo>>> fetchGameList(@Query("p_type") int pType, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    }
}
