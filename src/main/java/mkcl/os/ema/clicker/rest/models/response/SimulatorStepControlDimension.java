/*
 * Carries the size and placement of one control as four floats: height, width, vertical position
 * and horizontal position. Gson fills them from the keys in @SerializedName, or the four-argument
 * constructor sets them, and any missing key leaves its value at 0.0f.
 */
package mkcl.os.ema.clicker.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SimulatorStepControlDimension {

	@SerializedName("simulatorStepControlHeight")
	@Expose
	private float simulatorStepControlHeight;
	@SerializedName("simulatorStepControlWidth")
	@Expose
	private float simulatorStepControlWidth;
	/**
	 * This class fixes no unit or origin for the two positions; it stores the numbers exactly as
	 * parsed or passed in.
	 */
	@SerializedName("simulatorStepControlVerticalPosition")
	@Expose
	private float simulatorStepControlVerticalPosition;
	@SerializedName("simulatorStepControlHorizontalPosition")
	@Expose
	private float simulatorStepControlHorizontalPosition;

	public SimulatorStepControlDimension() {
	
	}

	/**
	 * The arguments run height, width, vertical, horizontal. For example, new
	 * SimulatorStepControlDimension(40f, 120f, 10f, 25f) gives height 40, width 120, vertical
	 * position 10 and horizontal position 25, so swapping the first two swaps the shape.
	 */
	public SimulatorStepControlDimension(float simulatorStepControlHeight, float simulatorStepControlWidth,
			float simulatorStepControlVerticalPosition, float simulatorStepControlHorizontalPosition) {
		super();
		this.simulatorStepControlHeight = simulatorStepControlHeight;
		this.simulatorStepControlWidth = simulatorStepControlWidth;
		this.simulatorStepControlVerticalPosition = simulatorStepControlVerticalPosition;
		this.simulatorStepControlHorizontalPosition = simulatorStepControlHorizontalPosition;
	}

	public float getSimulatorStepControlHeight() {
		return simulatorStepControlHeight;
	}

	public void setSimulatorStepControlHeight(float simulatorStepControlHeight) {
		this.simulatorStepControlHeight = simulatorStepControlHeight;
	}

	public float getSimulatorStepControlWidth() {
		return simulatorStepControlWidth;
	}

	public void setSimulatorStepControlWidth(float simulatorStepControlWidth) {
		this.simulatorStepControlWidth = simulatorStepControlWidth;
	}

	public float getSimulatorStepControlVerticalPosition() {
		return simulatorStepControlVerticalPosition;
	}

	public void setSimulatorStepControlVerticalPosition(float simulatorStepControlVerticalPosition) {
		this.simulatorStepControlVerticalPosition = simulatorStepControlVerticalPosition;
	}

	public float getSimulatorStepControlHorizontalPosition() {
		return simulatorStepControlHorizontalPosition;
	}

	public void setSimulatorStepControlHorizontalPosition(float simulatorStepControlHorizontalPosition) {
		this.simulatorStepControlHorizontalPosition = simulatorStepControlHorizontalPosition;
	}


}
