// The panel server stand-in (stubs/server): a small working replacement of the server behind the
// app's ws/ServiceAPI, on the JDK's HttpServer with Gson, serving every endpoint under /rest/ from
// the Store (starting data stubs/server/data.json). Run by tests in-process (start) or from the
// command line (main). Not the real panel's code.
package panel;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static panel.Store.array;
import static panel.Store.bool;
import static panel.Store.lng;
import static panel.Store.str;

public class PanelServer {

    private static final String REGISTRY_STRUCTURE = "ثبت بیماری";
    private static final List<String> STATUSES = Arrays.asList("Pending", "Accepted", "Rejected", "Canceled");

    private final Gson gson = new Gson();
    private final Random random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Store store;
    private HttpServer server;
    private ExecutorService executor;

    public PanelServer(Store store) {
        this.store = store;
    }

    /**
     * Starts a server on 127.0.0.1 with the starting data (0 = a free port).
     */
    public static PanelServer start(int port) throws IOException {
        Path data = Paths.get(System.getProperty("basedir", "."), "stubs", "server", "data.json");
        PanelServer panel = new PanelServer(new Store(data));
        panel.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        panel.executor = Executors.newCachedThreadPool();
        panel.server.setExecutor(panel.executor);
        panel.server.createContext("/rest/", panel::handle);
        panel.server.start();
        return panel;
    }

