/*
 * Models one survey page as read by Jackson: its elements, title and a visibility condition.
 * Fields marked JsonIgnore hold runtime state and are left out of JSON. setValue pushes one shared
 * answer object down to the elements. checkPageVisibility copies the attributes of every element
 * on all given pages into this page's own script engine, evaluates visibleIf (rewritten once into
 * JavaScript by ExpressionUtil) and stores the outcome in visible, so isVisible reflects the last
 * check.
 */
package ir.belvivio.rabit.mobile.survey.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ir.belvivio.rabit.mobile.survey.util.ExpressionUtil;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

public class Page implements Serializable {
    private String name;

    private LinkedList<Element> elements;

    private String title;

    @JsonIgnore
    private ObjectNode value;

    /**
     * Each Page has its own manager and engine, so global bindings set during one page's check are
     * not shared with another page's engine.
     */
    @JsonIgnore
    ScriptEngineManager factory = new ScriptEngineManager();
    @JsonIgnore
    ScriptEngine engine = null;

    private String visibleIf;

    /**
     * Set once visibleIf has been rewritten; the rewrite turns every = into ==, so a second pass
     * would turn == into ====.
     */
    @JsonIgnore
    private boolean prepareVisibleIf = false;

    /**
     * Starts as true, so a page whose visibility was never checked counts as visible.
     */
    @JsonIgnore
    private boolean visible = true;

    @JsonIgnore
    private int lastQuestionNumber;

    @JsonIgnore
    private CheckErrorsMode checkErrorsMode;

    @JsonIgnore
    private Long surveyId;

    @JsonIgnore
    private Map<String, Object> globalScriptContext;


    /**
     * Loads the JavaScript helpers first, since rewritten conditions call string methods such as
     * notempt and cnt.
     */
    public Page() {
        engine = factory.getEngineByName("js");
        ExpressionUtil.initScriptEngine(engine);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public LinkedList<Element> getElements() {
        return elements;
    }

    public void setElements(LinkedList<Element> elements) {
        this.elements = elements;
    }

    /**
     * With no title, caches a copy of name as the title; name must be non-null at that point.
     */
    public String getTitle() {
        if (title == null) {
            title = new String(name);
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ObjectNode getValue() {
        return value;
    }

    /**
     * A null value clears each element's value; otherwise each element binds against the same
     * node. With no element list, only the field is set.
     */
    public void setValue(ObjectNode value) {
        this.value = value;
        if (getElements() != null) {
            for (Element element : elements) {
                if (value == null) {
                    element.setValue(null);
                } else {
                    element.bindValue(value);
                }
            }
        }
    }

    public String getVisibleIf() {
        if (visibleIf != null && !prepareVisibleIf) {
            prepareVisibleIf = true;
            visibleIf = ExpressionUtil.formatVisibleIf(visibleIf);
        }
        return visibleIf;
    }

    public void setVisibleIf(String visibleIf) {
        this.visibleIf = visibleIf;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean checkPageVisibility(List<Page> pages) {
        // Drops attributes from an earlier check, so a name that is absent now does not keep an
        // old value.
        engine.getBindings(ScriptContext.GLOBAL_SCOPE).clear();
        if (getVisibleIf() != null && !getVisibleIf().isEmpty()) {
            for (Page page : pages) {
                if (page.getElements() != null) {
                    for (Element element : page.getElements()) {
                        List<VisibilityAttribute> list = element.getAttributes();
                        if (list != null) {
                            for (VisibilityAttribute attribute : list) {
                                // All pages share one namespace here; if two elements expose the
                                // same name, the one visited later wins.
                                engine.getContext().setAttribute(attribute.getName(), attribute.getValue(), ScriptContext.GLOBAL_SCOPE);
                            }
                        }
                    }
                }
            }

            // A condition that throws, or whose result text is anything but true, hides the page.
            setVisible(checkCondition(getVisibleIf()));


        } else {
            setVisible(true);
        }
        return isVisible();
    }

    /**
     * Null or empty gives true; otherwise the result's text is parsed as a boolean, and a failed
     * evaluation, including a null result, gives false.
     */
    private boolean checkCondition(String condition) {
        boolean b = true;

        if (condition != null && !condition.isEmpty()) {
            try {
                Object result = engine.eval(condition);
                return Boolean.parseBoolean(result.toString());

            } catch (Exception ex) {
                ex.printStackTrace();
                b = false;
            }
        }

        return b;

    }

    public int getLastQuestionNumber() {
        return lastQuestionNumber;
    }

    public void setLastQuestionNumber(int lastQuestionNumber) {
        this.lastQuestionNumber = lastQuestionNumber;
    }

    public CheckErrorsMode getCheckErrorsMode() {
        return checkErrorsMode;
    }

    public void setCheckErrorsMode(CheckErrorsMode checkErrorsMode) {
        this.checkErrorsMode = checkErrorsMode;
    }

    public Long getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(Long surveyId) {
        this.surveyId = surveyId;
    }

    /**
     * Created on first access, so callers always get a map that keeps insertion order.
     */
    public Map<String, Object> getGlobalScriptContext() {
        if (globalScriptContext == null) {
            globalScriptContext = new LinkedHashMap<>();
        }
        return globalScriptContext;
    }

    public void setGlobalScriptContext(Map<String, Object> globalScriptContext) {
        this.globalScriptContext = globalScriptContext;
    }

}
