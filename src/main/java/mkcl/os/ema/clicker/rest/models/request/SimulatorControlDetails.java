/*
 * Records one learner interaction with a simulator control: the control id and type, when it was
 * attempted, a wrong-attempt count, the values entered and the device name. Instances are
 * collected into SimulatorStepwiseDetails lists, which in turn sit inside
 * SimulatorEvaluationDetails. Every field carries @Expose and @SerializedName, so the object
 * serializes with these exact keys even when Gson is set to drop unannotated fields.
 */
package mkcl.os.ema.clicker.rest.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

public class SimulatorControlDetails {

	@Expose
	@SerializedName("controlId")
	private String controlId;
	@Expose
	@SerializedName("controlType")
	private String controlType;
	@Expose
	@SerializedName("attemptedOn")
	private Date attemptedOn;
	@Expose
	@SerializedName("wrongAttemptCount")
	private int wrongAttemptCount;
	/**
	 * The constructor and setter store the given list itself rather than a copy, so later changes
	 * by the caller show up here and in any JSON written afterwards.
	 */
	@Expose
	@SerializedName("userInputValue")
	private ArrayList<String> userInputValue;
	@Expose
	@SerializedName("deviceName")
	private String deviceName;

	public SimulatorControlDetails(String controlId, String controlType,
			Date attemptedOn, int wrongAttemptCount,
			ArrayList<String> userInputValue, String deviceName) {
		super();
		this.controlId = controlId;
		this.controlType = controlType;
		this.attemptedOn = attemptedOn;
		this.wrongAttemptCount = wrongAttemptCount;
		this.userInputValue = userInputValue;
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getControlId() {
		return controlId;
	}

	public void setControlId(String controlId) {
		this.controlId = controlId;
	}

	public String getControlType() {
		return controlType;
	}

	public void setControlType(String controlType) {
		this.controlType = controlType;
	}

	public int getWrongAttemptCount() {
		return wrongAttemptCount;
	}

	public void setWrongAttemptCount(int wrongAttemptCount) {
		this.wrongAttemptCount = wrongAttemptCount;
	}

	public ArrayList<String> getUserInputValue() {
		return userInputValue;
	}

	public void setUserInputValue(ArrayList<String> userInputValue) {
		this.userInputValue = userInputValue;
	}

	public Date getAttemptedOn() {
		return attemptedOn;
	}

	public void setAttemptedOn(Date attemptedOn) {
		this.attemptedOn = attemptedOn;
	}

}
