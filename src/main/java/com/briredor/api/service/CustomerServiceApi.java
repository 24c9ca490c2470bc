package com.briredor.api.service;

import com.briredor.api.ApiUrls;
import com.briredor.api.result.BaseResult;
import com.briredor.bean.CustomerService;
import com.briredor.net.ServiceFactory;

import io.reactivex.Flowable;
import retrofit2.http.GET;

/**
 * Customer service QQ contacts and groups. The path is not visible in the app; chosen in the
 * style of the others.
 */
public class CustomerServiceApi {

    public static Flowable<BaseResult<CustomerService>> getCustomerService() {
        CustomerServiceService service = ServiceFactory.createService(ApiUrls.baseUrl, CustomerServiceService.class);
        return service.fetchCustomerService();
    }

    private interface CustomerServiceService {
        @GET("/service/index")
        Flowable<BaseResult<CustomerService>> fetchCustomerService();
    }
}
