package ir.belvivio.rabit.mobile.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;

/**
 * Jackson reads of stored JSON texts. A null, empty or unreadable text gives null.
 */
public class JSONUtil {
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectNode getJsonFromString(String json) {
        if (json == null)
            return null;
        try {
            JsonNode node = mapper.readTree(json);
            return node instanceof ObjectNode ? (ObjectNode) node : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Properties the class doesn't hold (SurveyJS has many) are skipped.
     */
    public static <T> T getObjectFromJsonString(String json, Class<T> type) {
        if (json == null)
            return null;
        try {
            return mapper.readValue(json, type);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
