/*
 * Declares one asynchronous Retrofit call: a JSON GET to /checkstatus whose LoginModel result is
 * delivered through the supplied Callback.
 */
package mkcl.os.ema.clicker.rest;

import mkcl.os.ema.clicker.rest.models.response.LoginModel;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Headers;

public interface ILearnerRetroAPI {
    @Headers({ "Content-type:application/json", "Accept:application/json" })
    @GET("/checkstatus")
    void checkstatus(Callback<LoginModel> callback);

}
