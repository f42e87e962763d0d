/*
 * Pairs a learner id with a question id for a request, set once by the constructor because the
 * class has no accessors.
 */
package mkcl.os.ema.clicker.rest.models.request;

import com.google.gson.annotations.SerializedName;

public class QRQuestionRequestModel {

	/**
	 * The JSON key starts with a capital L, unlike questionId, so the key must be matched with
	 * that exact case.
	 */
	@SerializedName("LearnerId")
	private String learnerId;
	@SerializedName("questionId")
	private String questionId;

	public QRQuestionRequestModel(String learnerId, String questionId) {
		super();
		this.learnerId = learnerId;
		this.questionId = questionId;
	}

}
