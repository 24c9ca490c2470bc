package com.briredor.api.service;

import com.briredor.api.ApiUrls;
import com.briredor.api.result.BaseResult;
import com.briredor.bean.NewVersion;
import com.briredor.net.ServiceFactory;

import io.reactivex.Flowable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Latest app version (and the launch ads). The path is not visible in the app; chosen in the
 * style of the others.
 */
public class VersionApi {

    public static Flowable<BaseResult<NewVersion>> getNewVersion() {
        VersionService service = ServiceFactory.createService(ApiUrls.baseUrl, VersionService.class);
        return service.fetchVersion(1);
    }

    private interface VersionService {
        @GET("/version/index")
        Flowable<BaseResult<NewVersion>> fetchVersion(@Query("os_type") int osType);
    }
}
