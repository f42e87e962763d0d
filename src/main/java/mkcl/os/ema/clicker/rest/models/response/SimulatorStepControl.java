/*
 * Describes one control placed on a step: text styling, colours, a placeholder, hint, error and
 * suggestion text, a list of options with the correct one, a regex, image and video paths, an
 * ordering number, a duration, the id of a following step, and a nested
 * SimulatorStepControlDimension for size and position. Gson maps every field by its
 * @SerializedName key and leaves any missing key at the Java default: null for strings, lists and
 * the dimension, and 0 for the int and float fields. The no-argument constructor serves Gson,
 * while the 11-argument constructor fills only some of the fields and leaves the rest to setters.
 */
package mkcl.os.ema.clicker.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SimulatorStepControl {

    /**
     * A list of strings, unlike the single strings onError and onSuggestion. It is initialised to
     * null, so an absent key gives null, not an empty list.
     */
    @SerializedName("onHint")
    @Expose
    private List<String> onHint = null;

    public List<String> getOnHint() {
        return onHint;
    }

    public void setOnHint(List<String> onHint) {
        this.onHint = onHint;
    }

    /**
     * A primitive float, so both 14 and 14.5 in the JSON parse; a missing key yields 0.0f, which
     * cannot be told apart from an explicit 0.
     */
    @SerializedName("simulatorStepControlFontSize")
    @Expose
    private float simulatorStepControlFontSize;
    /**
     * Weight and style are free strings, and nothing here restricts them to a fixed set of values.
     */
    @SerializedName("simulatorStepControlFontWeight")
    @Expose
    private String simulatorStepControlFontWeight;
    @SerializedName("simulatorStepControlFontStyle")
    @Expose
    private String simulatorStepControlFontStyle;
    @SerializedName("assignedInputBox")
    @Expose
    private String assignedInputBox;

    @SerializedName("simulatorStepControlVideoPath")
    @Expose
    private String simulatorStepControlVideoPath;
    /**
     * The option list and the correct option are separate fields: this class does not check that
     * simulatorStepControlCorrectOption appears in the list, and either one can be null.
     */
    @SerializedName("simulatorStepControlOptions")
    @Expose
    private List<String> simulatorStepControlOptions;
    @SerializedName("simulatorStepControlCorrectOption")
    @Expose
    private String simulatorStepControlCorrectOption;


    /**
     * Colours are kept as raw strings in whatever format the JSON carries; no parsing happens
     * here.
     */
    @SerializedName("simulatorStepControlBackGroundColor")
    @Expose
    private String simulatorStepControlBackGroundColor;

    @SerializedName("simulatorStepControlColor")
    @Expose
    private String simulatorStepControlColor;

    public float getSimulatorStepControlFontSize() {
        return simulatorStepControlFontSize;
    }

    public void setSimulatorStepControlFontSize(float simulatorStepControlFontSize) {
        this.simulatorStepControlFontSize = simulatorStepControlFontSize;
    }

    public String getSimulatorStepControlFontWeight() {
        return simulatorStepControlFontWeight;
    }

    public void setSimulatorStepControlFontWeight(String simulatorStepControlFontWeight) {
        this.simulatorStepControlFontWeight = simulatorStepControlFontWeight;
    }

    public String getSimulatorStepControlFontStyle() {
        return simulatorStepControlFontStyle;
    }

    public void setSimulatorStepControlFontStyle(String simulatorStepControlFontStyle) {
        this.simulatorStepControlFontStyle = simulatorStepControlFontStyle;
    }

    public String getAssignedInputBox() {
        return assignedInputBox;
    }

    public void setAssignedInputBox(String assignedInputBox) {
        this.assignedInputBox = assignedInputBox;
    }

    public String getSimulatorStepControlVideoPath() {
        return simulatorStepControlVideoPath;
    }

    public void setSimulatorStepControlVideoPath(String simulatorStepControlVideoPath) {
        this.simulatorStepControlVideoPath = simulatorStepControlVideoPath;
    }

    public List<String> getSimulatorStepControlOptions() {
        return simulatorStepControlOptions;
    }

    public void setSimulatorStepControlOptions(List<String> simulatorStepControlOptions) {
        this.simulatorStepControlOptions = simulatorStepControlOptions;
    }

    public String getSimulatorStepControlCorrectOption() {
        return simulatorStepControlCorrectOption;
    }

    public void setSimulatorStepControlCorrectOption(String simulatorStepControlCorrectOption) {
        this.simulatorStepControlCorrectOption = simulatorStepControlCorrectOption;
    }

    public String getSimulatorStepControlBackGroundColor() {
        return simulatorStepControlBackGroundColor;
    }

    public void setSimulatorStepControlBackGroundColor(String simulatorStepControlBackGroundColor) {
        this.simulatorStepControlBackGroundColor = simulatorStepControlBackGroundColor;
    }

    public String getSimulatorStepControlColor() {
        return simulatorStepControlColor;
    }

    public void setSimulatorStepControlColor(String simulatorStepControlColor) {
        this.simulatorStepControlColor = simulatorStepControlColor;
    }

    /**
     * When this constructor is present, Gson calls it, so the field initialisers run before the
     * JSON values are written in.
     */
    public SimulatorStepControl() {
    }

    /**
     * Sets only the id, placeholder, error and suggestion texts, type, ordinality, next step id,
     * dimension, regex, image path and duration. onHint, the three font fields, assignedInputBox,
     * the video path, the options, the correct option and both colours keep their defaults (null,
     * or 0.0f for the font size) until their setters are called.
     */
    public SimulatorStepControl(String simulatorStepControlId, String simulatorStepControlPlaceHolder, String onError, String onSuggestion, String simulatorStepControlType, int simulatorStepControlOrdinality, String nextSimulatorStepId, SimulatorStepControlDimension simulatorStepControlDimension, String simulatorStepControlRegex, String simulatorStepControlImagePath, int simulatorStepDuration) {
        this.simulatorStepControlId = simulatorStepControlId;
        this.simulatorStepControlPlaceHolder = simulatorStepControlPlaceHolder;
        this.onError = onError;
        this.onSuggestion = onSuggestion;
        this.simulatorStepControlType = simulatorStepControlType;
        this.simulatorStepControlOrdinality = simulatorStepControlOrdinality;
        this.nextSimulatorStepId = nextSimulatorStepId;
        this.simulatorStepControlDimension = simulatorStepControlDimension;
        this.simulatorStepControlRegex = simulatorStepControlRegex;
        this.simulatorStepControlImagePath = simulatorStepControlImagePath;
        this.simulatorStepDuration = simulatorStepDuration;
    }

    @SerializedName("simulatorStepControlId")
    @Expose
    private String simulatorStepControlId;
    @SerializedName("simulatorStepControlPlaceHolder")
    @Expose
    private String simulatorStepControlPlaceHolder;
    @SerializedName("onError")
    @Expose
    private String onError;
    @SerializedName("onSuggestion")
    @Expose
    private String onSuggestion;
    @SerializedName("simulatorStepControlType")
    @Expose
    private String simulatorStepControlType;
    /**
     * An int, so an absent key reads as 0, the same as an explicit position 0.
     */
    @SerializedName("simulatorStepControlOrdinality")
    @Expose
    private int simulatorStepControlOrdinality;
    /**
     * Kept as a plain string id; this class does no lookup of the step it names.
     */
    @SerializedName("nextSimulatorStepId")
    @Expose
    private String nextSimulatorStepId;
    /**
     * A nested JSON object that Gson parses into SimulatorStepControlDimension. It is null when
     * the key is absent, so code that reads size or position must check it first.
     */
    @SerializedName("simulatorStepControlDimension")
    @Expose
    private SimulatorStepControlDimension simulatorStepControlDimension;
    /**
     * Stored as a pattern string; it is not compiled or matched anywhere in this class.
     */
    @SerializedName("simulatorStepControlRegex")
    @Expose
    private String simulatorStepControlRegex;
    @SerializedName("simulatorStepControlImagePath")
    @Expose
    private String simulatorStepControlImagePath;

    /**
     * An int with no unit fixed by this class; an absent key yields 0.
     */
    @SerializedName("simulatorStepDuration")
    @Expose
    private int simulatorStepDuration;

    public String getSimulatorStepControlId() {
        return simulatorStepControlId;
    }

    public void setSimulatorStepControlId(String simulatorStepControlId) {
        this.simulatorStepControlId = simulatorStepControlId;
    }

    public String getSimulatorStepControlPlaceHolder() {
        return simulatorStepControlPlaceHolder;
    }

    public void setSimulatorStepControlPlaceHolder(String simulatorStepControlPlaceHolder) {
        this.simulatorStepControlPlaceHolder = simulatorStepControlPlaceHolder;
    }

    public String getOnError() {
        return onError;
    }

    public void setOnError(String onError) {
        this.onError = onError;
    }

    public String getOnSuggestion() {
        return onSuggestion;
    }

    public void setOnSuggestion(String onSuggestion) {
        this.onSuggestion = onSuggestion;
    }

    public String getSimulatorStepControlType() {
        return simulatorStepControlType;
    }

    public void setSimulatorStepControlType(String simulatorStepControlType) {
        this.simulatorStepControlType = simulatorStepControlType;
    }

    public int getSimulatorStepControlOrdinality() {
        return simulatorStepControlOrdinality;
    }

    public void setSimulatorStepControlOrdinality(int simulatorStepControlOrdinality) {
        this.simulatorStepControlOrdinality = simulatorStepControlOrdinality;
    }

    public String getNextSimulatorStepId() {
        return nextSimulatorStepId;
    }

    public void setNextSimulatorStepId(String nextSimulatorStepId) {
        this.nextSimulatorStepId = nextSimulatorStepId;
    }

    public SimulatorStepControlDimension getSimulatorStepControlDimension() {
        return simulatorStepControlDimension;
    }

    /**
     * Stores the reference passed in, so later edits to that dimension object change this
     * control's geometry too.
     */
    public void setSimulatorStepControlDimension(SimulatorStepControlDimension simulatorStepControlDimension) {
        this.simulatorStepControlDimension = simulatorStepControlDimension;
    }

    public String getSimulatorStepControlRegex() {
        return simulatorStepControlRegex;
    }

    public void setSimulatorStepControlRegex(String simulatorStepControlRegex) {
        this.simulatorStepControlRegex = simulatorStepControlRegex;
    }

    public String getSimulatorStepControlImagePath() {
        return simulatorStepControlImagePath;
    }

    public void setSimulatorStepControlImagePath(String simulatorStepControlImagePath) {
        this.simulatorStepControlImagePath = simulatorStepControlImagePath;
    }

    public int getSimulatorStepDuration() {
        return simulatorStepDuration;
    }

    public void setSimulatorStepDuration(int simulatorStepDuration) {
        this.simulatorStepDuration = simulatorStepDuration;
    }
}
