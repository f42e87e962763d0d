/*
 * Describes one submitted exam answer: the exam context (program, e-course, pattern, language,
 * exam, section and aggregation ids), the learner, the attempt number, a mock-exam flag, and the
 * answer itself as an AnswerDetails object. All fields carry @Expose and @SerializedName, so their
 * JSON keys match the field names exactly. Objects are either built in one call with the full
 * constructor or created empty and filled through setters. The empty route cannot set
 * isMockCETExam, which then stays false.
 */
package mkcl.os.ema.clicker.rest.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubmitQRAnswerModel {

	@Expose
	@SerializedName("answerDetails")
	private AnswerDetails answerDetails;
	@Expose
	@SerializedName("programId")
	private String programId;

	/**
	 * The key keeps the lowercase e of eCourseId while the accessors are getECourseId and
	 * setECourseId; only the annotation decides the wire name.
	 */
	@Expose
	@SerializedName("eCourseId")
	private String eCourseId;
	@Expose
	@SerializedName("eCoursePatternId")
	private String eCoursePatternId;
	@Expose
	@SerializedName("languageId")
	private String languageId;
	@Expose
	@SerializedName("examId")
	private String examId;
	@Expose
	@SerializedName("sessionAggregationId")
	private String sessionAggregationId;
	@Expose
	@SerializedName("aggregationId")
	private String aggregationId;

	@Expose
	@SerializedName("sectionName")
	private String sectionName;

	@Expose
	@SerializedName("examType")
	private String examType;
	@Expose
	@SerializedName("learnerId")
	private String learnerId;
	@Expose
	@SerializedName("sectionId")
	private String sectionId;
	/**
	 * Stored as given; nothing here checks that it is positive.
	 */
	@Expose
	@SerializedName("attemptNumber")
	private int attemptNumber;

	/**
	 * Has no accessor, so it can be set only through the full constructor and read only by
	 * serialization.
	 */
	@Expose
	@SerializedName("isMockCETExam")
	private boolean isMockCETExam;

	/**
	 * Leaves every String and the AnswerDetails null, attemptNumber 0 and isMockCETExam false. A
	 * reflection-based deserializer such as Gson can also use it before populating fields.
	 */
	public SubmitQRAnswerModel() {

	};

	/**
	 * Parameter order differs from field order: answerDetails is the thirteenth argument, just
	 * before isMockCETExam, so positional calls must follow this signature rather than the field
	 * list.
	 */
	public SubmitQRAnswerModel(String programId, String eCourseId,
			String eCoursePatternId, String languageId, String examId,
			String sessionAggregationId, String aggregationId,
			String sectionName, String examType, String learnerId,
			String sectionId, int attemptNumber, AnswerDetails answerDetails, boolean isMockCETExam) {
		super();
		this.programId = programId;
		this.eCourseId = eCourseId;
		this.eCoursePatternId = eCoursePatternId;
		this.languageId = languageId;
		this.examId = examId;
		this.sessionAggregationId = sessionAggregationId;
		this.aggregationId = aggregationId;
		this.sectionName = sectionName;
		this.examType = examType;
		this.learnerId = learnerId;
		this.sectionId = sectionId;
		this.attemptNumber = attemptNumber;
		this.answerDetails = answerDetails;
		this.isMockCETExam = isMockCETExam;

	}

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getECourseId() {
		return eCourseId;
	}

	public void setECourseId(String eCourseId) {
		this.eCourseId = eCourseId;
	}

	public String getECoursePatternId() {
		return eCoursePatternId;
	}

	public void setECoursePatternId(String eCoursePatternId) {
		this.eCoursePatternId = eCoursePatternId;
	}

	public String getLanguageId() {
		return languageId;
	}

	public void setLanguageId(String languageId) {
		this.languageId = languageId;
	}

	public String getExamId() {
		return examId;
	}

	public void setExamId(String examId) {
		this.examId = examId;
	}

	public String getSessionAggregationId() {
		return sessionAggregationId;
	}

	public void setSessionAggregationId(String sessionAggregationId) {
		this.sessionAggregationId = sessionAggregationId;
	}

	public String getAggregationId() {
		return aggregationId;
	}

	public void setAggregationId(String aggregationId) {
		this.aggregationId = aggregationId;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getExamType() {
		return examType;
	}

	public void setExamType(String examType) {
		this.examType = examType;
	}

	public String getLearnerId() {
		return learnerId;
	}

	public void setLearnerId(String learnerId) {
		this.learnerId = learnerId;
	}

	public String getSectionId() {
		return sectionId;
	}

	public void setSectionId(String sectionId) {
		this.sectionId = sectionId;
	}

	public int getAttemptNumber() {
		return attemptNumber;
	}

	public void setAttemptNumber(int attemptNumber) {
		this.attemptNumber = attemptNumber;
	}

	public AnswerDetails getAnswerDetails() {
		return answerDetails;
	}

	public void setAnswerDetails(AnswerDetails answerDetails) {
		this.answerDetails = answerDetails;
	}

}
