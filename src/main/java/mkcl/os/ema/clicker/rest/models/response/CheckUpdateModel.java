/*
 * Holds an update-check reply. Gson fills it by reflection from the keys result, versionCode and
 * date, and the getters and setters read and write those three fields with no checks or
 * conversion.
 */
package mkcl.os.ema.clicker.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckUpdateModel {

    @SerializedName("result")
    @Expose
    private Integer result;

    @SerializedName("versionCode")
    @Expose
    private Integer versioncode;

    @SerializedName("date")
    @Expose
    private String date;

    public Integer getResult() {
        return result;
    }

    public void setResult(Integer result) {
        this.result = result;
    }

    public Integer getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(Integer versioncode) {
        this.versioncode = versioncode;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
