/*
 * Translates a survey condition language into JavaScript for a javax.script engine. In that
 * language fields sit in braces, and operators are words such as and, or, notempty and contains,
 * or symbols such as <>. formatCondition splits the text into units at && and ||, rewrites each
 * with formatConditionUnit and joins them back in order. Comparisons become calls to String
 * prototype methods from JS_FUNCTIONS, which initScriptEngine loads into an engine before
 * rewritten conditions run. runCondition does the whole cycle on a fresh engine, while Page keeps
 * its own engine.
 */
package ir.belvivio.rabit.mobile.survey.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class ExpressionUtil {
    /**
     * strcmp compares lengths before characters, so for digit strings without leading zeros it
     * follows numeric order: strcmp("9", "10") is -1 because 1 < 2. Every prototype method returns
     * false on an empty receiver, except empt, which returns true.
     */
    public static final List<String> JS_FUNCTIONS = Collections.unmodifiableList(Arrays.asList(
            "function strcmp(a, b) {\n" +
                    "    a = a.toString(), b = b.toString();\n" +
                    "    if(a.length > b.length) return 1;\n" +
                    "    if(a.length < b.length) return -1;\n" +
                    "    for (var i=0; i < a.length ; ++i){\n" +
                    "       if (a.charAt(i) > b.charAt(i)) return 1;\n" +
                    "       if (a.charAt(i) < b.charAt(i)) return -1;\n" +
                    "    }\n" +
                    "    return 0;\n" +
                    "}",
            "String.prototype.cnt = function (char) {if(this==null || this == undefined || this == '' ) return false; return this.indexOf(char) != -1;}",
            "String.prototype.notcnt = function (char) {if(this==null || this == undefined || this == '' ) return false; return this.indexOf(char) == -1;}",
            "String.prototype.empt = function (char) {if(this == null || this == undefined || this == '' ) return true; return false;}",
            "String.prototype.notempt = function (char) {if(this == null || this == undefined || this == '' ) return false; return true;}",
            "String.prototype.gt = function (char) {if(this==null || this == undefined || this == '') return false; return strcmp(this,char) > 0;}",
            "String.prototype.gte = function (char) {if(this==null || this == undefined || this == '') return false; return strcmp(this,char) >= 0;}",
            "String.prototype.lt = function (char) {if(this==null || this == undefined || this == '') return false; return strcmp(this,char) < 0;}",
            "String.prototype.lte = function (char) {if(this==null || this == undefined || this == '') return false; return strcmp(this,char) <= 0;}"
    ));

    /**
     * Each helper is evaluated on its own, so one that fails is logged and the others still load.
     */
    public static void initScriptEngine(ScriptEngine engine) {
        for (String func : ExpressionUtil.JS_FUNCTIONS) {
            try {
                engine.eval(func);
            } catch (ScriptException e) {
                e.printStackTrace();
            }
        }
    }

    public static String formatVisibleIf(String visibleIf) {
        return formatCondition(visibleIf);
    }

    /**
     * Null or empty input gives null. Example: "{a} notempty or {b} = 'x'" becomes "{a} notempty
     * || {b} = 'x'" and splits into "{a} notempty " and " {b} = 'x'". These rewrite to
     * "a.notempt() " and " b == \"x\"", giving "a.notempt() || b == \"x\"". If a step throws, the
     * text is returned as far as it got.
     */
    public static String formatCondition(String condition) {
        if (condition == null || condition.isEmpty()) {
            return null;
        }

        String res = condition;
        try {
            // Puts a space between these words and a closing parenthesis; the first replace
            // already covers notempty, which ends in empty.
            res = res.replace("empty)", "empty )");
            res = res.replace("notempty)", "notempty )");
            res = res.replace("contains)", "contains )");
            res = res.replace("notcontains)", "notcontains )");
            res = res.replaceAll("\\band\\b", "&&");     // word "and" becomes &&
            res = res.replaceAll("\\bor\\b", "||");     // word "or" becomes ||

            List<String> unitLogics = new LinkedList<>();

            // Parentheses are not parsed, so they stay inside the unit text and come back
            // unchanged after the join.
            for (String orLogic : res.split("&&")) {
                List<String> orUnits = new LinkedList<>();
                for (String unit : orLogic.split("\\|\\|")) {
                    orUnits.add(formatConditionUnit(unit));
                }
                unitLogics.add(TextUtils.join("||", orUnits));
            }
            res = TextUtils.join("&&", unitLogics);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return res;

    }

    // Rewrites a single condition term into a JavaScript expression.
    private static String formatConditionUnit(String conditionUnit) {
        if (conditionUnit == null || conditionUnit.isEmpty()) {
            return null;
        }


        String res = conditionUnit;
        String formatted;
        try {
            res = res.replace("empty)", "empty )");
            res = res.replace("notempty)", "notempty )");
            res = res.replace("contains)", "contains )");
            res = res.replace("notcontains)", "notcontains )");
            res = res.replaceAll("\\band\\b", "&&");     // word "and" becomes &&
            res = res.replaceAll("\\bor\\b", "||");     // word "or" becomes ||
            try {
                // Greedy, so the capture runs from the first { to the last } in the unit. Inside
                // it, each [x] becomes __Row_x and each dot becomes __, so {q1[2].col} turns into
                // {q1__Row_2__col}.
                Pattern iPattern = Pattern.compile("\\{(.*)\\}");
                Matcher iMatcher = iPattern.matcher(res);
                while (iMatcher.find()) {
                    formatted = iMatcher.group(1);
                    String original = formatted;
                    Pattern indexPattern = Pattern.compile("\\[(.*?)\\]");
                    Matcher indexMatcher = indexPattern.matcher(formatted);
                    while (indexMatcher.find()) {
                        formatted = formatted.replace("[" + indexMatcher.group(1) + "]", "__Row_" + indexMatcher.group(1));
                    }
                    formatted = formatted.replaceAll("\\.", "__");
                    res = res.replace(original, formatted);
                }
                // Everything after notcontains up to the end of the unit becomes the argument:
                // "{a} notcontains 'x'" turns into "{a}.notcnt('x') ".
                Pattern ncPattern = Pattern.compile("\\{(.*)\\}\\s+(notcontains)\\s+(.*)");
                Matcher ncMatcher = ncPattern.matcher(res);
                while (ncMatcher.find()) {
                    formatted = ncMatcher.group();
                    String matched = formatted;
                    String[] array = matched.split("notcontains");
                    formatted = array[0].trim() + ".notcnt(" + array[1].trim() + ") ";
                    res = res.replace(matched, formatted);
                }
                // The match runs to the end of the unit, so a closing parenthesis ends up inside
                // the argument text: "({a} contains 'x')" becomes "({a}.cnt('x')) ".
                Pattern cPattern = Pattern.compile("\\{(.*)\\}\\s+(contains)\\s+(.*)");
                Matcher cMatcher = cPattern.matcher(res);
                while (cMatcher.find()) {
                    formatted = cMatcher.group();
                    String matched = formatted;
                    String[] array = matched.split("contains");
                    formatted = array[0].trim() + ".cnt(" + array[1].trim() + ") ";
                    res = res.replace(matched, formatted);
                }
                // These two take no argument and need no space after the word; any trailing text
                // is kept after the call, so "{a} empty )" becomes "{a}.empt() )".
                Pattern nePattern = Pattern.compile("\\{(.*)\\}\\s+(notempty)(.*)");
                Matcher neMatcher = nePattern.matcher(res);
                while (neMatcher.find()) {
                    formatted = neMatcher.group();
                    String matched = formatted;
                    String[] array = matched.split("notempty");
                    formatted = array[0].trim() + ".notempt() " + (array.length > 1 ? array[1].trim() : "");
                    res = res.replace(matched, formatted);
                }
                Pattern ePattern = Pattern.compile("\\{(.*)\\}\\s+(empty)(.*)");
                Matcher eMatcher = ePattern.matcher(res);
                while (eMatcher.find()) {
                    formatted = eMatcher.group();
                    String matched = formatted;
                    String[] array = matched.split("empty");
                    formatted = array[0].trim() + ".empt() " + (array.length > 1 ? array[1].trim() : "");
                    res = res.replace(matched, formatted);
                }
                // \s+ after > leaves "{a} >= 5" to the >= rewrite below; "{a} > 5" becomes
                // "{a}.gt(5) ", so the comparison goes through strcmp on text.
                Pattern gtPattern = Pattern.compile("\\{(.*)\\}\\s+(>)\\s+(.*)");
                Matcher gtMatcher = gtPattern.matcher(res);
                while (gtMatcher.find()) {
                    formatted = gtMatcher.group();
                    String matched = formatted;
                    String[] array = matched.split(">");
                    formatted = array[0].trim() + ".gt(" + array[1].trim() + ") ";
                    res = res.replace(matched, formatted);
                }
                Pattern gtePattern = Pattern.compile("\\{(.*)\\}\\s+(>=)\\s+(.*)");
                Matcher gteMatcher = gtePattern.matcher(res);
                while (gteMatcher.find()) {
                    formatted = gteMatcher.group();
                    String matched = formatted;
                    String[] array = matched.split(">=");
                    formatted = array[0].trim() + ".gte(" + array[1].trim() + ") ";
                    res = res.replace(matched, formatted);
                }

                Pattern ltPattern = Pattern.compile("\\{(.*)\\}\\s+(<)\\s+(.*)");
                Matcher ltMatcher = ltPattern.matcher(res);
                while (ltMatcher.find()) {
                    formatted = ltMatcher.group();
                    String matched = formatted;
                    String[] array = matched.split("<");
                    formatted = array[0].trim() + ".lt(" + array[1].trim() + ") ";
                    res = res.replace(matched, formatted);
                }
                Pattern ltePattern = Pattern.compile("\\{(.*)\\}\\s+(<=)\\s+(.*)");
                Matcher lteMatcher = ltePattern.matcher(res);
                while (lteMatcher.find()) {
                    formatted = lteMatcher.group();
                    String matched = formatted;
                    String[] array = matched.split("<=");
                    formatted = array[0].trim() + ".lte(" + array[1].trim() + ") ";
                    res = res.replace(matched, formatted);
                }
                // Lists left in brackets become one quoted name. Items are split on commas, sorted
                // as raw text, passed through formatName and joined by __, so [b,a] becomes
                // "a__b". Sorting by text puts 10 before 9.
                Pattern arrayPattern = Pattern.compile("\\[(.*?)\\]");
                Matcher arrayMatcher = arrayPattern.matcher(res);
                while (arrayMatcher.find()) {
                    List<String> indexes = new ArrayList<>(Arrays.asList(arrayMatcher.group(1).split(",")));
                    Collections.sort(indexes);
                    formatted = "\"";

                    for (int i = 0; i < indexes.size(); i++) {
                        formatted += formatName(indexes.get(i));
                        if (i < indexes.size() - 1) {
                            formatted += "__";
                        }
                    }
                    formatted += "\"";
                    res = res.replace("[" + arrayMatcher.group(1) + "]", formatted);
                }
                // Braces are removed only here, since every operator pattern above anchors on
                // them.
                res = res.replaceAll("\\{", "");
                res = res.replaceAll("\\}", "");
                res = res.replace("'", "\"");
                res = res.replace("<>", "!=");
                // This also hits >=, <= and the != made from <>. The next two lines restore >= and
                // <=, while <> ends as !==, so {a} <> 'x' gives a !== "x".
                res = res.replace("=", "==");
                res = res.replace(">==", ">=");
                res = res.replace("<==", "<=");


            } catch (Exception ex) {
                // Returns the unit with whatever rewrites were done before the failure.
                ex.printStackTrace();
                return res;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Rewrites bracketed lists as formatConditionUnit does, then turns whitespace into _ and drops
     * double quotes: [b,a] gives a__b and "x y" gives x_y. Null or empty gives null.
     */
    public static String formatValue(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }

        try {

            Pattern arrayPattern = Pattern.compile("\\[(.*?)\\]");
            Matcher arrayMatcher = arrayPattern.matcher(value);
            while (arrayMatcher.find()) {
                List<String> indexes = new ArrayList<>(Arrays.asList(arrayMatcher.group(1).split(",")));
                Collections.sort(indexes);
                String formatted = "\"";

                for (int i = 0; i < indexes.size(); i++) {
                    formatted += formatName(indexes.get(i));
                    if (i < indexes.size() - 1) {
                        formatted += "__";
                    }
                }
                formatted += "\"";
                value = value.replace("[" + arrayMatcher.group(1) + "]", formatted);
            }
            value = value.replaceAll("\\s", "_");
            value = value.replaceAll("\"", "");

        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Turns each whitespace character into _, each dot into __ (matching the dot rewrite inside
     * braces) and drops double quotes: "Q 1.a" gives Q_1__a. Null stays null.
     */
    public static String formatName(String name) {
        String res = null;
        if (name != null) {
            res = name.replaceAll("\\s", "_");
            res = res.replaceAll("\\.", "__");
            res = res.replaceAll("\"", "");
        }
        return res;
    }

    /**
     * Uses a new engine with the helpers loaded on each call and prints the formatted text and
     * each variable to stdout. Keys must match the rewritten field names, e.g. pid_26 for
     * {pid_26}. The result is false when evaluation throws or returns a non-Boolean. That includes
     * an empty condition, which formats to null; Page.checkCondition returns true in that case.
     */
    public static boolean runCondition(String condition, Map<String, Object> values) {

        String formattedCondition = formatCondition(condition);
        ScriptEngine engine = (new ScriptEngineManager()).getEngineByName("js");
        initScriptEngine(engine);
        System.out.println("---------------------------------------");
        System.out.println("condition:" + formattedCondition);

        for (Map.Entry<String, Object> entry : values.entrySet()) {

            System.out.println("condition variable: " + entry.getKey() + "=" + entry.getValue());
            engine.getContext().setAttribute(entry.getKey(), entry.getValue(), ScriptContext.GLOBAL_SCOPE);
        }

        boolean eval = false;
        try {
            eval = (boolean) engine.eval(formattedCondition);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        System.out.println("condition eval:" + eval);

        return eval;
    }

    /**
     * Manual check of runCondition with a single bound variable.
     */
    public static void main(String[] args) {
        System.out.println("{pid_26} notempty");
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("pid_26", "eIR");
        System.out.println(runCondition("{pid_26} notempty", values));


    }
}
