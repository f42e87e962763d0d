package mkcl.os.ema.clicker.rest;

import com.squareup.okhttp.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestClient {

    private static final String BASE_URL = "http://";
    private static final  String BASE_URL1 =  ":4337/o";
    private ILearnerRetroAPI objILearnerRetroAPI;
    private RestAdapter restAdapter;

    public RestClient(String ipAddress) {

        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(BASE_URL + ipAddress + BASE_URL1)
                .setClient(new OkClient(new OkHttpClient()))
                .setRequestInterceptor(new RequestInterceptor() {

                    @Override
                    public void intercept(RequestFacade facade) {
                        // no extra headers are added
                    }
                });

        // FULL logs the headers and bodies of every request and response.
        builder.setLogLevel(RestAdapter.LogLevel.FULL);

        restAdapter = builder.build();
        objILearnerRetroAPI = restAdapter.create(ILearnerRetroAPI.class);
    }


    public ILearnerRetroAPI getInterfaceObj() {
        return objILearnerRetroAPI;

    }

}
