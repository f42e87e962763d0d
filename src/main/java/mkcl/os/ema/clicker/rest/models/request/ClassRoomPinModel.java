/*
 * Request body carrying only the classroom PIN, which Gson writes under the key "classroompin".
 */
package mkcl.os.ema.clicker.rest.models.request;

import com.google.gson.annotations.SerializedName;

public class ClassRoomPinModel {

    @SerializedName("classroompin")
    private String classroompin;

    public ClassRoomPinModel(String classroompin) {
        this.classroompin = classroompin;
    }
}
