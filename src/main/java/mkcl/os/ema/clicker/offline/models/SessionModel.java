/*
 * Holds one node of a session tree for Gson mapping: every field is marked @Expose with its JSON
 * key, and childrens nests further SessionModel nodes, so a whole hierarchy is read or written in
 * one pass. Fields use boxed types, so keys absent from the JSON stay null rather than becoming
 * zero or false; isPlaying is the one field that starts false. Besides the fields the long
 * constructor sets, it carries isDownloadedOn, sessionRootPath, examQuestionList and courseName,
 * which that constructor leaves unset.
 */
package mkcl.os.ema.clicker.offline.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import mkcl.os.ema.clicker.rest.models.response.QuestionDetailsModel;

public class SessionModel {
    @Expose
    @SerializedName("aggregationId")
    private String aggregationId;

    /**
     * Names the parent's aggregationId, while childrens holds the reverse link; nothing in this
     * class keeps the two consistent.
     */
    @Expose
    @SerializedName("parentAggregationId")
    private String parentAggregationId;

    /**
     * Integer, so a missing key stays null, and callers sorting by it have to handle null.
     */
    @Expose
    @SerializedName("ordinality")
    private Integer ordinality;

    @Expose
    @SerializedName("aggregationName")
    private String aggregationName;

    @Expose
    @SerializedName("aggregationPath")
    private String aggregationPath;

    @Expose
    @SerializedName("aggregationDuration")
    private Integer aggregationDuration;

    @Expose
    @SerializedName("passCode")
    private String passCode;

    /**
     * Declared as Object, so Gson fills it with whatever JSON type arrives: a String, a Double for
     * any number, or a map for a nested object; check the runtime type before casting.
     */
    @Expose
    @SerializedName("assignmentId")
    private Object assignmentId;

    @Expose
    @SerializedName("behaviourCode")
    private String behaviourCode;

    @Expose
    @SerializedName("typeCode")
    private String typeCode;

    /**
     * Same Object typing as assignmentId, with the same casting rules.
     */
    @Expose
    @SerializedName("aoId")
    private Object aoId;

    @Expose
    @SerializedName("isMultipleQuestions")
    private Boolean isMultipleQuestions;

    @Expose
    @SerializedName("diyId")
    private String diyId;

    @Expose
    @SerializedName("aggregationColor")
    private String aggregationColor;

    /**
     * Holds the raw JSON text rather than a Boolean, so a value such as true has to be compared as
     * a string.
     */
    @Expose
    @SerializedName("hasChild")
    private String hasChild;

    @Expose
    @SerializedName("childrenFilePath")
    private String childrenFilePath;

    @Expose
    @SerializedName("sequentialChildCount")
    private Integer sequentialChildCount;

    /**
     * Recursive list of the same type; it is null by default and stays null when the JSON omits
     * the key, so walk it with a null check.
     */
    @Expose
    @SerializedName("childrens")
    private List<SessionModel> childrens = null;

    /**
     * Starts false and keeps that value through Gson, because the no-argument constructor runs
     * before fields are filled; an explicit JSON null still overwrites it with null.
     */
    @Expose
    @SerializedName("isPlaying")
    private Boolean isPlaying = false;

    /**
     * A Long that stays null until set; neither constructor fills it.
     */
    @Expose
    @SerializedName("isDownloadedOn")
    private Long isDownloadedOn;

    @Expose
    @SerializedName("sessionRootPath")
    private String sessionRootPath;

    /**
     * Typed as ArrayList rather than List, so the setter must be given an ArrayList.
     */
    @Expose
    @SerializedName("examQuestionList")
    private ArrayList<QuestionDetailsModel> examQuestionList;

    @Expose
    @SerializedName("courseName")
    private String courseName;

    public SessionModel() {
    }

    /**
     * Sets the eighteen fields in declaration order up to childrens; isPlaying stays false and the
     * other four later fields stay null, so set those afterwards through their setters.
     */
    public SessionModel(String aggregationId, String parentAggregationId, Integer ordinality, String aggregationName, String aggregationPath, Integer aggregationDuration, String passCode, Object assignmentId, String behaviourCode, String typeCode, Object aoId, Boolean isMultipleQuestions, String diyId, String aggregationColor, String hasChild, String childrenFilePath, Integer sequentialChildCount, List<SessionModel> childrens) {
        this.aggregationId = aggregationId;
        this.parentAggregationId = parentAggregationId;
        this.ordinality = ordinality;
        this.aggregationName = aggregationName;
        this.aggregationPath = aggregationPath;
        this.aggregationDuration = aggregationDuration;
        this.passCode = passCode;
        this.assignmentId = assignmentId;
        this.behaviourCode = behaviourCode;
        this.typeCode = typeCode;
        this.aoId = aoId;
        this.isMultipleQuestions = isMultipleQuestions;
        this.diyId = diyId;
        this.aggregationColor = aggregationColor;
        this.hasChild = hasChild;
        this.childrenFilePath = childrenFilePath;
        this.sequentialChildCount = sequentialChildCount;
        this.childrens = childrens;
    }

