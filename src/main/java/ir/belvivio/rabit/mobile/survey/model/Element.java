/*
 * Models one survey question or container read from a survey definition, and fills defaults into
 * its fields the first time they are read. bindValue takes the shared answers object and keeps in
 * value only the part stored under this element's name, while a panel keeps the whole object and
 * passes it on to each child. getAttributes then turns the stored answer into flat name/value
 * pairs, recursing through panel children, and builds the names from getCleanName and
 * ExpressionUtil.formatName. When choicesByUrl is set, choices come from a lookup keyed by the
 * code parameter of its query instead of from the stored list.
 */
package ir.belvivio.rabit.mobile.survey.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import ir.belvivio.rabit.mobile.db.entities.BaseInfoDetail;
import ir.belvivio.rabit.mobile.db.entities.Entity;
import ir.belvivio.rabit.mobile.survey.util.ExpressionUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Element implements Serializable {


    /**
     * Values of the type field; bindValue and getAttributes branch on these by exact,
     * case-sensitive string comparison.
     */
    public static final String TYPE_PANEL = "panel";
    public static final String TYPE_MATRIX = "matrix";
    public static final String TYPE_MATRIXDROPDOWN = "matrixdropdown";
    public static final String TYPE_MATRIXDYNAMIC = "matrixdynamic";
    public static final String TYPE_PANELDYNAMIC = "paneldynamic";
    public static final String TYPE_HTML = "html";
    public static final String TYPE_DROPDOWN = "dropdown";
    public static final String TYPE_RADIOGROUP = "radiogroup";
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_COMMENT = "comment";
    public static final String TYPE_CHECKBOX = "checkbox";
    public static final String TYPE_RATING = "rating";
    public static final String TYPE_MULTIPLETEXT = "multipletext";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_BOOLEAN = "boolean";

    /**
     * Values for cellType; getCellType returns dropdown when none was set.
     */
    public static final String CELL_TYPE_DROPDOWN = "dropdown";
    public static final String CELL_TYPE_RADIOGROUP = "radiogroup";
    public static final String CELL_TYPE_TEXT = "text";
    public static final String CELL_TYPE_COMMENT = "comment";
    public static final String CELL_TYPE_CHECKBOX = "checkbox";
    /**
     * Input type names that inputType may hold; date-jalali is a separate value from date.
     */
    public static final String ELEMENT_INPUT_TYPE_NUMBER = "number";
    public static final String ELEMENT_INPUT_TYPE_EMAIL = "email";
    public static final String ELEMENT_INPUT_TYPE_TIME = "time";
    public static final String ELEMENT_INPUT_TYPE_DATE = "date";
    public static final String ELEMENT_INPUT_TYPE_DATE_JALALI = "date-jalali";
    public static final String ELEMENT_INPUT_TYPE_DATE_TIME = "datetime";
    public static final String ELEMENT_INPUT_TYPE_COLOR = "color";
    /**
     * Date and time patterns: two-digit month/day with a four-digit year, and 24-hour hour:minute.
     */
    public static final String ELEMENT_INPUT_TYPE_DATE_FORMAT = "MM/dd/yyyy";
    public static final String ELEMENT_INPUT_TYPE_TIME_FORMAT = "HH:mm";
    /**
     * JavaScript source for contains(str,v), which is true when v occurs in str; a null str gives
     * false.
     */
    public static final String JS_FUNCTION_CONTAINS = "function contains(str,v){if(str==null) return false; return str.indexOf(v) != -1}";
    /**
     * notcontains(str,v) is true when v does not occur in str, but a null str also gives false, so
     * neither helper is true for a missing answer.
     */
    public static final String JS_FUNCTION_NOT_CONTAINS = "function notcontains(str,v){if(str==null) return false; return str.indexOf(v) == -1}";
    /**
     * Raw visibility expression; getVisibleIf formats it once through ExpressionUtil.
     */
    private String visibleIf;
    /**
     * Starts true; getVisible also turns a null set later back into true and stores it.
     */
    private Boolean visible = true;
    private String name;
    private String type;
    private String title;
    private Boolean isRequired;
    private LinkedList<Validator> validators;
    private String cellType;

    private LinkedList<Item> items;
    private String inputType;
    private LinkedList<Row> rows;
    private LinkedList<Row> rateValues;
    private LinkedList<Column> columns;
    private LinkedList<Choice> choices;
    private LinkedList<Element> templateElements;
    private LinkedList<Element> elements;
    private String html;
    private Integer rowCount;
    private String minRateDescription;
    private String maxRateDescription;



    private Boolean hasOther;
    private String otherText;
    private String correctAnswer;
    private String answer;
    private String label;
    private String placeHolder;
    private int colCount;
    private int panelCount;
    private String panelAddText;
    private String panelRemoveText;
    private String addRowText;
    private String removeRowText;
    /**
     * Answer stored by bindValue: an object holding this element's answer under its name, or, for
     * a panel, the whole answers object.
     */
    private ObjectNode value;
    private Boolean isAllRowRequired;
    private String help;
    private Long id;
    private ChoicesByUrl choicesByUrl;
    private String choicesByUrlQuery;
    /**
     * Set once visibleIf has been formatted, so later getVisibleIf calls don't format an already
     * formatted expression a second time.
     */
    private boolean prepareVisibleIf=false;
    private boolean storeOthersAsComment=true;
    private boolean readOnly = false;
    private JsonNode defaultValue;

    /**
     * Formats lazily on the first read that finds a non-null expression. The flag is never
     * cleared, so an expression passed to setVisibleIf after that read is returned as given,
     * unformatted.
     */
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

    public Boolean getVisible() {
        if (this.visible == null) {
            this.visible = true;
        }
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Replaces every whitespace character and every dot with an underscore, e.g. "first name.x"
     * gives "first_name_x"; each name getAttributes builds starts with this.
     */
    public String getCleanName() {
        if (name != null)
            return name.replaceAll("\\s", "_").replaceAll("\\.","_");
        return null;
    }


    /**
     * Falls back to the name and stores it, so a later setName does not change the title.
     */
    public String getTitle() {
        if (title == null)
            title = name;
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    /**
     * A null flag is stored as false, as with hasOther and isAllRowRequired.
     */
    public Boolean getIsRequired() {
        if (isRequired == null)
            isRequired = false;
        return isRequired;
    }

    public void setIsRequired(Boolean required) {
        isRequired = required;
    }


    public LinkedList<Item> getItems() {
        return items;
    }

    public void setItems(LinkedList<Item> items) {
        this.items = items;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public LinkedList<Row> getRows() {
        return rows;
    }

    public void setRows(LinkedList<Row> rows) {
        this.rows = rows;
    }

    public LinkedList<Column> getColumns() {
        return columns;
    }

    public void setColumns(LinkedList<Column> columns) {
        this.columns = columns;
    }

    /**
     * With choicesByUrl set, each call clears the list and refills it from the base info details
     * matching getChoicesByUrlCode, building each choice from a detail's code and title, so stored
     * choices are replaced. If the lookup throws, the error is printed and the list is returned as
     * far as it was filled, possibly empty.
     */
    public LinkedList<Choice> getChoices() {
        if (choices == null)
            choices = new LinkedList<>();
        if (getChoicesByUrl() != null) {
            try {
                choices.clear();
                for (BaseInfoDetail baseInfoDetail : Entity.getBaseInfoDetailDao().getByBaseInfoCode(getChoicesByUrlCode())) {
                    choices.add(new Choice(baseInfoDetail.getCode(), baseInfoDetail.getTitle()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return choices;
    }

    public void setChoices(LinkedList<Choice> choices) {
        this.choices = choices;
    }

    /**
     * Defaults to dropdown and stores it.
     */
    public String getCellType() {
        if (cellType == null) {
            cellType = CELL_TYPE_DROPDOWN;
        }
        return cellType;
    }

    public void setCellType(String cellType) {
        this.cellType = cellType;
    }

    public LinkedList<Element> getTemplateElements() {
        return templateElements;
    }

    public void setTemplateElements(LinkedList<Element> templateElements) {
        this.templateElements = templateElements;
    }

    public LinkedList<Element> getElements() {
        return elements;
    }

    public void setElements(LinkedList<Element> elements) {
        this.elements = elements;
    }

    public LinkedList<Validator> getValidators() {
        return validators;
    }

    public void setValidators(LinkedList<Validator> validators) {
        this.validators = validators;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    /**
     * Defaults to 2 rows when unset.
     */
    public Integer getRowCount() {
        if (rowCount == null) {
            rowCount = 2;
        }
        return rowCount;
    }

    public void setRowCount(Integer rowCount) {
        this.rowCount = rowCount;
    }

    public int getColCount() {
        return colCount;
    }

    public void setColCount(int colCount) {
        this.colCount = colCount;
    }


    public int getPanelCount() {
        return panelCount;
    }

    public void setPanelCount(int panelCount) {
        this.panelCount = panelCount;
    }

    public String getMinRateDescription() {
        return minRateDescription;
    }

    public void setMinRateDescription(String minRateDescription) {
        this.minRateDescription = minRateDescription;
    }

    public String getMaxRateDescription() {
        return maxRateDescription;
    }

    public void setMaxRateDescription(String maxRateDescription) {
        this.maxRateDescription = maxRateDescription;
    }

    /**
     * A null or empty list is replaced by five rows labelled 1 to 5 and stored, so setting an
     * empty list still yields the 1 to 5 scale.
     */
    public LinkedList<Row> getRateValues() {
        if (rateValues == null || rateValues.isEmpty()) {
            rateValues = new LinkedList<>();
            for (int i = 1; i <= 5; i++) {
                rateValues.add(new Row(String.valueOf(i)));
            }
        }
        return rateValues;
    }

    public void setRateValues(LinkedList<Row> rateValues) {
        this.rateValues = rateValues;
    }

    public Boolean getHasOther() {
        if (hasOther == null)
            hasOther = false;
        return hasOther;
    }

    public void setHasOther(Boolean hasOther) {
        this.hasOther = hasOther;
    }

    /**
     * Defaults to a fixed label when none was set and stores it.
     */
    public String getOtherText() {
        if (otherText == null)
            otherText = "سایر(توضیح دهید)";
        return otherText;
    }

    public void setOtherText(String otherText) {
        this.otherText = otherText;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }

    /**
     * Like the row button labels below, falls back to a fixed text and stores it.
     */
    public String getPanelAddText() {
        if (panelAddText == null)
            panelAddText = "جدید";
        return panelAddText;
    }

    public void setPanelAddText(String panelAddText) {
        this.panelAddText = panelAddText;
    }

    public String getPanelRemoveText() {
        if (panelRemoveText == null)
            panelRemoveText = "حذف";
        return panelRemoveText;
    }

    public void setPanelRemoveText(String panelRemoveText) {
        this.panelRemoveText = panelRemoveText;
    }

    public String getAddRowText() {
        if (addRowText == null)
            addRowText = "سطر جدید";
        return addRowText;
    }

    public void setAddRowText(String addRowText) {
        this.addRowText = addRowText;
    }

    public String getRemoveRowText() {
        if (removeRowText == null)
            removeRowText = "حذف";
        return removeRowText;
    }

    public void setRemoveRowText(String removeRowText) {
        this.removeRowText = removeRowText;
    }

    public ObjectNode getValue() {
        return value;
    }

    public void setValue(ObjectNode value) {
        this.value = value;
    }


    /**
     * Extracts this element's answer from the answers object shared by the survey. A null
     * argument, or no entry under the name, leaves the current value untouched; types not listed
     * here, such as html, file and boolean, keep their value as well. Any exception is printed and
     * the value is cleared to null.
     */
    public void bindValue(ObjectNode value) {
        if (value == null)
            return;
        try {
            // Scalar answers are stored as text. {"city":"Tehran"} stays {"city":"Tehran"}, the
            // number 5 becomes the string "5", and a string keeps its quotes, backslashes and
            // newlines.
            if (getType().equals(Element.TYPE_TEXT) || getType().equals(Element.TYPE_COMMENT) || getType().equals(Element.TYPE_RADIOGROUP) || getType().equals(Element.TYPE_DROPDOWN) || getType().equals(Element.TYPE_RATING)) {
                // The lookup uses the raw name, not getCleanName.
                JsonNode node = value.get(getName());
                if (node == null)
                    return;
                // Rewraps the answer as a new one-field object, so value holds no other element's
                // answers.
                value = new ObjectNode(JsonNodeFactory.instance).put(getName(), node.asText());
                setValue(value);
            } else if (getType().equals(Element.TYPE_MULTIPLETEXT) || getType().equals(Element.TYPE_CHECKBOX) || getType().equals(Element.TYPE_MATRIX) || getType().equals(Element.TYPE_MATRIXDROPDOWN) || getType().equals(Element.TYPE_MATRIXDYNAMIC) || getType().equals(Element.TYPE_PANELDYNAMIC)) {
                JsonNode node = value.get(getName());
                if (node == null)
                    return;
                ObjectNode objectNode = new ObjectNode(JsonNodeFactory.instance);
                // Object or array answers are set by reference, so later changes to that node show
                // through value.
                objectNode.set(getName(), node);
                setValue(objectNode);
            } else if (getType().equals(Element.TYPE_PANEL)) {
                // A panel keeps the whole answers object and binds each child with the same
                // object, so every child picks its own entry by name.
                setValue(value);
                if (getElements() != null)
                    for (Element element : getElements()) {
                        element.bindValue(value);
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            setValue(null);
        }

    }

    /**
     * Flattens the stored answer into name/value pairs. With no value, scalar and checkbox types
     * give one pair with an empty value and all other types give null, so callers must check for
     * null. Any exception during flattening is printed, and the pairs gathered up to that point
     * are returned.
     */
    public List<VisibilityAttribute> getAttributes() {
        List<VisibilityAttribute> results = new LinkedList<>();
        if (getValue() == null) {
            if (getType().equals(Element.TYPE_TEXT) || getType().equals(Element.TYPE_COMMENT) || getType().equals(Element.TYPE_RADIOGROUP) || getType().equals(Element.TYPE_DROPDOWN) || getType().equals(Element.TYPE_RATING) || getType().equals(Element.TYPE_CHECKBOX)) {
                return new ArrayList<>(Arrays.asList(new VisibilityAttribute(getCleanName(), "")));
            } else
                return null;
        }
        try {
            if (getType().equals(Element.TYPE_TEXT) || getType().equals(Element.TYPE_COMMENT) || getType().equals(Element.TYPE_RADIOGROUP) || getType().equals(Element.TYPE_DROPDOWN) || getType().equals(Element.TYPE_RATING)) {
                JsonNode node = getValue().get(getName());
                // asText returns the raw text, so, unlike the branches below, quotes inside the
                // answer are kept.
                results.addAll(Arrays.asList(new VisibilityAttribute(getCleanName(), node.asText())));
            } else if (getType().equals(Element.TYPE_MATRIX) || getType().equals(Element.TYPE_MULTIPLETEXT)) {

                // One pair per field, named cleanName__ followed by the formatted field name;
                // toString drops the JSON quotes by removing every double quote, e.g. {"r1":"c2"}
                // gives the value c2 for r1.
                Iterator<String> keys = ((ObjectNode) value.get(getName())).fieldNames();
                while (keys.hasNext()) {
                    String key = keys.next();
                    results.add(new VisibilityAttribute(getCleanName() + "__" + ExpressionUtil.formatName(key), ((ObjectNode) value.get(getName())).get(key).toString().replace("\"", "")));
                }
            } else if (getType().equals(Element.TYPE_MATRIXDROPDOWN)) {
                // Walks rows, then columns, and names each pair cleanName__row__column with both
                // keys formatted; a column answer that is an array of selections is sorted and
                // joined instead.
                for (Iterator<Map.Entry<String, JsonNode>> it = ((ObjectNode) value.get(getName())).fields(); it.hasNext(); ) {
                    Map.Entry<String, JsonNode> entry = it.next();
                    // Row entries that are not objects are skipped.
                    if (entry.getValue() instanceof ObjectNode)
                        for (Iterator<Map.Entry<String, JsonNode>> it2 = ((ObjectNode) entry.getValue()).fields(); it2.hasNext(); ) {
                            Map.Entry<String, JsonNode> entry2 = it2.next();
                            if (!(entry2.getValue() instanceof ArrayNode)) {
                                results.add(new VisibilityAttribute(getCleanName() + "__" + ExpressionUtil.formatName(entry.getKey()) + "__" + ExpressionUtil.formatName(entry2.getKey()), entry2.getValue().toString().replace("\"", "")));
                            }
                            if (entry2.getValue() instanceof ArrayNode) {
                                List<String> selections = new ArrayList<>();
                                for (JsonNode selected : entry2.getValue()) {
                                    selections.add(selected.toString().replace("\"", ""));
                                }

                                // Sorting makes the joined value independent of selection order:
                                // ["b","a"] and ["a","b"] both give formatted a, then "__", then
                                // formatted b.
                                Collections.sort(selections);
                                String joined = "";
                                for (int i = 0; i < selections.size(); i++) {
                                    joined += ExpressionUtil.formatName(selections.get(i));
                                    if (i < selections.size() - 1)
                                        joined += "__";
                                }

                                results.add(new VisibilityAttribute(getCleanName() + "__" + ExpressionUtil.formatName(entry.getKey()) + "__" + ExpressionUtil.formatName(entry2.getKey()), joined));
                            }
                        }
                }

            } else if (getType().equals(Element.TYPE_MATRIXDYNAMIC)) {
                // Each array entry is a row. rowIndex counts every entry, objects or not, so Row_n
                // matches the position in the array, e.g. column c of the second row gives
                // cleanName__Row_1__ followed by formatted c.
                ArrayNode arrayNode = (ArrayNode) value.get(getName());
                int rowIndex = 0;
                for (JsonNode node : arrayNode) {
                    if (node instanceof ObjectNode)
                        for (Iterator<Map.Entry<String, JsonNode>> it = ((ObjectNode) node).fields(); it.hasNext(); ) {
                            Map.Entry<String, JsonNode> entry = it.next();
                            if (!(entry.getValue() instanceof ArrayNode))
                                results.add(new VisibilityAttribute(getCleanName() + "__Row_" + rowIndex + "__" + ExpressionUtil.formatName(entry.getKey()), entry.getValue().toString().replace("\"", "")));
                            if (entry.getValue() instanceof ArrayNode) {
                                List<String> selections = new ArrayList<>();
                                for (JsonNode selected : entry.getValue()) {
                                    selections.add(selected.toString().replace("\"", ""));
                                }

                                Collections.sort(selections);
                                String joined = "";
                                for (int i = 0; i < selections.size(); i++) {
                                    joined += ExpressionUtil.formatName(selections.get(i));
                                    if (i < selections.size() - 1)
                                        joined += "__";
                                }
                                results.add(new VisibilityAttribute(getCleanName() + "__Row_" + rowIndex + "__" + ExpressionUtil.formatName(entry.getKey()), joined));

                            }
                        }
                    rowIndex++;
                }

            } else if (getType().equals(Element.TYPE_PANELDYNAMIC) || getType().equals(Element.TYPE_FILE)) {
                // dynamic panels and files add no visibility attributes
            } else if (getType().equals(Element.TYPE_CHECKBOX)) {
                // The answer must be an array, otherwise the cast fails and no pair is added;
                // selections are sorted and joined like matrix cells into one pair under the clean
                // name.
                ArrayNode array = (ArrayNode) value.get(getName());
                List<String> selections = new ArrayList<>();
                for (JsonNode selected : array) {
                    selections.add(selected.toString().replace("\"", ""));
                }
                Collections.sort(selections);
                String joined = "";
                for (int i = 0; i < selections.size(); i++) {
                    joined += ExpressionUtil.formatName(selections.get(i));
                    if (i < selections.size() - 1)
                        joined += "__";
                }

                results.add(new VisibilityAttribute(getCleanName(), joined));
            } else if (getType().equals(Element.TYPE_PANEL) && getElements() != null) {
                // Children read from the same shared object the panel gave them in bindValue; a
                // null child list from a value-less child is skipped.
                for (Element element : getElements()) {
                    List<VisibilityAttribute> visibilityAttributes = element.getAttributes();
                    if (visibilityAttributes != null)
                        results.addAll(visibilityAttributes);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return results;
    }

    public Boolean getIsAllRowRequired() {
        if (isAllRowRequired == null)
            isAllRowRequired = false;
        return isAllRowRequired;
    }

    public void setIsAllRowRequired(Boolean isAllRowRequired) {
        this.isAllRowRequired = isAllRowRequired;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public ChoicesByUrl getChoicesByUrl() {
        return choicesByUrl;
    }

    public void setChoicesByUrl(ChoicesByUrl choicesByUrl) {
        this.choicesByUrl = choicesByUrl;
    }


    /**
     * Takes everything after the first "?". With no "?", indexOf gives -1 and the whole url is
     * returned; a failure such as a null url is printed and the last stored query is returned.
     */
    public String getChoicesByUrlQuery() {
        if (getChoicesByUrl() != null) {
            try {
                String url = getChoicesByUrl().getUrl();
                choicesByUrlQuery = url.substring(url.indexOf("?") + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return choicesByUrlQuery;
    }

    /**
     * Returns the value of the first parameter named code, ignoring case. Only the text between
     * the first and second "=" is used. A parameter without "=" is skipped, e.g. "a&code=5"
     * gives 5.
     */
    public String getChoicesByUrlCode() {
        // A value-less "code=" splits into one element, so the index error is caught and null is
        // returned.
        if (getChoicesByUrl() == null)
            return null;
        try {
            String query = getChoicesByUrlQuery();
            String[] params = query.split("&");
            for (String param : params) {
                if (!param.contains("="))
                    continue;
                String key = param.split("=")[0];
                String value = param.split("=")[1];
                if (key.equalsIgnoreCase("code"))
                    return value;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Parses the query the same way as getChoicesByUrlCode but looks for the key parent and strips
     * every brace, e.g. parent={city} gives city.
     */
    public String getChoicesByUrlParent() {
        if (getChoicesByUrl() == null)
            return null;
        try {
            String query = getChoicesByUrlQuery();
            String[] params = query.split("&");
            for (String param : params) {
                if (!param.contains("="))
                    continue;
                String key = param.split("=")[0];
                String value = param.split("=")[1];
                if (key.equalsIgnoreCase("parent")) {
                    return value.replaceAll("\\{", "").replaceAll("\\}", "");
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    public boolean isStoreOthersAsComment() {
        return storeOthersAsComment;
    }

    public void setStoreOthersAsComment(boolean storeOthersAsComment) {
        this.storeOthersAsComment = storeOthersAsComment;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public JsonNode getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(JsonNode defaultValue) {
        this.defaultValue = defaultValue;
    }
}
