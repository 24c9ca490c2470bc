package com.briredor.api.service;

import com.briredor.api.ApiUrls;
import com.briredor.api.result.BaseResult;
import com.briredor.bean.GameInfo;
import com.briredor.net.ServiceFactory;

import java.util.List;

import io.reactivex.Flowable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * New games, paged. The path is not visible in the app; chosen in the style of the others.
 */
public class NewGameApi {

    public static Flowable<BaseResult<List<GameInfo>>> getNewGames(int pageNum) {
        NewGameService service = ServiceFactory.createService(ApiUrls.baseUrl, NewGameService.class);
        return service.fetchNewGames(pageNum, 20);
    }

    private interface NewGameService {
        @GET("/game/new")
        Flowable<BaseResult<List<GameInfo>>> fetchNewGames(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    }
}
