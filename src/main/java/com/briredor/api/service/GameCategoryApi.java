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
 * Paged game lists of the lobby, all categories or one. The path is not visible in the app; it was
 * chosen in the style of the other services ("type" is the server's word for a category, as in
 * GameInfo's "typename").
 */
public class GameCategoryApi {

    public static Flowable<BaseResult<List<GameInfo>>> getGamesByCategory(int pageNum) {
        return getGamesByCategoryPage(null, pageNum);
    }

    /**
     * A null categoryId sends no type_id: all categories.
     */
    public static Flowable<BaseResult<List<GameInfo>>> getGamesByCategoryPage(String categoryId, int pageNum) {
        LobbyService service = ServiceFactory.createService(ApiUrls.baseUrl, LobbyService.class);
        return service.fetchGames(categoryId, pageNum, 20);
    }

    private interface LobbyService {
        @GET("/game/lobby")
        Flowable<BaseResult<List<GameInfo>>> fetchGames(@Query("type_id") String typeId, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    }
}
