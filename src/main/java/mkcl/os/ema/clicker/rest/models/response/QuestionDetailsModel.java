/*
 * Holds the full content of one question, nested in QuestionModel under questionDetails. Gson maps
 * each field from its key, including the optionsList of OptionModel, an EvaluationMatchText under
 * evaluation_MatchText and a list of SimulatorStep. No field carries Expose, so a Gson instance
 * that excludes fields without Expose leaves this object empty. Getters return the stored lists
 * and objects themselves, so changes made through them alter this model.
 */
package mkcl.os.ema.clicker.rest.models.response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QuestionDetailsModel {

    @SerializedName("questionId")
    private String questionId;

    @SerializedName("sectionName")
    private String sectionName;

    @SerializedName("questionType")
    private String questionType;

    @SerializedName("itemBankId")
    private String itemBankId;

    @SerializedName("author")
    private String author;

    /**
     * The option count arrives as a String, and nothing here keeps it equal to optionsList's size.
     * Use optionsList.size() when the actual number of options matters.
     */
    @SerializedName("noOfOptions")
    private String noOfOptions;

    /**
     * The key is the all-lowercase isdeleted, unlike the isDeleted key used by OptionModel. A
     * missing key gives false.
     */
    @SerializedName("isdeleted")
    private boolean isdeleted;

    @SerializedName("languageID")
    private String languageID;

    @SerializedName("questionText")
    private String questionText;

    @SerializedName("questionMediaType")
    private String questionMediaType;

    @SerializedName("questionMediaPath")
    private String questionMediaPath;

    @SerializedName("feedbackOnCorrect")
    private String feedbackOnCorrect;

    @SerializedName("feedbackOnIncorrect")
    private String feedbackOnIncorrect;

    @SerializedName("instructions")
    private String instructions;

    /**
     * The key is spelled optionRandamization, matching the field. A reply using any other spelling
     * leaves this flag false.
     */
    @SerializedName("optionRandamization")
    private boolean optionRandamization;

    /**
     * Like the other booleans here, defaults to false when the key is absent, so options are shown
     * together unless the server says otherwise.
     */
    @SerializedName("showOptionOneAtATime")
    private boolean showOptionOneAtATime;

    /**
     * A single String id, and nothing here checks that it matches one of the entries in
     * optionsList.
     */
    @SerializedName("learnerAnswerId")
    private String learnerAnswerId;

    /**
     * Null when the key is absent, so callers must check it before iterating. Entries keep the
     * order the server sends.
     */
    @SerializedName("optionsList")
    private ArrayList<OptionModel> optionsList;

    /**
     * The key has an underscore, evaluation_MatchText, while the Java field does not. Changing the
     * annotation to match the field name would stop this object from being parsed.
     */
    @SerializedName("evaluation_MatchText")
    private EvaluationMatchText evaluationMatchText;

    /**
     * questionDisplayText and questionInstruction are separate from questionText and instructions
     * above. Each is filled from its own key, and nothing here copies one into another.
     */
    @SerializedName("questionDisplayText")
    private String questionDisplayText;

    @SerializedName("questionInstruction")
    private String questionInstruction;

    /**
     * Gson parses these SimulatorStep entries from the simulatorSteps array. The field is null
     * when the key is absent.
     */
    @SerializedName("simulatorSteps")
    private ArrayList<SimulatorStep> simulatorSteps;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getItemBankId() {
        return itemBankId;
    }

    public void setItemBankId(String itemBankId) {
        this.itemBankId = itemBankId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getNoOfOptions() {
        return noOfOptions;
    }

    public void setNoOfOptions(String noOfOptions) {
        this.noOfOptions = noOfOptions;
    }

    public boolean isIsdeleted() {
        return isdeleted;
    }

    public void setIsdeleted(boolean isdeleted) {
        this.isdeleted = isdeleted;
    }

    public String getLanguageID() {
        return languageID;
    }

    public void setLanguageID(String languageID) {
        this.languageID = languageID;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getQuestionMediaType() {
        return questionMediaType;
    }

    public void setQuestionMediaType(String questionMediaType) {
        this.questionMediaType = questionMediaType;
    }

    public String getQuestionMediaPath() {
        return questionMediaPath;
    }

    public void setQuestionMediaPath(String questionMediaPath) {
        this.questionMediaPath = questionMediaPath;
    }

    public String getFeedbackOnCorrect() {
        return feedbackOnCorrect;
    }

    public void setFeedbackOnCorrect(String feedbackOnCorrect) {
        this.feedbackOnCorrect = feedbackOnCorrect;
    }

    public String getFeedbackOnIncorrect() {
        return feedbackOnIncorrect;
    }

    public void setFeedbackOnIncorrect(String feedbackOnIncorrect) {
        this.feedbackOnIncorrect = feedbackOnIncorrect;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public boolean isOptionRandamization() {
        return optionRandamization;
    }

    public void setOptionRandamization(boolean optionRandamization) {
        this.optionRandamization = optionRandamization;
    }

    public boolean isShowOptionOneAtATime() {
        return showOptionOneAtATime;
    }

    public void setShowOptionOneAtATime(boolean showOptionOneAtATime) {
        this.showOptionOneAtATime = showOptionOneAtATime;
    }

    public String getLearnerAnswerId() {
        return learnerAnswerId;
    }

    public void setLearnerAnswerId(String learnerAnswerId) {
        this.learnerAnswerId = learnerAnswerId;
    }

    public ArrayList<OptionModel> getOptionsList() {
        return optionsList;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getOptionsList.
     */
    public void setOptionsList(ArrayList<OptionModel> optionsList) {
        this.optionsList = optionsList;
    }

    public EvaluationMatchText getEvaluationMatchText() {
        return evaluationMatchText;
    }

    public void setEvaluationMatchText(EvaluationMatchText evaluationMatchText) {
        this.evaluationMatchText = evaluationMatchText;
    }

    public String getQuestionDisplayText() {
        return questionDisplayText;
    }

    public void setQuestionDisplayText(String questionDisplayText) {
        this.questionDisplayText = questionDisplayText;
    }

    public String getQuestionInstruction() {
        return questionInstruction;
    }

    public void setQuestionInstruction(String questionInstruction) {
        this.questionInstruction = questionInstruction;
    }

    public ArrayList<SimulatorStep> getSimulatorSteps() {
        return simulatorSteps;
    }

    public void setSimulatorSteps(ArrayList<SimulatorStep> simulatorSteps) {
        this.simulatorSteps = simulatorSteps;
    }
}
