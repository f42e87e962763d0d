/*
 * Holds one answer option, read by Gson as an element of QuestionDetailsModel's optionsList.
 * Besides an id, a sequence number, text and a media type and path, it carries a deletion flag, a
 * polling count, a transscript and a confidence value. Only transscript and confidence are marked
 * with Expose, so a Gson instance built to exclude fields without Expose reads just those two.
 */
package mkcl.os.ema.clicker.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OptionModel {

    @SerializedName("optionId")
    private String optionId;
    /**
     * The sequence number arrives as a String, so sorting options by it compares text: "10" sorts
     * before "2".
     */
    @SerializedName("optionSequenceNo")
    private String optionSequenceNo;
    @SerializedName("optionText")
    private String optionText;
    @SerializedName("optionMediaType")
    private String optionMediaType;
    @SerializedName("optionMediaPath")
    private String optionMediaPath;

    @SerializedName("isDeleted")
    private boolean isDeleted;

    /**
     * The key is PollingCount with a capital P. A reply that uses pollingCount instead leaves this
     * at 0.
     */
    @SerializedName("PollingCount")
    private int PollingCount;

    @Expose
    @SerializedName("transscript")
    private String transscript;
    @Expose
    @SerializedName("confidence")
    private float confidence;


    /**
     * Sets only the id, media type and media path. Text, sequence number and transscript stay
     * null, isDeleted stays false, and PollingCount and confidence stay 0.
     */
    public OptionModel(String optionId, String optionMediaType, String optionMediaPath) {
        this.optionId = optionId;
        this.optionMediaType = optionMediaType;
        this.optionMediaPath = optionMediaPath;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getOptionSequenceNo() {
        return optionSequenceNo;
    }

    public void setOptionSequenceNo(String optionSequenceNo) {
        this.optionSequenceNo = optionSequenceNo;
    }

    public String getOptionText() {
        return optionText;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    public String getOptionMediaType() {
        return optionMediaType;
    }

    public void setOptionMediaType(String optionMediaType) {
        this.optionMediaType = optionMediaType;
    }

    public String getOptionMediaPath() {
        return optionMediaPath;
    }

    public void setOptionMediaPath(String optionMediaPath) {
        this.optionMediaPath = optionMediaPath;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public int getPollingCount() {
        return PollingCount;
    }

    public void setPollingCount(int pollingCount) {
        PollingCount = pollingCount;
    }

    public String getTransscript() {
        return transscript;
    }

    public void setTransscript(String transscript) {
        this.transscript = transscript;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }
}
