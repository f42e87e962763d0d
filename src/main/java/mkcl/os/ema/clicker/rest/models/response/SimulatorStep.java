/*
 * Holds one step of a JSON-described sequence: an id, a name, a screen path, the list of
 * SimulatorStepControl objects on that step, and a flag marking the final step. Gson fills these
 * five fields directly through the keys in @SerializedName, and the accessors serve only the Java
 * side.
 */
package mkcl.os.ema.clicker.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SimulatorStep {
	
	/**
	 * Gson binds the key "isLastStep" to this field directly, so the accessor names
	 * isLastStep/setLastStep need not match it; an absent key leaves the field false.
	 */
	@SerializedName("isLastStep")
	@Expose
	private boolean isLastStep;
	
	public boolean isLastStep() {
		return isLastStep;
	}
	public void setLastStep(boolean isLastStep) {
		this.isLastStep = isLastStep;
	}
	
	@SerializedName("simulatorStepId")
	@Expose
	private String simulatorStepId;
	@SerializedName("simulatorStepName")
	@Expose
	private String simulatorStepName;
	@SerializedName("simulatorStepScreenPath")
	@Expose
	private String simulatorStepScreenPath;
	/**
	 * Initialised to null, so JSON without this key yields null rather than an empty list, and
	 * callers that iterate it must check for null first.
	 */
	@SerializedName("simulatorStepControls")
	@Expose
	private List<SimulatorStepControl> simulatorStepControls = null;

	public SimulatorStep() {
	
	}
	/**
	 * The flag comes last, after the controls list; the list is stored as passed, so later changes
	 * to the caller's list show through this step.
	 */
	public SimulatorStep(String simulatorStepId, String simulatorStepName, String simulatorStepScreenPath, List<SimulatorStepControl> simulatorStepControls,boolean	isLastStep) {
		super();
		this.simulatorStepId = simulatorStepId;
		this.simulatorStepName = simulatorStepName;
		this.simulatorStepScreenPath = simulatorStepScreenPath;
		this.simulatorStepControls = simulatorStepControls;
		this.isLastStep			= isLastStep;
	}

	public String getSimulatorStepId() {
		return simulatorStepId;
	}

	public void setSimulatorStepId(String simulatorStepId) {
		this.simulatorStepId = simulatorStepId;
	}

	public String getSimulatorStepName() {
		return simulatorStepName;
	}

	public void setSimulatorStepName(String simulatorStepName) {
		this.simulatorStepName = simulatorStepName;
	}

	public String getSimulatorStepScreenPath() {
		return simulatorStepScreenPath;
	}

	public void setSimulatorStepScreenPath(String simulatorStepScreenPath) {
		this.simulatorStepScreenPath = simulatorStepScreenPath;
	}

	public List<SimulatorStepControl> getSimulatorStepControls() {
		return simulatorStepControls;
	}

	public void setSimulatorStepControls(List<SimulatorStepControl> simulatorStepControls) {
		this.simulatorStepControls = simulatorStepControls;
	}
}
