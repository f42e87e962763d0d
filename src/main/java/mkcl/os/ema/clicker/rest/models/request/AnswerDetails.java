/*
 * Gson request body part in which each field carries @Expose and a @SerializedName key. The class
 * is built through setters and offers a single getter, getQuestionType. The String fields stay
 * null until they are set.
 */
package mkcl.os.ema.clicker.rest.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer part of SubmitQRAnswerModel. answer holds the chosen options as a JSON array text.
 */
public class AnswerDetails {

    @Expose
    @SerializedName("questionId")
    private String questionId;
    @Expose
    @SerializedName("questionType")
    private String questionType;
    @Expose
    @SerializedName("answer")
    private String answer;
    /**
     * The JSON key is spelled "transscript", the same as the field, so renaming either one changes
     * what the server receives.
     */
    @Expose
    @SerializedName("transscript")
    private String transscript;
    @Expose
    @SerializedName("optionId")
    private String optionId;
    @Expose
    @SerializedName("optionText")
    private String optionText;
    @Expose
    @SerializedName("languageId")
    private String languageId;
    /**
     * A primitive, so it is serialized as false when setIsCorrect is never called, while the
     * String fields stay null until set.
     */
    @Expose
    @SerializedName("isCorrect")
    private boolean isCorrect;
    @Expose
    @SerializedName("confidence")
    private String confidence;

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setTransscript(String transscript) {
        this.transscript = transscript;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public void setOptionText(String optionText) {
        this.optionText = optionText;
    }

    public void setLanguageId(String languageId) {
        this.languageId = languageId;
    }

    /**
     * The setter keeps the "Is" of the JSON key isCorrect in its name.
     */
    public void setIsCorrect(boolean isCorrect) {
        this.isCorrect = isCorrect;
    }

    public void setConfidence(String confidence) {
        this.confidence = confidence;
    }
}
