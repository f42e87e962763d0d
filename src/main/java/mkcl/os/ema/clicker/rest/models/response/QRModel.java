/*
 * Groups a learner's id and PIN, a server URL and IP address, question and session details, and
 * download name, path and size in one object. Gson fills it from same-named keys, and each field
 * has a plain getter and setter. Code can also build one by hand with either constructor and then
 * fill the remaining fields through setters.
 */
package mkcl.os.ema.clicker.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class QRModel {

    @SerializedName("learnerId")
    @Expose
    private String learnerId;

    @SerializedName("serverURL")
    @Expose
    private String serverURL;

    @SerializedName("ipAddress")
    @Expose
    private String ipAddress;

    /**
     * Leaves every field null, for Gson or for callers that set values one at a time.
     */
    public QRModel() {
    }

    /**
     * Sets only the learner id, server URL and question id. ipAddress and the session, download,
     * PIN, aggregation, size and type fields stay null until set. questionId is declared below
     * this constructor, which Java allows because field declaration order does not limit
     * assignment from a constructor.
     */
    public QRModel(String learnerId, String serverURL, String questionId) {
        this.learnerId = learnerId;
        this.serverURL = serverURL;
        this.questionId = questionId;
    }

    @SerializedName("questionId")
    @Expose
    private String questionId;

    @SerializedName("sessionTitle")
    @Expose
    private String sessionTitle;

    @SerializedName("downloadFileName")
    @Expose
    private String downloadFileName;

    @SerializedName("downloadPath")
    @Expose
    private String downloadPath;

    @SerializedName("learnerPin")
    @Expose
    private String learnerPin;

    @SerializedName("aggregationId")
    @Expose
    private String aggregationId;

    /**
     * A boxed Long, so a payload without fileSize gives null, and unboxing that into a long throws
     * NullPointerException. The value is stored in whatever unit the server sends, with no
     * conversion here.
     */
    @SerializedName("fileSize")
    @Expose
    private Long fileSize;

    /**
     * A plain String compared by callers, with no fixed set of values enforced here.
     */
    @SerializedName("questionType")
    @Expose
    private String questionType;

    public String getLearnerId() {
        return learnerId;
    }

    public void setLearnerId(String learnerId) {
        this.learnerId = learnerId;
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getSessionTitle() {
        return sessionTitle;
    }

    public void setSessionTitle(String sessionTitle) {
        this.sessionTitle = sessionTitle;
    }

    public String getDownloadFileName() {
        return downloadFileName;
    }

    public void setDownloadFileName(String downloadFileName) {
        this.downloadFileName = downloadFileName;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getLearnerPin() {
        return learnerPin;
    }

    public void setLearnerPin(String learnerPin) {
        this.learnerPin = learnerPin;
    }

    public String getAggregationId() {
        return aggregationId;
    }

    public void setAggregationId(String aggregationId) {
        this.aggregationId = aggregationId;
    }

    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }
}
