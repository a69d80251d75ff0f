/*
 * Declares the backend's four Retrofit endpoints, reached through getInstance, which builds one
 * shared implementation with a Gson converter. Holder caches that implementation together with the
 * address it was built for. It rebuilds whenever the address read at call time differs, so a
 * changed property takes effect on the next call.
 */
package net.taldano.highway.api;

import android.os.Handler;
import android.os.Looper;

import net.taldano.highway.AppConfig;
import net.taldano.highway.model.ConfigResp;
import net.taldano.highway.model.PayListResp;
import net.taldano.highway.model.PayStatusResp;
import net.taldano.highway.model.WXCodeResp;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The backend's calls. Its address is AppConfig.API_BASE_URL unless the system property
 * "highway.api" gives another. Callbacks run on the main thread.
 */
public interface ApiService {

    @GET("config")
    Call<ConfigResp> getConfig(@Query("uid") String uid, @Query("version") String version,
                               @Query("channel") String channel);

    @GET("payStatus")
    Call<PayStatusResp> getPayStatus(@Query("outTradeNo") String outTradeNo);

    /** Creates an order of priceInFen for the user and answers its WeChat prepay data. */
    @FormUrlEncoded
    @POST("createOrder")
    Call<WXCodeResp> createOrder(@Field("uid") String uid, @Field("price") int priceInFen);

    @GET("payList")
    Call<PayListResp> getPayList(@Query("uid") String uid);

    static ApiService getInstance() {
        return Holder.get();
    }

    class Holder {
        private static String baseUrl;
        private static ApiService instance;

        /**
         * Synchronized so that two threads cannot both build and overwrite instance and baseUrl at
         * the same time.
         */
        static synchronized ApiService get() {
            String url = System.getProperty("highway.api", AppConfig.API_BASE_URL);
            // For example, after "highway.api" is set to a local server's address, the next call
            // sees a new url and rebuilds; later calls with the same value reuse that instance.
            if (instance == null || !url.equals(baseUrl)) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                instance = new Retrofit.Builder()
                        .baseUrl(url)
                        .addConverterFactory(GsonConverterFactory.create())
                        .callbackExecutor(mainHandler::post)
                        .build()
                        .create(ApiService.class);
                baseUrl = url;
            }
            return instance;
        }
    }
}
