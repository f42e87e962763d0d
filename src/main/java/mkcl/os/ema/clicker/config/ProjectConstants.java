/*
 * Shared string keys and value lists; API_KEY_NAME serves both as the preference key for the
 * stored token and as the HTTP header name in RetrofitClient.
 */
package mkcl.os.ema.clicker.config;

public class ProjectConstants {
    public static final String MKCL_CLIENT_APP_ID = "mkcl.os.ema.clicker";
    public static final String BSDM_CLIENT_APP_ID = "mkcl.os.ema.bsdmclicker";

    public static final String MKCL_CLIENT = "MKCL";
    public static final String BSDM_CLIENT = "BSDM";
    public static final String LEARNER_PIN = "LearnerPin";
    public static final String CLASSROOM_PIN = "ClassRoomPin";

    public static final String API_KEY_NAME = "Authorization";
    public static final String IS_OFFLINE_MODE = "IS_OFFLINE_MODE";
    public static final String APP_LANGUAGE_SELECTED = "APP_LANGUAGE_SELECTED";
    public static final String[] APP_LANGUAGES = {"en","hi","mr"};
    /**
     * Parallel to APP_LANGUAGES by index, so index 1 pairs "hi" with "हिंदी"; keep both arrays the
     * same length and order.
     */
    public static final String[] APP_LANGUAGE_NAMES = {"English","हिंदी", "मराठी"};

    public static final String QUESTION_SIMULATOR_ROUTE = "preview";
    public static final String QR_QUESTION = "QR_QUESTION";
    public static final String[] SUPPORTED_QUESTION_TYPES = {"mcq","McSingle","TextToSpeech"};
}
