/*
 * Declares the server calls as Retrofit methods; RetrofitClient turns this interface into an
 * implementation bound to ProjectURLConfig.BASE_URL, its header interceptor and a Gson converter,
 * so each response body is parsed as JSON into the declared return type. Relative paths resolve
 * against the base URL, while @Url methods take the address from the caller. Each method returns
 * an unexecuted Call that must be run with execute or enqueue.
 */
package mkcl.os.ema.clicker.rest;

import mkcl.os.ema.clicker.rest.models.request.ClassRoomPinModel;
import mkcl.os.ema.clicker.rest.models.request.LearnerPinValidationInputModel;
import mkcl.os.ema.clicker.rest.models.request.QRQuestionRequestModel;
import mkcl.os.ema.clicker.rest.models.request.SimulatorEvaluationDetails;
import mkcl.os.ema.clicker.rest.models.request.SubmitAnswerInputModel;
import mkcl.os.ema.clicker.rest.models.request.SubmitQRAnswerModel;
import mkcl.os.ema.clicker.rest.models.response.ClassRoomPinResponseModel;
import mkcl.os.ema.clicker.rest.models.response.LearnerDetailsModel;
import mkcl.os.ema.clicker.rest.models.response.LearnerPinValidationResponseModel;
import mkcl.os.ema.clicker.rest.models.response.NormalResponse;
import mkcl.os.ema.clicker.rest.models.response.QuestionDetailsModel;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Interface contains multiple REST API Calls made by Android Application
 */
public interface IProjectRetrofitAPI {

    /**
     * REST API call to store logged in user information
     */
    @POST("clickerexam/storelearnermobileinformation")
    Call<ResponseBody> storelearnermobileinformation();

    /**
     * REST API call to validate classroom pin
     *
     * @param classRoomPinModel Requested parameters in JSON Format
     */
    @Headers({
            "Content-type:application/json",
            "Accept:application/json"
    })
    @POST("clickerexam/classroompinvalidation")
    Call<ClassRoomPinResponseModel> classroompinvalidation(@Body ClassRoomPinModel classRoomPinModel);

    @POST("clickerexam/learnerpinvalidation")
    Call<LearnerPinValidationResponseModel> learnerPinValidation(@Body LearnerPinValidationInputModel objValidatePinInput);

    /**
     * Takes the same input model as learnerPinValidation but maps the reply to
     * LearnerDetailsModel.
     */
    @POST("clickerexam/getActiveLearnerFromLearnerPin")
    Call<LearnerDetailsModel> getActiveLearnerFromLearnerPin(@Body LearnerPinValidationInputModel objValidatePinInput);

    @POST
    Call<LearnerPinValidationResponseModel> getcurrentquestionforqrcode(@Url String url, @Body QRQuestionRequestModel qrQuestionRequestModel);

    @POST("clickerexam/submitnativeclickeranswer")
    Call<NormalResponse> submitNativeClickerAnswer(@Body SubmitAnswerInputModel submitAnswerInputModel);

    /**
     * Path begins with exam/ rather than clickerexam/, so it resolves to a different route under
     * the same base URL.
     */
    @POST("exam/submitqrcodeclickeranswer")
    Call<NormalResponse> submitqrcodeclickeranswer(@Body SubmitQRAnswerModel submitQRAnswerModel);

    /**
     * This and the next three calls reuse SubmitAnswerInputModel as the body; the bare JSON true,
     * false or number in each reply is parsed into Boolean or Float.
     */
    @POST("clickerexam/isAnswerSubmittedByLearner")
    Call<Boolean> isAnswerSubmittedByLearner(@Body SubmitAnswerInputModel submitAnswerInputModel);

    @POST("clickerexam/checkLearnerSubmissionStatus")
    Call<Boolean> checkLearnerSubmissionStatus(@Body SubmitAnswerInputModel submitAnswerInputModel);

    @POST("clickerexam/submitPeerRating")
    Call<Boolean> submitPeerRating(@Body SubmitAnswerInputModel submitAnswerInputModel);

    @POST("clickerexam/getLearnerRating")
    Call<Float> getLearnerRating(@Body SubmitAnswerInputModel submitAnswerInputModel);

    @Streaming
    @GET
    Call<ResponseBody> downloadUsingGet(@Url String url);

    /**
     * Same streaming contract as downloadUsingGet, sent as a POST.
     */
    @Streaming
    @POST
    Call<ResponseBody> downloadUsingPost(@Url String url);

    @GET("o/getResponseForMobile")
    Call<QuestionDetailsModel> getQuestionDetails();

    /**
     * REST API call to calculate network speed
     *
     * @param url complete URL with dynamic size
     */
    @GET
    Call<ResponseBody> ping(@Url String url);

    /**
     * REST API call to save simulator evaluation details
     *
     * @param simulatorEvaluationDetails Requested parameters in JSON Format
     */
    @POST("o/saveControlEvaluationDetails")
    Call<String> saveEvaluationDataForSimulator(@Body SimulatorEvaluationDetails simulatorEvaluationDetails);
}
