package com.briredor.api.service;

import com.briredor.api.ApiUrls;
import com.briredor.api.result.BaseResult;
import com.briredor.bean.GameInfo;
import com.briredor.bean.OpenTimeTable;
import com.briredor.net.ServiceFactory;

import java.util.List;

import io.reactivex.Flowable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Server opening times ("open tables"). The paths are not visible in the app; chosen in the style
 * of the others.
 */
public class OpenTableApi {

    /**
     * pageNum 1 is today's table, 2 tomorrow's.
     */
    public static Flowable<BaseResult<List<OpenTimeTable>>> getOpenTimeTable(int pageNum) {
        OpenTimeService service = ServiceFactory.createService(ApiUrls.baseUrl, OpenTimeService.class);
        return service.fetchOpenTime(pageNum, 20);
    }

    /**
     * type 1 today, 2 tomorrow, 3 history.
     */
    public static Flowable<BaseResult<List<GameInfo>>> getOpenIndex(int type, int pageNum) {
        OpenIndexService service = ServiceFactory.createService(ApiUrls.baseUrl, OpenIndexService.class);
        return service.fetchOpenIndex(type, pageNum, 20);
    }

    private interface OpenTimeService {
        @GET("/opentable/time")
        Flowable<BaseResult<List<OpenTimeTable>>> fetchOpenTime(@Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    }

    private interface OpenIndexService {
        @GET("/opentable/index")
        Flowable<BaseResult<List<GameInfo>>> fetchOpenIndex(@Query("type") int type, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    }
}
