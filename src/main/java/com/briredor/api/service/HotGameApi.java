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
 * Hot games, paged. The path is not visible in the app; chosen in the style of the others.
 */
public class HotGameApi {

    public static Flowable<BaseResult<List<GameInfo>>> getHotGames(int pageNum) {
        HotGameService service = ServiceFactory.createService(ApiUrls.baseUrl, HotGameService.class);
        return service.fetchHotGames(pageNum, 20);
    }

    private interface HotGameService {
        @GET("/game/hot")
        Flowable<BaseResult<List<GameInfo>>> fetchHotGames(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    }
}
