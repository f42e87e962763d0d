/*
 * Carries a learner PIN, a classroom PIN and a validateAndAddToMap string as one request body,
 * with @SerializedName fixing each JSON key to the field's own name.
 */
package mkcl.os.ema.clicker.rest.models.request;

import com.google.gson.annotations.SerializedName;

public class LearnerPinValidationInputModel {

	@SerializedName("learnerpin")
	private String learnerpin;
	@SerializedName("classroompin")
	private String classroompin;
	/**
	 * Has no getter or setter, so it is set only through the constructor and read only by
	 * reflection-based serialization such as Gson's.
	 */
	@SerializedName("validateAndAddToMap")
	private String validateAndAddToMap;

	public LearnerPinValidationInputModel(String learnerpin,
			String classroompin, String validateAndAddToMap) {
		super();
		this.learnerpin = learnerpin;
		this.classroompin = classroompin;
		this.validateAndAddToMap = validateAndAddToMap;
	}

	public String getLearnerpin() {
		return learnerpin;
	}

	public void setLearnerpin(String learnerpin) {
		this.learnerpin = learnerpin;
	}

	public String getClassroompin() {
		return classroompin;
	}

	public void setClassroompin(String classroompin) {
		this.classroompin = classroompin;
	}

}
