package com.briredor.api.service;

import com.briredor.api.ApiUrls;
import com.briredor.api.result.BaseResult;
import com.briredor.bean.GameInfo;
import com.briredor.net.ServiceFactory;

import java.util.List;

import io.reactivex.Flowable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class GameApi2 {

    public static Flowable<BaseResult<List<GameInfo>>> getGameList(int pType, int pageNum) {
        return queryGameList(pType, pageNum, 20);
    }

    public static Flowable<BaseResult<List<GameInfo>>> queryGameList(int pType, int pageNum, int pageSize) {
        GameListService service = ServiceFactory.createService(ApiUrls.baseUrl, GameListService.class);
        return service.fetchGameList(pType, pageNum, pageSize);
    }

    private interface GameListService {
        @GET("/game/list")
        Flowable<BaseResult<List<GameInfo>>> fetchGameList(@Query("p_type") int pType, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    }
}
