/*
 * Collects four verification flags for a learner's photo, name, details and centre, together with
 * the learner id and code. It has only setters and the default constructor.
 */
package mkcl.os.ema.clicker.rest.models.request;

public class VerifyDetailsParameter {

	/**
	 * Each flag stays false until its setter runs, and with no getters the values leave the object
	 * only through reflection-based serialization.
	 */
	private boolean isPhotoValid;
	private boolean isNameValid;
	private boolean isDetailValid;
	private boolean isCenterValid;
	private String learnerId;
	private String learnerCode;

	public void setLearnerId(String learnerId) {
		this.learnerId = learnerId;
	}

	public void setIsPhotoValid(boolean isPhotoValid) {
		this.isPhotoValid = isPhotoValid;
	}

	public void setIsNameValid(boolean isNameValid) {
		this.isNameValid = isNameValid;
	}

	public void setIsDetailValid(boolean isDetailValid) {
		this.isDetailValid = isDetailValid;
	}

	public void setLearnerCode(String learnerCode) {
		this.learnerCode = learnerCode;
	}

	public void setIsCenterValid(boolean isCenterValid) {
		this.isCenterValid = isCenterValid;
	}

}
