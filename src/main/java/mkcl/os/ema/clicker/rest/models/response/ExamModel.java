/*
 * Plain in-memory record of one exam: an id, a title and subtitle, an int photo value, and two int
 * counts for completed and out-of. It has no Gson annotations and gets its values through the
 * six-argument constructor or the setters.
 */
package mkcl.os.ema.clicker.rest.models.response;

public class ExamModel {

    private int examId;
    private String examTitle;
    private String examSubTitle;
    private int examPhoto;
    private int examCompleted;
    private int examOutOf;

    /**
     * Stores each argument in the field of the same name. No no-argument constructor is declared,
     * so code that creates one with new must supply all six values. Nothing here checks that
     * examCompleted stays within examOutOf.
     */
    public ExamModel(int examId, String examTitle, String examSubTitle, int examPhoto, int examCompleted, int examOutOf) {
        this.examId = examId;
        this.examTitle = examTitle;
        this.examSubTitle = examSubTitle;
        this.examPhoto = examPhoto;
        this.examCompleted = examCompleted;
        this.examOutOf = examOutOf;
    }

    public int getExamId() {
        return examId;
    }

    public void setExamId(int examId) {
        this.examId = examId;
    }

    public String getExamTitle() {
        return examTitle;
    }

    public void setExamTitle(String examTitle) {
        this.examTitle = examTitle;
    }

    public String getExamSubTitle() {
        return examSubTitle;
    }

    public void setExamSubTitle(String examSubTitle) {
        this.examSubTitle = examSubTitle;
    }

    public int getExamPhoto() {
        return examPhoto;
    }

    public void setExamPhoto(int examPhoto) {
        this.examPhoto = examPhoto;
    }

    public int getExamCompleted() {
        return examCompleted;
    }

    public void setExamCompleted(int examCompleted) {
        this.examCompleted = examCompleted;
    }

    public int getExamOutOf() {
        return examOutOf;
    }

    public void setExamOutOf(int examOutOf) {
        this.examOutOf = examOutOf;
    }
}
