package com.briredor.api.service;

import com.briredor.api.ApiUrls;
import com.briredor.api.result.BaseResult;
import com.briredor.bean.GameInfo;
import com.briredor.net.ServiceFactory;

import e.c.t;

import java.util.List;

public class GameApi2 {

    public static a.a.d_2<BaseResult<List<GameInfo>>> getGameList(int pType, int pageNum) {
        return queryGameList(pType, pageNum, 20);
    }

    public static a.a.d_2<BaseResult<List<GameInfo>>> queryGameList(int pType, int pageNum, int pageSize) {
        GameListService service = ServiceFactory.createService(ApiUrls.baseUrl, GameListService.class);
        return service.fetchGameList(pType, pageNum, pageSize);
    }

    private interface GameListService {
        @e.c.f_2(a = "/game/list")
        a.a.d_2<BaseResult<List<GameInfo>>> fetchGameList(@t(a = "p_type") int pType, @t(a = "pageNum") int pageNum, @t(a = "pageSize") int pageSize);
    }
}
