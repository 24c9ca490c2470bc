package com.briredor.net;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of api.service: Gson replies, Flowable results. The calls run on
 * the io scheduler (callers only observe on the main thread). One Retrofit per base URL, one
 * OkHttp client for all.
 */
public class ServiceFactory {

    private static final OkHttpClient client = new OkHttpClient();

    private static final Map<String, Retrofit> retrofits = new HashMap<>();

    public static <S> S createService(String baseUrl, Class<S> serviceClass) {
        return getRetrofit(baseUrl).create(serviceClass);
    }

    private static synchronized Retrofit getRetrofit(String baseUrl) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }
}
