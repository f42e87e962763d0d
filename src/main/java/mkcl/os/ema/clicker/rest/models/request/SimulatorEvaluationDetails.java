/*
 * Top of a three-level simulator result tree. It holds an overall correctness flag and percentage,
 * the ids of the current step and control, and a list of per-step SimulatorStepwiseDetails, each
 * of which lists its SimulatorControlDetails. The tree is attached to a SubmitQROptionModel
 * through that class's setter. Callers either pass a complete list to the constructor or pass a
 * list and grow it with addSimulatorStepwiseDetails.
 */
package mkcl.os.ema.clicker.rest.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SimulatorEvaluationDetails {

	@Expose
	@SerializedName("simulatorStepwiseDetails")
	private ArrayList<SimulatorStepwiseDetails> simulatorStepwiseDetails;
	@Expose
	@SerializedName("isCorrect")
	private boolean isCorrect;
	/**
	 * Stored as given; nothing here checks its range or derives it from the step percentages.
	 */
	@Expose
	@SerializedName("percentage")
	private float percentage;
	@Expose
	@SerializedName("simulatorCurrentStepId")
	private String simulatorCurrentStepId;
	@Expose
	@SerializedName("simulatorCurrentControlId")
	private String simulatorCurrentControlId;

	public ArrayList<SimulatorStepwiseDetails> getSimulatorStepwiseDetails() {
		return simulatorStepwiseDetails;
	}

	public void setSimulatorStepwiseDetails(
			ArrayList<SimulatorStepwiseDetails> simulatorStepwiseDetails) {
		this.simulatorStepwiseDetails = simulatorStepwiseDetails;
	}

	public boolean isCorrect() {
		return isCorrect;
	}

	public void setCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}

	public float getPercentage() {
		return percentage;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

	public String getSimulatorCurrentStepId() {
		return simulatorCurrentStepId;
	}

	public void setSimulatorCurrentStepId(String simulatorCurrentStepId) {
		this.simulatorCurrentStepId = simulatorCurrentStepId;
	}

	public String getSimulatorCurrentControlId() {
		return simulatorCurrentControlId;
	}

	public void setSimulatorCurrentControlId(String simulatorCurrentControlId) {
		this.simulatorCurrentControlId = simulatorCurrentControlId;
	}

	/**
	 * Appends to whatever list the constructor or setter supplied. That list must be non-null, or
	 * the add throws NullPointerException.
	 */
	public void addSimulatorStepwiseDetails(
			SimulatorStepwiseDetails simulatorStepwiseDetails) {
		this.simulatorStepwiseDetails.add(simulatorStepwiseDetails);
	}

	public SimulatorEvaluationDetails(
			ArrayList<SimulatorStepwiseDetails> simulatorStepwiseDetails,
			boolean isCorrect, float percentage, String simulatorCurrentStepId,
			String simulatorCurrentControlId) {
		super();
		this.simulatorStepwiseDetails = simulatorStepwiseDetails;
		this.isCorrect = isCorrect;
		this.percentage = percentage;
		this.simulatorCurrentStepId = simulatorCurrentStepId;
		this.simulatorCurrentControlId = simulatorCurrentControlId;
	}

}
