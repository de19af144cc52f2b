/*
 * Checks SurveyJS-style visibleIf conditions two ways: ExpressionUtil.runCondition over a flat
 * answer map, and Page.checkPageVisibility over the answers of a parsed survey's pages. The flat
 * map uses keys such as m__r1 for {m.r1}, p__Row_0__age for {p[0].age} and a__b for a two-choice
 * answer.
 */
package ir.belvivio.rabit.mobile.survey.model;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import ir.belvivio.rabit.mobile.survey.util.ExpressionUtil;
import ir.belvivio.rabit.mobile.utils.JSONUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** visibleIf: SurveyJS conditions as JavaScript, over the answers of every page. */
@RunWith(RobolectricTestRunner.class)
public class PageVisibilityTest {

    /**
     * Pairs the extra arguments as name, value, so run("{n} > 5", "n", "7") evaluates against n =
     * "7". That value is a string, so the comparison has to read it as a number. An odd count of
     * extra arguments throws on the missing value.
     */
    private static boolean run(String condition, String... nameValues) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) values.put(nameValues[i], nameValues[i + 1]);
        return ExpressionUtil.runCondition(condition, values);
    }

    @Test
    public void conditionsEvaluateAsSurveyJsMeansThem() {
        // The a__b answer equals ["b","a"] even though the order differs. The false cases show it
        // does not equal ["b"], so only the same set of choices matches.
        String[][] trueCases = {{"{a} = 'x'", "a", "x"}, {"{a} <> 'x'", "a", "y"}, {"{a} notempty", "a", "x"},
                {"{a} empty", "a", ""}, {"{a} contains 'y'", "a", "xyz"}, {"{a} notcontains 'q'", "a", "xyz"},
                {"{n} > 5", "n", "7"}, {"{n} >= 10", "n", "10"}, {"{n} < 10", "n", "9"}, {"{n} <= 9", "n", "9"},
                {"{a} = 'x' and {n} > 1", "a", "x", "n", "2"}, {"{a} = 'x' or {n} > 1", "a", "y", "n", "2"},
                {"{c} = [\"b\",\"a\"]", "c", "a__b"}, {"{m.r1} = 2", "m__r1", "2"}, {"{p[0].age} = 5", "p__Row_0__age", "5"}};
        for (String[] c : trueCases)
            assertEquals(c[0], true, run(c[0], Arrays.copyOfRange(c, 1, c.length)));
        // With no pairs the map is empty, and an unanswered variable makes the comparison false.
        String[][] falseCases = {{"{a} = 'x'", "a", "y"}, {"{a} notempty", "a", ""}, {"{a} empty", "a", "x"},
                {"{a} contains 'q'", "a", "xyz"}, {"{n} > 5", "n", "3"}, {"{n} >= 10", "n", "9"},
                {"{a} = 'x' and {n} > 1", "a", "x", "n", "0"}, {"{c} = [\"b\"]", "c", "a__b"}, {"{nothing} = 1"}};
        for (String[] c : falseCases)
            assertEquals(c[0], false, run(c[0], Arrays.copyOfRange(c, 1, c.length)));
        // below Android N the answers reach the engine too
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static and shared with later tests, so the finally block restores it even
        // when the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            assertEquals(true, run("{a} = 'x'", "a", "x"));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void pageShowsByTheAnswersOfAllPages() {
        Survey survey = JSONUtil.getObjectFromJsonString("{\"pages\":[{\"name\":\"p1\",\"elements\":["
                + "{\"type\":\"radiogroup\",\"name\":\"smoker\"},{\"type\":\"checkbox\",\"name\":\"c\"},"
                + "{\"type\":\"matrix\",\"name\":\"m\"},{\"type\":\"matrixdropdown\",\"name\":\"md\"},"
                + "{\"type\":\"matrixdynamic\",\"name\":\"dy\"},{\"type\":\"panel\",\"name\":\"pn\",\"elements\":[{\"type\":\"text\",\"name\":\"inner\"}]}]},"
                + "{\"name\":\"p2\"}]}", Survey.class);
        Page first = survey.getPages().get(0);
        // Each row is a condition, the answers in single-quoted JSON and the expected result. The
        // JSON escape \n becomes one newline, so the inner answer is a, newline, b: three
        // characters. An empty condition shows the page.
        String[][] cases = {{"{smoker} = 'yes'", "{}", "false"}, {"{smoker} = 'yes'", "{'smoker':'yes'}", "true"},
                {"{smoker} = 'yes'", "{'smoker':'no'}", "false"}, {"{c} = [\"y\",\"x\"]", "{'c':['x','y']}", "true"},
                {"{m.r1} = 2", "{'m':{'r1':'2'}}", "true"}, {"{md.r1.col} = 'b,a'", "{'md':{'r1':{'col':['b','a']}}}", "false"},
                {"{md.r1.col} = [\"b\",\"a\"]", "{'md':{'r1':{'col':['b','a']}}}", "true"},
                {"{dy[1].col} = 'z'", "{'dy':[{'col':'y'},{'col':'z'}]}", "true"}, {"{inner} = 'k'", "{'inner':'k'}", "true"},
                {"{inner}.length = 3", "{'inner':'a\\nb'}", "true"},
                {"", "{}", "true"}};
        for (String[] c : cases) {
            // A new page per case keeps the previous case's visibleIf from carrying over.
            Page fresh = JSONUtil.getObjectFromJsonString("{\"name\":\"p2\"}", Page.class);
            fresh.setVisibleIf(c[0]);
            first.setValue(JSONUtil.getJsonFromString(c[1].replace('\'', '"')));
            assertEquals(c[0] + " " + c[1], Boolean.parseBoolean(c[2]), fresh.checkPageVisibility(survey.getPages()));
        }
    }
}
