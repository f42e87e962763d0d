/*
 * Holds one evaluation entry: a list of correctAnswer strings, an ordinal, a sub-question id and a
 * matching percentage, all read by Gson from keys of the same name. QuestionDetailsModel nests it
 * under the evaluation_MatchText key.
 */
package mkcl.os.ema.clicker.rest.models.response;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class EvaluationMatchText {

    @SerializedName("correctAnswer")
    private ArrayList<String> correctAnswer;

    @SerializedName("ordinal")
    private int ordinal;

    @SerializedName("subQuestionID")
    private String subQuestionID;

    @SerializedName("matchingPercentage")
    private Float matchingPercentage;

    public ArrayList<String> getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(ArrayList<String> correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    public String getSubQuestionID() {
        return subQuestionID;
    }

    public void setSubQuestionID(String subQuestionID) {
        this.subQuestionID = subQuestionID;
    }

    public Float getMatchingPercentage() {
        // Writes the current value, null included, to the Android debug log on every call, so
        // calling this in a loop produces one log line per call.
        Log.d("EvaluationMatchText", "getMatchingPercentage: "+this.matchingPercentage);
        return matchingPercentage;
    }

    public void setMatchingPercentage(Float matchingPercentage) {
        this.matchingPercentage = matchingPercentage;
    }
}
