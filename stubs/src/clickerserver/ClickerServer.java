// Stand-in for the classroom (clicker) server that the app reaches at http://<ip>:4337/o/ (rest/IProjectRetrofitAPI):
// classrooms, learners, published questions, answers, ratings and simulator evaluations kept in memory, loaded from
// <data>/sample.json; media, step images and session zips served from <data>/files/.
package clickerserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import mkcl.os.ema.clicker.rest.models.response.ClassRoomPinResponseModel;
import mkcl.os.ema.clicker.rest.models.response.LearnerDetailsModel;
import mkcl.os.ema.clicker.rest.models.response.LearnerPinValidationResponseModel;
import mkcl.os.ema.clicker.rest.models.response.NormalResponse;
import mkcl.os.ema.clicker.rest.models.response.OptionModel;
import mkcl.os.ema.clicker.rest.models.response.QuestionModel;

public class ClickerServer implements HttpHandler {

    public static final int PORT = 4337;
    public static final String MEDIA_PATH = "/o/media/";
    public static final String CLOSED = "The classroom is closed.";
    public static final String ALREADY_ANSWERED = "This learner has already submitted answer.";
    public static final String ALREADY_RATED = "You have already submitted the rating.";
    private static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";
    private static final String[] DEVICE_HEADERS = {"Authorization", "ClickerHeader", "imeiNo", "eraClickerVersion"};

    static class Sample {
        List<LearnerDetailsModel> learners;
        List<Classroom> classrooms;
        Map<String, QuestionModel> questions;
    }

    static class Classroom {
        String pin;
        boolean open;
        List<String> learners;
        String published;
        transient Set<String> active = new HashSet<>();
    }

    private final Gson gson = new Gson();
    private final File files;
    private final Sample data;
    private final Set<String> answered = new HashSet<>();
    private final List<JsonObject> answers = new ArrayList<>(), ratings = new ArrayList<>(), evaluations = new ArrayList<>();
    private final List<Map<String, String>> deviceHeaders = new ArrayList<>();
    private HttpServer server;

