/*
 * Request body for submitting a classroom answer, keyed by learner PIN and classroom PIN. Three
 * constructors fill different subsets: a full answer with option, question and aggregation ids,
 * type and text; a PIN pair with a mode; or a PIN pair with a question id and rating. Fields a
 * constructor skips stay null or 0. Under default Gson settings the nulls are left out of the
 * JSON, but rating is still written as 0.
 */
package mkcl.os.ema.clicker.rest.models.request;

import com.google.gson.annotations.SerializedName;

public class SubmitAnswerInputModel {

	@SerializedName("learnerpin")
	private String learnerPin;
	@SerializedName("optionId")
	private String optionId;
	@SerializedName("classroompin")
	private String classroompin;
	@SerializedName("questionId")
	private String questionId;
	@SerializedName("aggregationId")
	private String aggregationId;
	@SerializedName("sessionAggregationId")
	private String sessionAggregationId;
	@SerializedName("questionType")
	private String questionType;
	@SerializedName("submittedAnswerText")
	private String submittedAnswerText;
	@SerializedName("rating")
	private int rating;
	@SerializedName("mode")
	private String mode;

	/**
	 * rating stays 0 and mode stays null.
	 */
	public SubmitAnswerInputModel(String learnerPin, String optionId,
			String classroompin, String questionId, String aggregationId,
			String sessionAggregationId, String questionType,
			String submittedAnswerText) {
		super();
		this.learnerPin = learnerPin;
		this.optionId = optionId;
		this.classroompin = classroompin;
		this.questionId = questionId;
		this.aggregationId = aggregationId;
		this.sessionAggregationId = sessionAggregationId;
		this.questionType = questionType;
		this.submittedAnswerText = submittedAnswerText;
	}

	/**
	 * Only the two PINs and mode are set; optionId, questionId, both aggregation ids, questionType
	 * and submittedAnswerText stay null and rating stays 0.
	 */
	public SubmitAnswerInputModel(String learnerPin, String classroompin,
			String mode) {
		super();
		this.learnerPin = learnerPin;
		this.classroompin = classroompin;
		this.mode = mode;

	}

	/**
	 * Leaves mode, optionId and the other answer fields null. A rating of 0 here cannot be told
	 * apart from an unset rating.
	 */
	public SubmitAnswerInputModel(String learnerPin, String classroompin,
			String questionId, int rating) {
		super();
		this.learnerPin = learnerPin;
		this.classroompin = classroompin;
		this.questionId = questionId;
		this.rating = rating;

	}

	public String getLearnerPin() {
		return learnerPin;
	}

	public void setLearnerPin(String learnerPin) {
		this.learnerPin = learnerPin;
	}

	public String getOptionId() {
		return optionId;
	}

	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}

	public String getClassroompin() {
		return classroompin;
	}

	public void setClassroompin(String classroompin) {
		this.classroompin = classroompin;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

}
