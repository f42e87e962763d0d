/*
 * Mutable holder for a device's IMEI, email, GCM key, learner id, registration flag and OS flag,
 * built with the default constructor and then filled through setters.
 */
package mkcl.os.ema.clicker.rest.models.request;

public class ServiceParameter {
	private String imei;
	private String emailId;
	private String gcmKey;
	private String learnerId;
	private boolean isRegistered;
	private int OS_FLAG;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getEmailId() {
		return emailId;
	}

	public void setEmailId(String emailId) {
		this.emailId = emailId;
	}

	public String getGcmKey() {
		return gcmKey;
	}

	public void setGcmKey(String gcmKey) {
		this.gcmKey = gcmKey;
	}

	public String getLearnerId() {
		return learnerId;
	}

	public void setLearnerId(String learnerId) {
		this.learnerId = learnerId;
	}

	public boolean isRegistered() {
		return isRegistered;
	}

	public void setIsRegistered(boolean isRegistered) {
		this.isRegistered = isRegistered;
	}

	public int getOS_FLAG() {
		return OS_FLAG;
	}

	public void setOS_FLAG(int oS_FLAG) {
		OS_FLAG = oS_FLAG;
	}

}
