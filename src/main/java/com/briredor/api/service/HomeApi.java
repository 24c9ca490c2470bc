/*
 * Requests the home page's data: the home summary, recommended games by page, new games open for
 * subscription, categories and horn broadcasts. It also offers one POST that subscribes the user
 * to a game. Each method creates its private Retrofit interface through ServiceFactory against
 * ApiUrls.baseUrl and returns the Flowable unchanged. getHome, getNewGames and appointGame carry
 * UserManager.getToken2(), read when the method is called. The other calls send no user identity.
 */
package com.briredor.api.service;

import com.briredor.api.ApiUrls;
import com.briredor.api.result.BaseResult;
import com.briredor.app.UserManager;
import com.briredor.bean.Broadcast;
import com.briredor.bean.Category;
import com.briredor.bean.GameInfo;
import com.briredor.bean.HomeList;
import com.briredor.bean.SubscribeNewGame;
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
 * Home page data. The paths are not visible in the app; they were chosen in the style of the
 * other services.
 */
public class HomeApi {

    /**
     * The token is the only parameter, so the home reply depends on nothing but the user.
     */
    public static Flowable<BaseResult<HomeList>> getHome() {
        HomeService service = ServiceFactory.createService(ApiUrls.baseUrl, HomeService.class);
        return service.fetchHome(UserManager.getToken2());
    }

    /**
     * pageSize is fixed at 20 and pageNum is passed unchecked. For example, pageNum 2 requests
     * /index/recommend?pageNum=2&pageSize=20.
     */
    public static Flowable<BaseResult<List<GameInfo>>> getRecommendGames(int pageNum) {
        RecommendService service = ServiceFactory.createService(ApiUrls.baseUrl, RecommendService.class);
        return service.fetchRecommendGames(pageNum, 20);
    }

    /**
     * New games open for subscription.
     */
    public static Flowable<BaseResult<List<GameInfo>>> getNewGames() {
        NewGameService service = ServiceFactory.createService(ApiUrls.baseUrl, NewGameService.class);
        return service.fetchNewGames(UserManager.getToken2());
    }

    public static Flowable<BaseResult<List<Category>>> getCategories() {
        CategoryService service = ServiceFactory.createService(ApiUrls.baseUrl, CategoryService.class);
        return service.fetchCategories();
    }

    /**
     * No token is sent, so the broadcasts are the same for every user.
     */
    public static Flowable<BaseResult<List<Broadcast>>> getHornBroadcasts() {
        HornService service = ServiceFactory.createService(ApiUrls.baseUrl, HornService.class);
        return service.fetchHorn();
    }

    /**
     * Subscribes the user to a game not yet released.
     */
    public static Flowable<BaseResult<SubscribeNewGame>> appointGame(String gameId) {
        // The token and game_id go in a form body, as in GameApi's POST calls. The reply is parsed
        // as a SubscribeNewGame.
        FormBody body = new FormBody.Builder()
                .add("token", UserManager.getToken2())
                .add("game_id", gameId)
                .build();
        AppointmentService service = ServiceFactory.createService(ApiUrls.baseUrl, AppointmentService.class);
        return service.submitAppointment(body);
    }

    private interface HomeService {
        @GET("/index/index")
        Flowable<BaseResult<HomeList>> fetchHome(@Query("token") String token);
    }

    private interface RecommendService {
        @GET("/index/recommend")
        Flowable<BaseResult<List<GameInfo>>> fetchRecommendGames(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    }

    private interface NewGameService {
        @GET("/index/newgame")
        Flowable<BaseResult<List<GameInfo>>> fetchNewGames(@Query("token") String token);
    }

    /**
     * This path sits under /game, while the other home reads use /index.
     */
    private interface CategoryService {
        @GET("/game/type")
        Flowable<BaseResult<List<Category>>> fetchCategories();
    }

    private interface HornService {
        @GET("/index/horn")
        Flowable<BaseResult<List<Broadcast>>> fetchHorn();
    }

    private interface AppointmentService {
        @POST("/game/appointment")
        Flowable<BaseResult<SubscribeNewGame>> submitAppointment(@Body RequestBody body);
    }
}