    public static void main(String[] args) throws IOException {
        PanelServer panel = start(args.length > 0 && !args[0].isEmpty() ? Integer.parseInt(args[0]) : 0);
        System.out.println("listening on " + panel.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/rest/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public Store getStore() {
        return store;
    }

    /**
     * The last one-time code made for this number (as typed, +98 or 0), not yet used; else null.
     */
    public synchronized String codeFor(String mobile) {
        return codes.get(normalizeMobile(mobile));
    }

    private static String normalizeMobile(String mobile) {
        return mobile != null && mobile.startsWith("+98") ? "0" + mobile.substring(3) : mobile;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object result;
        try {
            String path = exchange.getRequestURI().getPath().substring("/rest/".length());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                result = route(exchange.getRequestMethod(), path, query, body,
                        exchange.getRequestHeaders().getFirst("Content-Type"));
            }
        } catch (HttpError e) {
            status = e.status;
            result = error(e.getMessage());
        } catch (RuntimeException e) {
            // Missing or malformed parameters and bodies
            status = 400;
            result = error(String.valueOf(e));
        }
        byte[] out = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String method, String path, Map<String, String> q, byte[] body, String contentType) {
        boolean get = method.equals("GET");
        switch (path) {
            case "GenerateCode.do":
                expect(get, true);
                return generateCode(required(q, "mobile"));
            case "login.do":
                expect(get, true);
                return login(required(q, "mobile"), required(q, "code"));
            case "hosts.do":
                expect(get, true);
                return Arrays.asList(getBaseUrl(), getBaseUrl().replace("127.0.0.1", "localhost"));
            case "isConnect.do":
                expect(get, true);
                return true;
            case "Sync.do":
                expect(get, false);
                return sync(longParam(q, "questionerId"), q.get("date"));
            case "SaveQuestionee.do":
                expect(get, false);
                return saveQuestionee(object(body));
            case "SaveQuestioneePathRespond.do":
                expect(get, false);
                return savePathRespond(object(body));
            case "UpdateQuestioner.do":
                expect(get, false);
                return updateQuestioner(object(body));
            case "SaveRespond.do":
                expect(get, false);
                return saveRespond(object(body));
            case "ProposeMembershipByQuestioner.do":
                expect(get, false);
                return proposeMembership(longParam(q, "projectId"), longParam(q, "questionerId"));
            case "SendLog.do":
                expect(get, false);
                for (JsonElement log : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonArray()) {
                    JsonObject row = log.getAsJsonObject();
                    if (str(row, "id") == null) row.addProperty("id", UUID.randomUUID().toString());
                    store.put("ErrorLog", row);
                }
                return true;
            case "getMessages.do":
                expect(get, true);
                Long conversationId = q.containsKey("conversationId") ? longParam(q, "conversationId") : null;
                List<JsonObject> messages = store.rows("Message", m -> conversationId != null && conversationId.equals(lng(m, "conversationId")));
                messages.sort(Comparator.comparing((JsonObject m) -> lng(m, "id")).reversed());
                return page(messages, intParam(q, "pagenum"), intParam(q, "pagesize"));
            case "SendMessage.do":
                expect(get, false);
                return sendMessage(object(body));
            case "getConversationsOfQuestioner.do":
                expect(get, true);
                return conversationsOf(longParam(q, "questionerId"), intParam(q, "pagenum"), intParam(q, "pagesize"));
            case "SeenMessage.do":
                expect(get, false);
                return seenMessage(longParam(q, "messageId"), longParam(q, "questionerId"));
            case "UploadRespondVoice":
                expect(get, false);
                return uploadVoice(contentType, body);
            case "getConversationOfProject.do":
                expect(get, false);
                return conversationOfProject(longParam(q, "projectId"), longParam(q, "questionerId"));
            case "getCooperationDetails.do":
                expect(get, true);
                return cooperationDetails(longParam(q, "questionerId"));
            case "getCooperationCountForQuestioner.do":
                expect(get, false);
                return (long) cooperationDetails(longParam(q, "questionerId")).size();
            case "setCooperationStatusByQuestioner.do":
                expect(get, false);
                return setCooperationStatus(longParam(q, "projectId"), longParam(q, "questionerId"), required(q, "status"));
            case "ExploreProjects.do":
                expect(get, true);
                return exploreProjects(intParam(q, "pagenum"), intParam(q, "pagesize"));
            case "getLastNotUsedClinicalRandomCode.do":
                expect(get, false);
                return nextRandomizationCode(longParam(q, "projectId"), required(q, "center"), object(body));
            default:
                throw new HttpError(404, "no endpoint " + path);
        }
    }

    // ---- login ----

    private boolean generateCode(String mobile) {
        String number = normalizeMobile(mobile);
        if (!number.matches("0[0-9]{10}")) return false;
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(number, code);
        // The stand-in's "SMS"
        System.out.println("code for " + number + ": " + code);
        return true;
    }

    /**
     * The right code (used once) gives the questioner of that number, made on the first login,
     * and a new token; a wrong one gives a package without a questioner.
     */
    private JsonObject login(String mobile, String code) {
        String number = normalizeMobile(mobile);
        JsonObject loginPackage = new JsonObject();
        if (!code.equals(codes.get(number))) return loginPackage;
        codes.remove(number);
        List<JsonObject> found = store.rows("Questioner", r -> number.equals(str(r, "mobile")));
        JsonObject questioner = found.isEmpty() ? null : found.get(0);
        if (questioner == null) {
            questioner = new JsonObject();
            questioner.addProperty("mobile", number);
            questioner.addProperty("updated", false);
            questioner = store.put("Questioner", questioner);
        }
        loginPackage.add("questioner", questioner);
        // Sent back as "Authorization: Bearer <token>"; the stand-in lets every request through
        loginPackage.addProperty("jwToken", UUID.randomUUID().toString());
        return loginPackage;
    }

    // ---- sync ----

    /**
     * Everything the questioner sees, or with a date only what changed since then. A project
     * whose membership changed since then (e.g. just accepted) comes with all its rows.
     */
    private JsonObject sync(long questionerId, String date) {
        JsonObject questioner = store.get("Questioner", questionerId);
        if (questioner == null) throw new HttpError(404, "no questioner " + questionerId);
        String now = Store.stamp();
        Predicate<JsonObject> changed = r -> date == null || date.compareTo(str(r, "modifiedDate1")) <= 0;

        JsonArray memberships = new JsonArray();
        Set<Long> projectIds = new HashSet<>();
        Set<Long> freshProjects = new HashSet<>();
        for (JsonObject m : store.rows("QuestionerProjectMembership", m -> lng(m, "questionerId") == questionerId)) {
            boolean accepted = "Accepted".equals(str(m, "status")) && !bool(m, "deleted");
            if (accepted) projectIds.add(lng(m, "projectId"));
            if (changed.test(m)) {
                JsonObject copy = m.deepCopy();
                // The phone lists every membership not deleted, so only accepted ones count
                copy.addProperty("deleted", !accepted);
                memberships.add(copy);
                if (accepted) freshProjects.add(lng(m, "projectId"));
            }
        }
        Predicate<JsonObject> ofProject = r -> projectIds.contains(lng(r, "projectId"));
        Predicate<JsonObject> ofFreshProject = r -> freshProjects.contains(lng(r, "projectId"));

        List<JsonObject> surveyMemberships = store.rows("ProjectSurveyMembership", ofProject);
        List<JsonObject> groups = store.rows("ProjectQuestionerGroup", ofProject);
        List<JsonObject> phases = store.rows("ProjectPhase", ofProject);
        Map<Long, Long> projectOfGroup = new HashMap<>();
        Map<Long, Long> projectOfPhase = new HashMap<>();
        groups.forEach(g -> projectOfGroup.put(lng(g, "id"), lng(g, "projectId")));
        phases.forEach(p -> projectOfPhase.put(lng(p, "id"), lng(p, "projectId")));
        List<JsonObject> phaseSurveys = store.rows("ProjectPhaseSurvey", r -> projectOfPhase.containsKey(lng(r, "phaseId")));
        Set<Long> surveyIds = new HashSet<>();
        Set<Long> freshSurveys = new HashSet<>();
        for (JsonObject r : surveyMemberships) {
            surveyIds.add(lng(r, "surveyId"));
            if (ofFreshProject.test(r)) freshSurveys.add(lng(r, "surveyId"));
        }
        for (JsonObject r : phaseSurveys) {
            surveyIds.add(lng(r, "surveyId"));
            if (freshProjects.contains(projectOfPhase.get(lng(r, "phaseId")))) freshSurveys.add(lng(r, "surveyId"));
        }
        Predicate<JsonObject> ofFreshGroup = r -> freshProjects.contains(projectOfGroup.get(lng(r, "groupId")));
        Predicate<JsonObject> ofFreshPhase = r -> freshProjects.contains(projectOfPhase.get(lng(r, "phaseId")));
        Predicate<JsonObject> own = r -> Long.valueOf(questionerId).equals(lng(r, "questionerId"));

        JsonObject p = new JsonObject();
        p.add("questioner", questioner);
        p.add("questionerProjectMemberships", memberships);
        p.add("projectList", since(store.rows("Project", r -> projectIds.contains(lng(r, "id"))),
                r -> freshProjects.contains(lng(r, "id")), changed));
        p.add("projectSurveyMembershipList", since(surveyMemberships, ofFreshProject, changed));
        p.add("surveyList", since(store.rows("Survey", r -> surveyIds.contains(lng(r, "id"))),
                r -> freshSurveys.contains(lng(r, "id")), changed));
        p.add("paths", since(store.rows("QuestioneePath", ofProject), ofFreshProject, changed));
        p.add("projectQuestionerGroups", since(groups, ofFreshProject, changed));
        p.add("projectQuestionerGroupMemberships", since(store.rows("ProjectQuestionerGroupMembership",
                r -> own.test(r) && projectOfGroup.containsKey(lng(r, "groupId"))), ofFreshGroup, changed));
        p.add("projectPhaseList", since(phases, ofFreshProject, changed));
        p.add("projectPhaseGroupList", since(store.rows("ProjectPhaseGroup",
                r -> projectOfPhase.containsKey(lng(r, "phaseId"))), ofFreshPhase, changed));
        p.add("projectPhaseSurveyList", since(phaseSurveys, ofFreshPhase, changed));
        p.add("questioneeList", since(store.rows("Questionee", own), ofFreshProject, changed));
        p.add("pathResponds", since(store.rows("QuestioneePathRespond", own), ofFreshProject, changed));
        p.add("respondList", since(store.rows("SurveyRespond", own), ofFreshProject, changed));
        p.add("baseInfoDetails", since(store.rows("BaseInfoDetail", r -> true), r -> false, changed));
        boolean registry = store.rows("Project", r -> projectIds.contains(lng(r, "id"))
                && REGISTRY_STRUCTURE.equals(str(r, "projectStructure"))).size() > 0;
        if (registry) p.addProperty("registryQuestioneeForm", store.getRegistryQuestioneeForm());
        p.addProperty("date", now);
        return p;
    }

    private static JsonArray since(List<JsonObject> rows, Predicate<JsonObject> fresh, Predicate<JsonObject> changed) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            if (fresh.test(row) || changed.test(row)) array.add(row);
        }
        return array;
    }

    // ---- records the app sends ----

    private long saveQuestionee(JsonObject questionee) {
        required(questionee, "guid");
        JsonObject pathRespond = store.get("QuestioneePathRespond", str(questionee, "pathRespondGUID"));
        if (pathRespond != null) questionee.add("pathRespondId", pathRespond.get("id"));
        return lng(store.put("Questionee", questionee), "id");
    }

    private JsonObject savePathRespond(JsonObject respond) {
        required(respond, "guid");
        JsonObject parent = store.get("QuestioneePathRespond", str(respond, "parentGuid"));
        if (parent != null) respond.add("parentId", parent.get("id"));
        return store.put("QuestioneePathRespond", respond);
    }

    private long saveRespond(JsonObject respond) {
        required(respond, "guid");
        JsonObject questionee = store.get("Questionee", str(respond, "questioneeGuid"));
        if (lng(respond, "questioneeId") == null && questionee != null) respond.add("questioneeId", questionee.get("id"));
        return lng(store.put("SurveyRespond", respond), "id");
    }

    private boolean updateQuestioner(JsonObject questioner) {
        if (store.get("Questioner", lng(questioner, "id")) == null) return false;
        store.put("Questioner", questioner);
        return true;
    }

    // ---- memberships and invitations ----

    private JsonObject membership(long projectId, long questionerId) {
        List<JsonObject> found = store.rows("QuestionerProjectMembership",
                m -> lng(m, "projectId") == projectId && lng(m, "questionerId") == questionerId);
        return found.isEmpty() ? null : found.get(0);
    }

    private boolean proposeMembership(long projectId, long questionerId) {
        if (store.get("Project", projectId) == null || store.get("Questioner", questionerId) == null) return false;
        JsonObject m = membership(projectId, questionerId);
        if (m != null && (str(m, "status").equals("Accepted") || str(m, "status").equals("Pending"))) return true;
        if (m == null) {
            m = new JsonObject();
            m.addProperty("projectId", projectId);
            m.addProperty("questionerId", questionerId);
        }
        m.addProperty("deleted", false);
        m.addProperty("status", "Pending");
        m.addProperty("proposedBy", "Questioner");
        store.put("QuestionerProjectMembership", m);
        return true;
    }

    /**
     * The owners' invitations still pending for this questioner.
     */
    private JsonArray cooperationDetails(long questionerId) {
        JsonArray details = new JsonArray();
        for (JsonObject m : store.rows("QuestionerProjectMembership", m -> lng(m, "questionerId") == questionerId
                && "Pending".equals(str(m, "status")) && !"Questioner".equals(str(m, "proposedBy")) && !bool(m, "deleted"))) {
            JsonObject project = store.get("Project", lng(m, "projectId"));
            if (project == null || bool(project, "deleted")) continue;
            JsonObject detail = new JsonObject();
            detail.add("projectId", project.get("id"));
            detail.add("projectName", project.get("projectName"));
            detail.add("projectStructure", project.get("projectStructure"));
            detail.addProperty("persianCreatedDate", str(m, "persianCreatedDate1").substring(0, 10));
            detail.add("surveyList", surveysOf(lng(project, "id")));
            details.add(detail);
        }
        return details;
    }

    private boolean setCooperationStatus(long projectId, long questionerId, String status) {
        JsonObject m = membership(projectId, questionerId);
        if (m == null || !STATUSES.contains(status)) return false;
        m.addProperty("status", status);
        store.put("QuestionerProjectMembership", m);
        return true;
    }

    // ---- projects ----

    private JsonArray surveysOf(long projectId) {
        List<JsonObject> memberships = store.rows("ProjectSurveyMembership",
                r -> lng(r, "projectId") == projectId && !bool(r, "deleted"));
        memberships.sort(Comparator.comparing((JsonObject r) -> lng(r, "sortOrder") == null ? 0 : lng(r, "sortOrder")));
        JsonArray surveys = new JsonArray();
        for (JsonObject r : memberships) {
            JsonObject survey = store.get("Survey", lng(r, "surveyId"));
            if (survey != null && !bool(survey, "deleted")) surveys.add(survey);
        }
        return surveys;
    }

    private JsonObject exploreProjects(int pageNumber, int pageSize) {
        List<JsonObject> projects = store.rows("Project", r -> bool(r, "published") && !bool(r, "deleted"));
        projects.sort(Comparator.comparing((JsonObject r) -> lng(r, "id")).reversed());
        List<JsonObject> content = new ArrayList<>();
        for (JsonObject project : projects) {
            JsonObject copy = project.deepCopy();
            JsonObject owner = store.get("User", lng(project, "userId"));
            if (owner != null) copy.add("userFullName", owner.get("fullName"));
            copy.add("surveyList", surveysOf(lng(project, "id")));
            content.add(copy);
        }
        return page(content, pageNumber, pageSize);
    }

    private JsonObject nextRandomizationCode(long projectId, String center, JsonObject questionee) {
        List<JsonObject> codes = store.rows("ClinicalTrialRandomizationCode", r -> lng(r, "projectId") == projectId
                && center.equals(str(r, "center")) && !bool(r, "used"));
        if (codes.isEmpty()) return null;
        codes.sort(Comparator.comparing((JsonObject r) -> lng(r, "id")));
        JsonObject code = codes.get(0);
        code.addProperty("used", true);
        code.add("questioneeGuid", questionee.get("guid"));
        return store.put("ClinicalTrialRandomizationCode", code);
    }

    // ---- conversations ----

    private JsonObject conversationOfProject(long projectId, long questionerId) {
        List<JsonObject> found = store.rows("Conversation", c -> lng(c, "projectId") == projectId
                && lng(c, "questionerId") == questionerId && !bool(c, "deleted"));
        return found.isEmpty() ? null : withSummary(found.get(0));
    }

    /**
     * The conversation as the lists show it: project name, owner's name, unseen count.
     */
    private JsonObject withSummary(JsonObject conversation) {
        JsonObject copy = conversation.deepCopy();
        JsonObject project = store.get("Project", lng(conversation, "projectId"));
        JsonObject owner = store.get("User", lng(conversation, "projectOwnerId"));
        if (project != null) copy.add("projectName", project.get("projectName"));
        if (owner != null) copy.add("userName", owner.get("fullName"));
        copy.addProperty("unseenMessagesCount", store.rows("Message", m -> lng(m, "conversationId").equals(lng(conversation, "id"))
                && "ProjectOwner".equals(str(m, "senderType")) && !bool(m, "seen")).size());
        return copy;
    }

    private JsonObject conversationsOf(long questionerId, int pageNumber, int pageSize) {
        List<JsonObject> conversations = new ArrayList<>();
        for (JsonObject c : store.rows("Conversation", c -> lng(c, "questionerId") == questionerId && !bool(c, "deleted"))) {
            conversations.add(withSummary(c));
        }
        // The one with the newest message first
        conversations.sort(Comparator.comparing((JsonObject c) -> store.rows("Message",
                m -> lng(m, "conversationId").equals(lng(c, "id"))).stream()
                .mapToLong(m -> lng(m, "id")).max().orElse(0)).reversed());
        return page(conversations, pageNumber, pageSize);
    }

    /**
     * Stores the message; without a conversation id it goes to the questioner's conversation on
     * that project, started now when there is none.
     */
    private JsonObject sendMessage(JsonObject message) {
        message.remove("id");
        Long conversationId = lng(message, "conversationId");
        JsonObject conversation = store.get("Conversation", conversationId);
        if (conversationId != null && conversation == null) throw new HttpError(404, "no conversation " + conversationId);
        boolean fromQuestioner = "Questioner".equals(str(message, "senderType"));
        if (conversation == null) {
            long projectId = lng(message, "projectId");
            long questionerId = lng(message, fromQuestioner ? "senderId" : "recipientId");
            conversation = conversationOfProject(projectId, questionerId);
            if (conversation == null) {
                JsonObject project = store.get("Project", projectId);
                if (project == null) throw new HttpError(404, "no project " + projectId);
                conversation = new JsonObject();
                conversation.addProperty("projectId", projectId);
                conversation.add("projectOwnerId", project.get("userId"));
                conversation.addProperty("questionerId", questionerId);
                conversation.addProperty("startedBy", fromQuestioner ? "Questioner" : "ProjectOwner");
                conversation.addProperty("deleted", false);
                conversation = store.put("Conversation", conversation);
            }
            message.add("conversationId", conversation.get("id"));
        }
        if (!message.has("seen")) message.addProperty("seen", false);
        return store.put("Message", message);
    }

    private boolean seenMessage(long messageId, long questionerId) {
        JsonObject message = store.get("Message", messageId);
        if (message == null || lng(message, "recipientId") != questionerId) return false;
        message.addProperty("seen", true);
        store.put("Message", message);
        return true;
    }

    // ---- voice upload (multipart/form-data, part "file") ----

    private boolean uploadVoice(String contentType, byte[] body) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) throw new HttpError(400, "not multipart");
        // ISO-8859-1 maps bytes to chars one to one, so the file's bytes come back unchanged
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            Matcher file = Pattern.compile("name=\"file\"; filename=\"([^\"]+)\"").matcher(part.substring(0, headerEnd));
            if (!file.find()) continue;
            String content = part.substring(headerEnd + 4, part.length() - 2);
            store.putVoice(file.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            return true;
        }
        throw new HttpError(400, "no file part");
    }

    // ---- helpers ----

    private static JsonObject page(List<JsonObject> rows, int pageNumber, int pageSize) {
        if (pageSize <= 0 || pageNumber < 0) throw new HttpError(400, "bad page");
        int from = Math.min(pageNumber * pageSize, rows.size());
        JsonObject page = new JsonObject();
        page.add("content", array(rows.subList(from, Math.min(from + pageSize, rows.size()))));
        page.addProperty("totalPages", (rows.size() + pageSize - 1) / pageSize);
        return page;
    }

    private static void expect(boolean isGet, boolean wantGet) {
        if (isGet != wantGet) throw new HttpError(405, "method not allowed");
    }

    private static String required(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null) throw new HttpError(400, "missing " + name);
        return value;
    }

    private static void required(JsonObject row, String field) {
        if (str(row, field) == null) throw new HttpError(400, "missing " + field);
    }

    private static long longParam(Map<String, String> q, String name) {
        return Long.parseLong(required(q, name));
    }

    private static int intParam(Map<String, String> q, String name) {
        return Integer.parseInt(required(q, name));
    }

    private static JsonObject object(byte[] body) {
        return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery == null) return q;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
