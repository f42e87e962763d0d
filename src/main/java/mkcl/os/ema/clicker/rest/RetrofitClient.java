/*
 * Builds a Retrofit instance and its IProjectRetrofitAPI implementation over an OkHttp client
 * whose interceptor adds auth, client, device and version headers to every request. Each
 * constructor rebuilds the shared static retrofit field, and withTimeout offers a one-call path
 * with a custom timeout, using the application context. The stored token is read from preferences
 * on each request, so a newly saved token applies to later calls without building a new client.
 */
package mkcl.os.ema.clicker.rest;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import mkcl.os.ema.clicker.application.ProjectApplication;
import mkcl.os.ema.clicker.config.ProjectConstants;
import mkcl.os.ema.clicker.config.ProjectURLConfig;
import mkcl.os.ema.clicker.utils.MobileInformation;
import mkcl.os.ema.clicker.utils.ProjectSharedPreference;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * <p>
 * RetrofitClient provides retrofit instance to execute REST API Calls
 * </p>
 */
public class RetrofitClient {
    private static Retrofit retrofit;
    private IProjectRetrofitAPI objIProjectRetrofitAPI;
    private final Context mContext;
    /**
     * Milliseconds, applied separately to connect, read and write; 5000 lets each phase take up to
     * five seconds.
     */
    private int timeout = 5000;

    /**
     * Constructor Calling
     * add HTTP header to access token
     */
    public RetrofitClient(Context mContext) {
        this.mContext = mContext;
        // BASE_URL is read here, so changing ProjectURLConfig.BASE_URL only affects clients built
        // afterwards.
        retrofit = new Retrofit.Builder()
                .baseUrl(ProjectURLConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(addHeaders().build())
                .build();

        objIProjectRetrofitAPI = retrofit.create(IProjectRetrofitAPI.class);
    }

    public RetrofitClient(Context mContext, int timeout) {
        // Assigned before addHeaders runs, because addHeaders reads this field when setting the
        // timeouts.
        this.timeout = timeout;
        this.mContext = mContext;
        retrofit = new Retrofit.Builder()
                .baseUrl(ProjectURLConfig.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(addHeaders().build())
                .build();

        objIProjectRetrofitAPI = retrofit.create(IProjectRetrofitAPI.class);
    }

    /**
     * Returns the REST API interface
     */
    public IProjectRetrofitAPI getInterfaceObj() {
        return objIProjectRetrofitAPI;
    }

    /**
     * Adding headers to HTTP request
     * Headers: Auth Token "Bearer" and clientHeader for specific client
     */
    private OkHttpClient.Builder addHeaders() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(timeout, TimeUnit.MILLISECONDS);
        httpClient.readTimeout(timeout, TimeUnit.MILLISECONDS);
        httpClient.writeTimeout(timeout, TimeUnit.MILLISECONDS);
        // Added first, so it logs each request before the next interceptor adds the headers; BASIC
        // level records only the request and response lines.
        httpClient.addInterceptor(interceptor);
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Builds a modified copy, since OkHttp requests are immutable, and proceeds with
                // it so the headers reach every call.
                return chain.proceed(request.newBuilder()
                        .addHeader(ProjectConstants.API_KEY_NAME, "Bearer " + ProjectSharedPreference.getInstance(mContext).fetchStringPreference(
                                ProjectConstants.API_KEY_NAME, "")).addHeader("ClickerHeader", getClientHeader())
                        .addHeader("imeiNo", MobileInformation.getImeiNo(mContext))
                        .addHeader("eraClickerVersion", "1.0.4")
                        .build());
            }
        });
        return httpClient;
    }

    /**
     * Working with different timout for network speed calculation
     */
    public static IProjectRetrofitAPI withTimeout(int timeout) {
        // Relies on ProjectApplication.mContext, which is set only in onCreate; calling this
        // earlier passes a null context.
        return new RetrofitClient(ProjectApplication.mContext, timeout).objIProjectRetrofitAPI;
    }

    /**
     * Helps to understand in which environment our app is
     */
    private String getClientHeader() {
        String clientHeader = "";
        // Leaves the header empty for MKCL_CLIENT and for any value matching neither constant.
        if (ProjectApplication.ERA_CLIENT.equals(ProjectConstants.MKCL_CLIENT)) {
            clientHeader = "";
        } else if (ProjectApplication.ERA_CLIENT.equals(ProjectConstants.BSDM_CLIENT)) {
            clientHeader = "BSDM_CLICKER_HEADER_PLACEHOLDER";
        }
        return clientHeader;
    }
}
