package com.briredor.api.service;

import com.briredor.api.ApiUrls;
import com.briredor.api.result.BaseResult;
import com.briredor.app.UserManager;
import com.briredor.bean.MyGift;
import com.briredor.net.ServiceFactory;

import java.util.List;

import io.reactivex.Flowable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The user's received gifts, paged. The path is not visible in the app; chosen in the style of
 * the others.
 */
public class MyGiftApi {

    public static Flowable<BaseResult<List<MyGift>>> getMyGifts(int pageNum) {
        MyGiftService service = ServiceFactory.createService(ApiUrls.baseUrl, MyGiftService.class);
        return service.fetchMyGifts(UserManager.getToken2(), pageNum, 20);
    }

    private interface MyGiftService {
        @GET("/member/gift")
        Flowable<BaseResult<List<MyGift>>> fetchMyGifts(@Query("token") String token, @Query("pageNum") int pageNum, @Query("pageSize") int pageSize);
    }
}
