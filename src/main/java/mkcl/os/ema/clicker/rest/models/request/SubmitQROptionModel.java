/*
 * Carries one option or answer entry for a QR-submitted question. It holds the option's identity
 * and text, media type and path, a deleted flag, polling count, final text, bucket name, word
 * count, row, sub-question id, response time, the learner's answer, a transcript with its
 * confidence, and a SimulatorEvaluationDetails tree. Every field carries @Expose and
 * @SerializedName. Objects are built empty or with a sixteen-argument constructor. The simulator
 * tree is not among those arguments and must be attached with setSimulatorEvaluationDetails.
 */
package mkcl.os.ema.clicker.rest.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubmitQROptionModel {

	@Expose
	@SerializedName("optionId")
	private String optionId;
	@Expose
	@SerializedName("optionSequenceNo")
	private String optionSequenceNo;
	@Expose
	@SerializedName("optionText")
	private String optionText;
	@Expose
	@SerializedName("optionMediaType")
	private String optionMediaType;
	@Expose
	@SerializedName("optionMediaPath")
	private String optionMediaPath;
	/**
	 * Two accessor pairs reach this one field, isDeleted()/setDeleted() and
	 * isIsDeleted()/setIsDeleted(). Both pairs read and write the same value, so they never fall
	 * out of step.
	 */
	@Expose
	@SerializedName("isDeleted")
	private boolean isDeleted;
	/**
	 * The JSON key is PollingCount with a capital P, unlike every other key in this class, so the
	 * exact case must be kept when matching it.
	 */
	@Expose
	@SerializedName("PollingCount")
	private int pollingCount;
	@Expose
	@SerializedName("optionFinalText")
	private String optionFinalText;
	@Expose
	@SerializedName("bucketName")
	private String bucketName;
	/**
	 * Kept as a String, not a number, so any arithmetic on it needs parsing first.
	 */
	@Expose
	@SerializedName("wordCount")
	private String wordCount;
	@Expose
	@SerializedName("row")
	private int row;
	@Expose
	@SerializedName("subQuestionId")
	private String subQuestionId;

	@Expose
	@SerializedName("responseTime")
	private int responseTime;

	@Expose
	@SerializedName("userAnswer")
	private String userAnswer;

	/**
	 * The key is spelled transscript as it stands, and the accessors follow that spelling, so a
	 * key spelled transcript would not map to this field.
	 */
	@Expose
	@SerializedName("transscript")
	private String transscript;

	/**
	 * A double stored as given; no range is enforced here.
	 */
	@Expose
	@SerializedName("confidence")
	private double confidence;

	@Expose
	@SerializedName("simulatorEvaluationDetails")
	private SimulatorEvaluationDetails simulatorEvaluationDetails;

	public SimulatorEvaluationDetails getSimulatorEvaluationDetails() {
		return simulatorEvaluationDetails;
	}

	public void setSimulatorEvaluationDetails(
			SimulatorEvaluationDetails simulatorEvaluationDetails) {
		this.simulatorEvaluationDetails = simulatorEvaluationDetails;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	/**
	 * Leaves all Strings and simulatorEvaluationDetails null, the numbers 0 and isDeleted false,
	 * so a deserializer such as Gson or a caller using setters must fill it.
	 */
	public SubmitQROptionModel() {

	};

	/**
	 * Sets sixteen fields in declaration order but never simulatorEvaluationDetails, which stays
	 * null until its setter is called.
	 */
	public SubmitQROptionModel(String optionId, String optionSequenceNo,
			String optionText, String optionMediaType, String optionMediaPath,
			boolean isDeleted, int pollingCount, String optionFinalText,
			String bucketName, String wordCount, int row, String subQuestionId,
			int responseTime, String userAnswer, String transscript,
			double confidence) {
		super();
		this.optionId = optionId;
		this.optionSequenceNo = optionSequenceNo;
		this.optionText = optionText;
		this.optionMediaType = optionMediaType;
		this.optionMediaPath = optionMediaPath;
		this.isDeleted = isDeleted;
		this.pollingCount = pollingCount;
		this.optionFinalText = optionFinalText;
		this.bucketName = bucketName;
		this.wordCount = wordCount;
		this.row = row;
		this.subQuestionId = subQuestionId;
		this.responseTime = responseTime;
		this.userAnswer = userAnswer;
		this.transscript = transscript;
		this.confidence = confidence;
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

	public boolean isIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public int getPollingCount() {
		return pollingCount;
	}

	public void setPollingCount(int pollingCount) {
		this.pollingCount = pollingCount;
	}

	public String getOptionFinalText() {
		return optionFinalText;
	}

	public void setOptionFinalText(String optionFinalText) {
		this.optionFinalText = optionFinalText;
	}

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public String getWordCount() {
		return wordCount;
	}

	public void setWordCount(String wordCount) {
		this.wordCount = wordCount;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public String getSubQuestionId() {
		return subQuestionId;
	}

	public void setSubQuestionId(String subQuestionId) {
		this.subQuestionId = subQuestionId;
	}

	public int getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(int responseTime) {
		this.responseTime = responseTime;
	}

	public String getUserAnswer() {
		return userAnswer;
	}

	public void setUserAnswer(String userAnswer) {
		this.userAnswer = userAnswer;
	}

	public String getTransscript() {
		return transscript;
	}

	public void setTransscript(String transscript) {
		this.transscript = transscript;
	}

	public double getConfidence() {
		return confidence;
	}

	public void setConfidence(double confidence) {
		this.confidence = confidence;
	}

}
