/*
 * Holds one question details model in a static field, so any screen can store it and read it back
 * without passing it along; the getter and setter only read and write that field.
 */
package mkcl.os.ema.clicker.services;

import mkcl.os.ema.clicker.rest.models.response.QuestionDetailsModel;

public class QuestionSimulatorEvaluationService {

    /**
     * Shared across the whole process, and null until some caller sets it.
     */
    public static QuestionDetailsModel questionDetailsModel;

    /**
     * @return the questionDetailsModel object
     */
    public static QuestionDetailsModel getQuestionDetailsModel() {
        return questionDetailsModel;
    }

    /**
     * Sets the questionDetailsModel object
     * @param questionDetailsModel
     */
    public static void setQuestionDetailsModel(QuestionDetailsModel questionDetailsModel) {
        QuestionSimulatorEvaluationService.questionDetailsModel = questionDetailsModel;
    }

    public boolean validateInput(String pin,int size,String type,int min,String err){
        return true;
    }
}
