/*
 * Describes one question step: ids for the step, aggregation, exam, section, program and e-course,
 * plus mode and threshold settings, game and rating flags, the nested QuestionDetailsModel and a
 * list of LearnerDetailsModel. Gson fills it from the keys named in the annotations. Only some
 * fields carry Expose, so a Gson instance that excludes unexposed fields reads only learnerId,
 * aggregationId, the exam and section fields, attemptNumber, and the program and e-course ids.
 * assignDummyData can replace the nested details with fixed content.
 */
package mkcl.os.ema.clicker.rest.models.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QuestionModel {

    @SerializedName("stepId")
    private String stepId;

    /**
     * The key is isPracticeNode, while the accessors are named isPracticeNode and setPracticeNode.
     * A missing key gives false.
     */
    @SerializedName("isPracticeNode")
    private boolean isPracticeNode;

    @Expose
    @SerializedName("learnerId")
    private String learnerId;

    /**
     * sessionAggregationId and aggregationId come from different keys, and only aggregationId is
     * marked Expose.
     */
    @SerializedName("sessionAggregationId")
    private String sessionAggregationId;

    @Expose
    @SerializedName("aggregationId")
    private String aggregationId;

    @Expose
    @SerializedName("examId")
    private String examId;

    @Expose
    @SerializedName("examPatternId")
    private String examPatternId;

    @Expose
    @SerializedName("examType")
    private String examType;

    @Expose
    @SerializedName("sectionId")
    private String sectionId;

    @Expose
    @SerializedName("sectionName")
    private String sectionName;

    /**
     * A primitive int, so a missing attemptNumber reads as 0, not null.
     */
    @Expose
    @SerializedName("attemptNumber")
    private int attemptNumber;

    /**
     * isAppModeAllowed and isWebModeAllowed are independent flags that are both false when absent.
     * Nothing here stops both being true or both being false.
     */
    @SerializedName("isAppModeAllowed")
    private boolean isAppModeAllowed;

    @SerializedName("isWebModeAllowed")
    private boolean isWebModeAllowed;

    /**
     * Both thresholds are ints that default to 0 when absent. This class stores them without
     * applying them.
     */
    @SerializedName("suggestionThreshold")
    private int suggestionThreshold;

    @SerializedName("hintThreshold")
    private int hintThreshold;

    @Expose
    @SerializedName("programId")
    private String programId;

    /**
     * The field names start with a lowercase e, so the accessors are geteCourseId and seteCourseId
     * rather than getECourseId.
     */
    @Expose
    @SerializedName("eCourseId")
    private String eCourseId;

    @Expose
    @SerializedName("eCoursePatternId")
    private String eCoursePatternId;

    /**
     * Null unless the reply contains questionDetails or assignDummyData has run.
     */
    @SerializedName("questionDetails")
    private QuestionDetailsModel questionDetails;

    /**
     * The key is LearnerList with a capital L. No setter is declared, so in this class the list is
     * set only by deserialization, and it is null when the key is absent.
     */
    @SerializedName("LearnerList")
    private ArrayList<LearnerDetailsModel> learnerList;

    @SerializedName("isMockCETExam")
    private boolean isMockCETExam;

    @SerializedName("isGame")
    private boolean isGame;

    @SerializedName("gameType")
    private String gameType;

    /**
     * Like learnerList, has only a getter and defaults to false when the key is absent.
     */
    @SerializedName("isRatingRequired")
    private boolean isRatingRequired;

    public String getStepId() {
        return stepId;
    }

    public void setStepId(String stepId) {
        this.stepId = stepId;
    }

    public boolean isPracticeNode() {
        return isPracticeNode;
    }

    public void setPracticeNode(boolean practiceNode) {
        isPracticeNode = practiceNode;
    }

    public int getHintThreshold() {
        return hintThreshold;
    }

    public void setHintThreshold(int hintThreshold) {
        this.hintThreshold = hintThreshold;
    }

    public int getSuggestionThreshold() {
        return suggestionThreshold;
    }

    public void setSuggestionThreshold(int suggestionThreshold) {
        this.suggestionThreshold = suggestionThreshold;
    }

    public boolean isWebModeAllowed() {
        return isWebModeAllowed;
    }

    public void setWebModeAllowed(boolean webModeAllowed) {
        isWebModeAllowed = webModeAllowed;
    }

    public boolean isAppModeAllowed() {
        return isAppModeAllowed;
    }

    public void setAppModeAllowed(boolean appModeAllowed) {
        isAppModeAllowed = appModeAllowed;
    }

    public String getProgramId() {
        return programId;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }

    public String geteCourseId() {
        return eCourseId;
    }

    public void seteCourseId(String eCourseId) {
        this.eCourseId = eCourseId;
    }

    public String geteCoursePatternId() {
        return eCoursePatternId;
    }

    public void seteCoursePatternId(String eCoursePatternId) {
        this.eCoursePatternId = eCoursePatternId;
    }

    public QuestionDetailsModel getQuestionDetails() {
        return questionDetails;
    }

    public void setQuestionDetails(QuestionDetailsModel questionDetails) {
        this.questionDetails = questionDetails;
    }

    public String getAggregationId() {
        return aggregationId;
    }

    public void setAggregationId(String aggregationId) {
        this.aggregationId = aggregationId;
    }

    public String getSessionAggregationId() {
        return sessionAggregationId;
    }

    public void setSessionAggregationId(String sessionAggregationId) {
        this.sessionAggregationId = sessionAggregationId;
    }

    /**
     * Overwrites questionDetails with a new QuestionDetailsModel holding question id "1", a fixed
     * text, a VIDEO media type and path, and four OptionModel entries of types TEXT, IMAGE, AUDIO
     * and VIDEO. Any details parsed earlier are discarded, and the other fields of this object are
     * left unchanged.
     */
    public void assignDummyData() {

        questionDetails = new QuestionDetailsModel();
        questionDetails.setQuestionId("1");
        questionDetails.setQuestionText("Recycler view addresses several issues that the existing widgets have.");
        questionDetails.setQuestionMediaType("VIDEO");
        questionDetails.setQuestionMediaPath("http://download.blender.org/peach/bigbuckbunny_movies/BigBuckBunny_320x180.mp4");

        ArrayList<OptionModel> optionList = new ArrayList<>();
        // Each option gets an empty id and only a media type and path, so its optionText stays
        // null. For the TEXT option the sentence sits in optionMediaPath.
        optionList.add(new OptionModel("", "TEXT", "Recycler view addresses several issues that the existing widgets have."));
        optionList.add(new OptionModel("", "IMAGE", "https://www.w3schools.com/html/pulpitrock.jpg"));
        optionList.add(new OptionModel("", "AUDIO", "https://www.w3schools.com/tags/horse.mp3"));
        optionList.add(new OptionModel("", "VIDEO", "http://download.blender.org/peach/bigbuckbunny_movies/BigBuckBunny_320x180.mp4"));

        // setOptionsList stores this list itself, so these four entries are exactly what
        // getOptionsList returns afterwards.
        questionDetails.setOptionsList(optionList);

    }

    public String getLearnerId() {
        return learnerId;
    }

    public void setLearnerId(String learnerId) {
        this.learnerId = learnerId;
    }

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public String getExamPatternId() {
        return examPatternId;
    }

    public void setExamPatternId(String examPatternId) {
        this.examPatternId = examPatternId;
    }

    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public int getAttemptNumber() {
        return attemptNumber;
    }

    public void setAttemptNumber(int attemptNumber) {
        this.attemptNumber = attemptNumber;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public boolean isMockCETExam() {
        return isMockCETExam;
    }

    public void setMockCETExam(boolean mockCETExam) {
        isMockCETExam = mockCETExam;
    }

    public boolean isGame() {
        return isGame;
    }

    public void setGame(boolean game) {
        isGame = game;
    }

    public String getGameType() {
        return gameType;
    }

    public void setGameType(String gameType) {
        this.gameType = gameType;
    }

    public ArrayList<LearnerDetailsModel> getLearnerList() {
        return learnerList;
    }

    public boolean isRatingRequired() {
        return isRatingRequired;
    }
}
