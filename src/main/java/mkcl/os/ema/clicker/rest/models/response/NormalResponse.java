/*
 * Generic reply envelope with a status flag, a body string and a message string. Gson maps the key
 * status to Success, body to Body and message to Error.
 */
package mkcl.os.ema.clicker.rest.models.response;

import com.google.gson.annotations.SerializedName;

public class NormalResponse {

    @SerializedName("status")
    private boolean Success;
    @SerializedName("body")
    private String Body;
    @SerializedName("message")
    private String Error;

    public NormalResponse(boolean success, String body, String error) {
        Success = success;
        Body = body;
        Error = error;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public String getBody() {
        return Body;
    }

    public void setBody(String body) {
        Body = body;
    }

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }
}
