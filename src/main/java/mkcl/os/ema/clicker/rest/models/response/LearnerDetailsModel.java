/*
 * Describes one learner by id, name, PIN and photo path, mapped by Gson from the matching keys.
 * QuestionModel holds a list of these under its LearnerList key. All four fields are Strings and
 * stay null when their key is missing.
 */
package mkcl.os.ema.clicker.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LearnerDetailsModel {
    @SerializedName("learnerId")
    @Expose
    private String learnerId;

    @SerializedName("learnerName")
    @Expose
    private String learnerName;

    @SerializedName("learnerPin")
    @Expose
    private String learnerPin;

    @SerializedName("photoPath")
    @Expose
    private String photoPath;

    public String getLearnerName() {
        return learnerName;
    }

    public void setLearnerName(String learnerName) {
        this.learnerName = learnerName;
    }

    public String getLearnerId() {
        return learnerId;
    }

    public void setLearnerId(String learnerId) {
        this.learnerId = learnerId;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getLearnerPin() {
        return learnerPin;
    }

    public void setLearnerPin(String learnerPin) {
        this.learnerPin = learnerPin;
    }
}
