package mkcl.os.ema.clicker.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a learner PIN check or a QR question fetch. questionModel is absent while the classroom
 * has no published question; mediaPathLink is the server path that media paths are appended to.
 */
public class LearnerPinValidationResponseModel {

    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("questionModel")
    @Expose
    private QuestionModel questionModel;

    @SerializedName("mediaPathLink")
    @Expose
    private String mediaPathLink;

    public LearnerPinValidationResponseModel(boolean status, String message, QuestionModel questionModel, String mediaPathLink) {
        this.status = status;
        this.message = message;
        this.questionModel = questionModel;
        this.mediaPathLink = mediaPathLink;
    }

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public QuestionModel getQuestionModel() {
        return questionModel;
    }

    public String getMediaPathLink() {
        return mediaPathLink;
    }
}
