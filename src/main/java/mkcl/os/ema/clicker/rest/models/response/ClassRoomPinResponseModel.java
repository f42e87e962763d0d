/*
 * Reply to a classroom PIN check: Gson fills status from the "status" key, and getStatus returns
 * it.
 */
package mkcl.os.ema.clicker.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClassRoomPinResponseModel {

    @SerializedName("status")
    @Expose
    private boolean status;

    public ClassRoomPinResponseModel(boolean status) {
        this.status = status;
    }

    public boolean getStatus() {
        return status;
    }
}
