/*
 * Pairs a status message with a server time, both plain Strings set through the constructor or the
 * setters. The capitalized fields carry no SerializedName, so any reflective JSON mapping uses the
 * names StatusMessage and ServerTime exactly as written.
 */
package mkcl.os.ema.clicker.rest.models.response;

public class LoginModel {

    private String StatusMessage;
    private String ServerTime;

    public LoginModel(String statusMessage, String serverTime) {
        StatusMessage = statusMessage;
        ServerTime = serverTime;
    }

    public String getStatusMessage() {
        return StatusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        StatusMessage = statusMessage;
    }

    public String getServerTime() {
        return ServerTime;
    }

    public void setServerTime(String serverTime) {
        ServerTime = serverTime;
    }
}
