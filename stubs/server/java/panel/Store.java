// The panel server stand-in's store (stubs/server): every table of the panel's data as rows of Gson
// JsonObjects in memory, keyed by GUID (Questionee, SurveyRespond, QuestioneePathRespond) or Id,
// loaded from data.json and changed by what the app sends. Not the real panel's code.
package panel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public class Store {

    /**
     * CreatedDate of every row in this form (the app's DateUtil writes and reads it too).
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * ModifiedDate of every row and the Sync date: to the millisecond, and in time order as text.
     */
    public static final String STAMP_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    private static final List<String> GUID_TABLES = Arrays.asList("Questionee", "SurveyRespond", "QuestioneePathRespond");

    /**
     * Survey JSON may be written as an object in data.json; the app reads these fields as strings.
     */
    private static final List<String> JSON_TEXT_FIELDS = Arrays.asList("json", "surveyJson", "inclusionCriteriaJson",
            "respondJson", "registerJson", "inclusionCriteriaRespond");

    /**
     * Fields the app sends that are not columns of the panel's tables (objects the app builds
     * on the phone, and the phone's own message key).
     */
    private static final Map<String, List<String>> NOT_STORED = new HashMap<>();

    static {
        NOT_STORED.put("Questionee", Arrays.asList("pathRespondValue", "pathRespond", "tt"));
        NOT_STORED.put("QuestioneePathRespond", Arrays.asList("questioneePath"));
        NOT_STORED.put("Message", Arrays.asList("guid"));
    }

    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();
    private final Map<String, byte[]> voices = new HashMap<>();
    private String registryQuestioneeForm;

    public Store(Path dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                for (JsonElement row : entry.getValue().getAsJsonArray()) {
                    put(entry.getKey(), row.getAsJsonObject());
                }
            }
        }
        if (data.has("registryQuestioneeForm")) {
            registryQuestioneeForm = data.get("registryQuestioneeForm").toString();
        }
        if (data.has("publishedTemplate")) {
            addPublishedProjects(data.getAsJsonObject("publishedTemplate"));
        }
    }

    /**
     * Makes "count" published projects from one template project, each with the template's
     * surveys.
     */
    private void addPublishedProjects(JsonObject template) {
        long firstId = template.get("firstId").getAsLong();
        for (int i = 0; i < template.get("count").getAsInt(); i++) {
            JsonObject project = template.getAsJsonObject("project").deepCopy();
            project.addProperty("id", firstId + i);
            project.addProperty("projectName", project.get("projectName").getAsString() + " " + (i + 1));
            project.addProperty("projectToken", UUID.nameUUIDFromBytes(("project" + (firstId + i)).getBytes(StandardCharsets.UTF_8)).toString());
            put("Project", project);
            int order = 1;
            for (JsonElement surveyId : template.getAsJsonArray("surveyIds")) {
                JsonObject membership = new JsonObject();
                membership.addProperty("projectId", firstId + i);
                membership.add("surveyId", surveyId);
                membership.addProperty("deleted", false);
                membership.addProperty("sortOrder", order++);
                put("ProjectSurveyMembership", membership);
            }
        }
    }

    public static String keyField(String table) {
        return GUID_TABLES.contains(table) ? "guid" : "id";
    }

    public static String stamp() {
        return new SimpleDateFormat(STAMP_FORMAT, Locale.US).format(new Date());
    }

    public synchronized JsonObject get(String table, Object key) {
        return key == null ? null : table(table).get(String.valueOf(key));
    }

    public synchronized List<JsonObject> rows(String table, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : table(table).values()) {
            if (filter.test(row)) list.add(row);
        }
        return list;
    }

    public synchronized long nextId(String table) {
        long max = 0;
        for (JsonObject row : table(table).values()) {
            Long id = lng(row, "id");
            if (id != null && id > max) max = id;
        }
        return max + 1;
    }

    /**
     * Inserts the row, or merges it over the stored row with the same key. A row without an id
     * gets the next one. Dates are stamped: ModifiedDate is now, so Sync finds the row.
     */
    public synchronized JsonObject put(String table, JsonObject row) {
        String keyField = keyField(table);
        for (String field : NOT_STORED.getOrDefault(table, new ArrayList<>())) {
            row.remove(field);
        }
        for (String field : JSON_TEXT_FIELDS) {
            JsonElement value = row.get(field);
            if (value != null && (value.isJsonObject() || value.isJsonArray())) {
                row.addProperty(field, value.toString());
            }
        }
        if (keyField.equals("id") && (str(row, "id") == null || str(row, "id").equals("0"))) {
            row.addProperty("id", nextId(table));
        }
        JsonObject stored = table(table).get(row.get(keyField).getAsString());
        if (!keyField.equals("id")) {
            // A GUID row keeps the server id it was given first
            Long id = stored != null && lng(stored, "id") != null ? lng(stored, "id") : lng(row, "id");
            row.addProperty("id", id != null ? id : nextId(table));
        }
        if (stored == null) {
            stored = new JsonObject();
            table(table).put(row.get(keyField).getAsString(), stored);
        }
        for (Map.Entry<String, JsonElement> entry : row.entrySet()) {
            stored.add(entry.getKey(), entry.getValue());
        }
        if (stored.has("updated")) stored.addProperty("updated", false);
        String stamp = stamp();
        if (str(stored, "createdDate1") == null) stored.addProperty("createdDate1", stamp.substring(0, 19));
        stored.addProperty("modifiedDate1", stamp);
        if (str(stored, "persianCreatedDate1") == null) {
            stored.addProperty("persianCreatedDate1", persianDateTime(str(stored, "createdDate1")));
        }
        if (table.equals("Project") || table.equals("Message") || table.equals("SurveyRespond")) {
            if (str(stored, "persianCreatedDate") == null) {
                stored.addProperty("persianCreatedDate", str(stored, "persianCreatedDate1").substring(0, 10));
            }
        }
        if (table.equals("Project")) {
            if (str(stored, "createdDate") == null) stored.addProperty("createdDate", str(stored, "createdDate1"));
            stored.addProperty("modifiedDate", stamp);
        }
        return stored;
    }

    public String getRegistryQuestioneeForm() {
        return registryQuestioneeForm;
    }

    public synchronized void putVoice(String fileName, byte[] content) {
        voices.put(fileName, content);
        JsonObject row = new JsonObject();
        row.addProperty("id", fileName.replaceFirst("\\.[^.]*$", ""));
        row.addProperty("fileName", fileName);
        row.addProperty("size", content.length);
        put("SurveyRespondVoice", row);
    }

    public synchronized byte[] getVoice(String fileName) {
        return voices.get(fileName);
    }

    private Map<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, n -> new LinkedHashMap<>());
    }

    public static String str(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    /**
     * The field as a number; null when absent or not a number (ErrorLog and voice ids are text).
     */
    public static Long lng(JsonObject row, String field) {
        try {
            String value = str(row, field);
            return value == null ? null : Long.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static boolean bool(JsonObject row, String field) {
        JsonElement value = row.get(field);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) array.add(row);
        return array;
    }

    /**
     * A date of DATE_FORMAT as a Persian (Jalali) "yyyy/MM/dd HH:mm"; an unreadable one gives now.
     */
    public static String persianDateTime(String date) {
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date));
        } catch (ParseException | NullPointerException e) {
            c.setTime(new Date());
        }
        int[] j = toJalali(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        return String.format(Locale.US, "%04d/%02d/%02d %02d:%02d", j[0], j[1], j[2],
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    /**
     * Gregorian to Jalali by day count: days since the epoch 1 Farvardin 1 (AD 622), in 33-year
     * cycles of 12053 days and 4-year cycles of 1461 days.
     */
    static int[] toJalali(int gy, int gm, int gd) {
        int[] daysBeforeMonth = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + daysBeforeMonth[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + (int) (days / 31) : 7 + (int) ((days - 186) / 30);
        int jd = days < 186 ? 1 + (int) (days % 31) : 1 + (int) ((days - 186) % 30);
        return new int[]{(int) jy, jm, jd};
    }
}