    private ClickerServer(File dataDir) throws IOException {
        files = new File(dataDir, "files").getCanonicalFile();
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "sample.json").toPath())) {
            data = gson.fromJson(reader, Sample.class);
        }
    }

    /** Args: bind address (default 127.0.0.1) and data folder (default stubs/server). */
    public static void main(String[] args) throws IOException {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        start(host, PORT, new File(args.length > 1 ? args[1] : "stubs/server"));
        System.out.println("Clicker server stand-in at http://" + host + ":" + PORT + "/o/");
    }

    public static ClickerServer start(String host, int port, File dataDir) throws IOException {
        ClickerServer s = new ClickerServer(dataDir);
        s.server = HttpServer.create(new InetSocketAddress(host, port), 0);
        s.server.createContext("/o/", s);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<JsonObject> answers() {
        return new ArrayList<>(answers);
    }

    public synchronized List<JsonObject> ratings() {
        return new ArrayList<>(ratings);
    }

    public synchronized List<JsonObject> evaluations() {
        return new ArrayList<>(evaluations);
    }

    public synchronized List<Map<String, String>> deviceHeaders() {
        return new ArrayList<>(deviceHeaders);
    }

    public synchronized Set<String> activeLearners(String classroomPin) {
        return new HashSet<>(room(classroomPin).active);
    }

    public synchronized void setClassroomOpen(String classroomPin, boolean open) {
        room(classroomPin).open = open;
    }

    /** The teacher publishes another question of the sample in the classroom. */
    public synchronized void publish(String classroomPin, String questionId) {
        room(classroomPin).published = questionId;
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String body = read(ex.getRequestBody());
            route(ex, ex.getRequestURI().getPath().substring(3), body.trim().isEmpty() ? new JsonObject() : gson.fromJson(body, JsonObject.class));
        } catch (RuntimeException e) {
            send(ex, 400, "Bad request.", TEXT);
        }
    }

    private void route(HttpExchange ex, String path, JsonObject in) throws IOException {
        Classroom c = room(str(in, "classroompin"));
        String pin = str(in, "learnerpin"), qid = str(in, "questionId"), why = refusal(c, pin);
        switch (path) {
            case "clickerexam/classroompinvalidation":
                send(ex, 200, gson.toJson(new ClassRoomPinResponseModel(c != null && c.open)), JSON);
                return;
            case "clickerexam/storelearnermobileinformation":
                Map<String, String> headers = new LinkedHashMap<>();
                for (String h : DEVICE_HEADERS)
                    headers.put(h, ex.getRequestHeaders().getFirst(h));
                deviceHeaders.add(headers);
                send(ex, 200, gson.toJson(new NormalResponse(true, null, null)), JSON);
                return;
            case "clickerexam/learnerpinvalidation":
                if (why == null && "true".equals(str(in, "validateAndAddToMap")))
                    c.active.add(pin);
                send(ex, 200, gson.toJson(new LearnerPinValidationResponseModel(why == null, why,
                        why == null ? question(ex, c.published, null) : null, MEDIA_PATH)), JSON);
                return;
            case "clickerexam/getActiveLearnerFromLearnerPin":
                if (why == null && !c.active.contains(pin))
                    why = "This learner has not joined the classroom.";
                if (why == null)
                    send(ex, 200, gson.toJson(details(ex, learner(pin), new LearnerDetailsModel())), JSON);
                else
                    send(ex, 400, why, TEXT);
                return;
            case "exam/getcurrentquestionforqrcode":
                pin = str(in, "LearnerId");
                QuestionModel q = learner(pin) == null ? null : question(ex, qid, pin);
                why = learner(pin) == null ? "Incorrect learner PIN." : q == null ? "Question not found." : null;
                send(ex, 200, gson.toJson(new LearnerPinValidationResponseModel(why == null, why, q, MEDIA_PATH)), JSON);
                return;
            case "clickerexam/submitnativeclickeranswer":
                if (why == null && (qid == null || !qid.equals(c.published)))
                    why = "This question is not published.";
                answer(ex, in, why, c == null ? null : c.pin, pin, qid, str(in, "optionId"));
                return;
            case "exam/submitqrcodeclickeranswer":
                pin = str(in, "learnerId");
                JsonObject given = in.has("answerDetails") ? in.getAsJsonObject("answerDetails") : new JsonObject();
                answer(ex, in, learner(pin) == null ? "Incorrect learner PIN." : null, "QR", pin, str(given, "questionId"), str(given, "optionId"));
                return;
            case "clickerexam/isAnswerSubmittedByLearner":
                send(ex, 200, String.valueOf(answered.contains(key(str(in, "classroompin"), pin, qid))), JSON);
                return;
            case "clickerexam/checkLearnerSubmissionStatus":
                boolean done = c != null && ("rating".equals(str(in, "mode")) ? rated(c.pin, pin, c.published) : answered.contains(key(c.pin, pin, c.published)));
                send(ex, 200, String.valueOf(done), JSON);
                return;
            case "clickerexam/submitPeerRating":
                QuestionModel game = qid == null ? null : data.questions.get(qid);
                if (why == null && (game == null || game.getLearnerList() == null || game.getLearnerList().isEmpty()))
                    why = "This question takes no rating.";
                if (why == null && rated(c.pin, pin, qid))
                    why = ALREADY_RATED;
                if (why != null) {
                    send(ex, 400, why, TEXT);
                    return;
                }
                in.addProperty("ratedLearnerPin", game.getLearnerList().get(0).getLearnerPin());
                ratings.add(in);
                send(ex, 200, "true", JSON);
                return;
            case "clickerexam/getLearnerRating":
                float sum = 0;
                int count = 0;
                for (JsonObject r : ratings)
                    if (key(str(r, "classroompin"), str(r, "ratedLearnerPin"), str(r, "questionId")).equals(key(str(in, "classroompin"), pin, qid))) {
                        sum += r.get("rating").getAsInt();
                        count++;
                    }
                send(ex, 200, String.valueOf(count == 0 ? -1f : sum / count), JSON);
                return;
            case "o/saveControlEvaluationDetails":
                evaluations.add(in);
                send(ex, 200, gson.toJson("Saved."), JSON);
                return;
            default:
                file(ex, path);
        }
    }

    /** Records an answer once per learner and question, refusing it with a message otherwise. */
    private void answer(HttpExchange ex, JsonObject in, String why, String room, String pin, String qid, String optionId) throws IOException {
        QuestionModel q = qid == null ? null : data.questions.get(qid);
        if (why == null && (q == null || !hasOption(q, optionId)))
            why = "Invalid answer.";
        if (why == null && !answered.add(key(room, pin, qid)))
            why = ALREADY_ANSWERED;
        if (why == null)
            answers.add(in);
        send(ex, 200, gson.toJson(new NormalResponse(why == null, null, why)), JSON);
    }

    private static boolean hasOption(QuestionModel q, String optionId) {
        if (q.getQuestionDetails().getOptionsList() != null)
            for (OptionModel o : q.getQuestionDetails().getOptionsList())
                if (o.getOptionId() != null && o.getOptionId().equals(optionId))
                    return true;
        return false;
    }

    /** Why this learner cannot act in this classroom, or null. */
    private static String refusal(Classroom c, String pin) {
        if (c == null)
            return "Incorrect classroom PIN.";
        if (!c.open)
            return CLOSED;
        return c.learners.contains(pin) ? null : "Incorrect learner PIN. Please re-enter.";
    }

    private boolean rated(String room, String rater, String qid) {
        for (JsonObject r : ratings)
            if (key(str(r, "classroompin"), str(r, "learnerpin"), str(r, "questionId")).equals(key(room, rater, qid)))
                return true;
        return false;
    }

    /** A copy of the question for this learner, with the chosen learners' details filled in. */
    private QuestionModel question(HttpExchange ex, String id, String learnerId) {
        QuestionModel q = id == null ? null : data.questions.get(id);
        if (q == null)
            return null;
        q = gson.fromJson(gson.toJson(q), QuestionModel.class);
        q.setLearnerId(learnerId);
        if (q.getLearnerList() != null)
            for (LearnerDetailsModel l : q.getLearnerList())
                details(ex, learner(l.getLearnerPin()), l);
        return q;
    }

    private static LearnerDetailsModel details(HttpExchange ex, LearnerDetailsModel from, LearnerDetailsModel to) {
        to.setLearnerId(from.getLearnerId());
        to.setLearnerName(from.getLearnerName());
        to.setLearnerPin(from.getLearnerPin());
        to.setPhotoPath("http://" + ex.getRequestHeaders().getFirst("Host") + "/o/" + from.getPhotoPath());
        return to;
    }

    private Classroom room(String pin) {
        for (Classroom c : data.classrooms)
            if (c.pin.equals(pin))
                return c;
        return null;
    }

    private LearnerDetailsModel learner(String pin) {
        for (LearnerDetailsModel l : data.learners)
            if (l.getLearnerPin().equals(pin))
                return l;
        return null;
    }

    private void file(HttpExchange ex, String path) throws IOException {
        File f = new File(files, path).getCanonicalFile();
        if (!"GET".equals(ex.getRequestMethod()) || !f.isFile() || !f.getPath().startsWith(files.getPath() + File.separator)) {
            send(ex, 404, "Not found.", TEXT);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        ex.sendResponseHeaders(200, f.length());
        Files.copy(f.toPath(), ex.getResponseBody());
        ex.close();
    }

    private static void send(HttpExchange ex, int code, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String key(String... parts) {
        return String.join("|", parts);
    }
}