    public String getAggregationId() {
        return aggregationId;
    }

    public void setAggregationId(String aggregationId) {
        this.aggregationId = aggregationId;
    }

    public String getParentAggregationId() {
        return parentAggregationId;
    }

    public void setParentAggregationId(String parentAggregationId) {
        this.parentAggregationId = parentAggregationId;
    }

    public Integer getOrdinality() {
        return ordinality;
    }

    public void setOrdinality(Integer ordinality) {
        this.ordinality = ordinality;
    }

    public String getAggregationName() {
        return aggregationName;
    }

    public void setAggregationName(String aggregationName) {
        this.aggregationName = aggregationName;
    }

    public String getAggregationPath() {
        return aggregationPath;
    }

    public void setAggregationPath(String aggregationPath) {
        this.aggregationPath = aggregationPath;
    }

    public Integer getAggregationDuration() {
        return aggregationDuration;
    }

    public void setAggregationDuration(Integer aggregationDuration) {
        this.aggregationDuration = aggregationDuration;
    }

    public String getPassCode() {
        return passCode;
    }

    public void setPassCode(String passCode) {
        this.passCode = passCode;
    }

    public Object getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(Object assignmentId) {
        this.assignmentId = assignmentId;
    }

    public String getBehaviourCode() {
        return behaviourCode;
    }

    public void setBehaviourCode(String behaviourCode) {
        this.behaviourCode = behaviourCode;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public Object getAoId() {
        return aoId;
    }

    public void setAoId(Object aoId) {
        this.aoId = aoId;
    }

    /**
     * Returns the boxed value, so unboxing it in a condition throws when the key was missing.
     */
    public Boolean getIsMultipleQuestions() {
        return isMultipleQuestions;
    }

    public void setIsMultipleQuestions(Boolean isMultipleQuestions) {
        this.isMultipleQuestions = isMultipleQuestions;
    }

    public String getDiyId() {
        return diyId;
    }

    public void setDiyId(String diyId) {
        this.diyId = diyId;
    }

    public String getAggregationColor() {
        return aggregationColor;
    }

    public void setAggregationColor(String aggregationColor) {
        this.aggregationColor = aggregationColor;
    }

    public String getHasChild() {
        return hasChild;
    }

    public void setHasChild(String hasChild) {
        this.hasChild = hasChild;
    }

    public String getChildrenFilePath() {
        return childrenFilePath;
    }

    public void setChildrenFilePath(String childrenFilePath) {
        this.childrenFilePath = childrenFilePath;
    }

    public Integer getSequentialChildCount() {
        return sequentialChildCount;
    }

    public void setSequentialChildCount(Integer sequentialChildCount) {
        this.sequentialChildCount = sequentialChildCount;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this node's children
     * directly.
     */
    public List<SessionModel> getChildrens() {
        return childrens;
    }

    public void setChildrens(List<SessionModel> childrens) {
        this.childrens = childrens;
    }

    /**
     * Accessors for isPlaying; the getter can return null after an explicit JSON null, so unbox
     * with care.
     */
    public Boolean getPlaying() {
        return isPlaying;
    }

    public void setPlaying(Boolean playing) {
        isPlaying = playing;
    }

    public Long getIsDownloadedOn() {
        return isDownloadedOn;
    }

    public void setIsDownloadedOn(Long isDownloadedOn) {
        this.isDownloadedOn = isDownloadedOn;
    }

    public String getSessionRootPath() {
        return sessionRootPath;
    }

    public void setSessionRootPath(String sessionRootPath) {
        this.sessionRootPath = sessionRootPath;
    }

    public ArrayList<QuestionDetailsModel> getExamQuestionList() {
        return examQuestionList;
    }

    public void setExamQuestionList(ArrayList<QuestionDetailsModel> examQuestionList) {
        this.examQuestionList = examQuestionList;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }
}
