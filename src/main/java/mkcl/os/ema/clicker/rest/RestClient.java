/*
 * Builds a Retrofit client for one server address in the constructor and hands out the API proxy
 * created from it.
 */
package mkcl.os.ema.clicker.rest;

import com.squareup.okhttp.OkHttpClient;

import mkcl.os.ema.clicker.config.ProjectURLConfig;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestClient {

    private static final String URL_SCHEME = "http://";
    private static final  String PORT_AND_PATH =  ":" + ProjectURLConfig.PORT + "/o";
    private ILearnerRetroAPI objILearnerRetroAPI;
    private RestAdapter restAdapter;

    public RestClient(String ipAddress) {

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(URL_SCHEME + ipAddress + PORT_AND_PATH)
                .setClient(new OkClient(new OkHttpClient()))
                .setRequestInterceptor(new RequestInterceptor() {

                    @Override
                    public void intercept(RequestFacade facade) {
                        // no extra headers are added
                    }
                });

        // FULL logging writes the headers and bodies of each request and response to the log.
        builder.setLogLevel(RestAdapter.LogLevel.FULL);

        restAdapter = builder.build();
        objILearnerRetroAPI = restAdapter.create(ILearnerRetroAPI.class);
    }


    /**
     * Returns the same proxy on every call, since it is built once in the constructor.
     */
    public ILearnerRetroAPI getInterfaceObj() {
        return objILearnerRetroAPI;

    }

}
