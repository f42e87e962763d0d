/*
 * Wraps a single learner id as a request parameter, set by the constructor and changeable through
 * its accessors.
 */
package mkcl.os.ema.clicker.rest.models.request;

public class VerificationDateParameter {
	private String learnerId;

	public VerificationDateParameter(String learnerId) {
		super();
		this.learnerId = learnerId;
	}

	public String getLearnerId() {
		return learnerId;
	}

	public void setLearnerId(String learnerId) {
		this.learnerId = learnerId;
	}

}
