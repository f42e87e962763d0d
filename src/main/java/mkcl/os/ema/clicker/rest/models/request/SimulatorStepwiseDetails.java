/*
 * Describes one step of a simulator attempt: its id, whether it was answered correctly, its
 * percentage, and the list of SimulatorControlDetails for the controls used in it.
 */
package mkcl.os.ema.clicker.rest.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SimulatorStepwiseDetails {

	@Expose
	@SerializedName("stepId")
	private String stepId;
	@Expose
	@SerializedName("isCorrect")
	private boolean isCorrect;
	@Expose
	@SerializedName("simulatorControlDetails")
	private ArrayList<SimulatorControlDetails> simulatorControlDetails;
	@Expose
	@SerializedName("stepPercentage")
	private float stepPercentage;

	public String getStepId() {
		return stepId;
	}

	public void setStepId(String stepId) {
		this.stepId = stepId;
	}

	/**
	 * The getter is getIsCorrect() rather than isCorrect(), unlike SimulatorEvaluationDetails, so
	 * callers of the two classes use different method names for the same flag.
	 */
	public boolean getIsCorrect() {
		return isCorrect;
	}

	public void setIsCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}

	public ArrayList<SimulatorControlDetails> getSimulatorControlDetails() {
		return simulatorControlDetails;
	}

	public void setSimulatorControlDetails(
			ArrayList<SimulatorControlDetails> simulatorControlDetails) {
		this.simulatorControlDetails = simulatorControlDetails;
	}

	public float getStepPercentage() {
		return stepPercentage;
	}

	public void setStepPercentage(float stepPercentage) {
		this.stepPercentage = stepPercentage;
	}

	public SimulatorStepwiseDetails(String stepId, boolean isCorrect,
			ArrayList<SimulatorControlDetails> simulatorControlDetails,
			float stepPercentage) {
		super();
		this.stepId = stepId;
		this.isCorrect = isCorrect;
		this.simulatorControlDetails = simulatorControlDetails;
		this.stepPercentage = stepPercentage;
	}

	/**
	 * Appends to the list held by reference from the constructor or setter. The list must be
	 * non-null before the first add, or the call throws NullPointerException.
	 */
	public void addSimulatorControlDetails(
			SimulatorControlDetails simulatorControlDetails) {
		this.simulatorControlDetails.add(simulatorControlDetails);
	}
}
