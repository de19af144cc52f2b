package ir.belvivio.rabit.mobile.survey.model;

import ir.belvivio.rabit.mobile.survey.util.ExpressionUtil;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * A SurveyJS validator: numeric (minValue, maxValue), text (minLength, maxLength, allowDigits),
 * regex, email, answercount (minCount, maxCount) or expression. NativeSurveyQuestionAdapter
 * applies it; this holds its settings and its message.
 */
public class Validator implements Serializable {

    public static final Pattern VALID_EMAIL_ADDRESS_REGEX =
            Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$", Pattern.CASE_INSENSITIVE);

    private String type;
    private String text;
    private Double minValue;
    private Double maxValue;
    private int minLength;
    private int maxLength;
    private Boolean allowDigits;
    private Integer minCount;
    private Integer maxCount;
    private String regex;
    private String expression;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The survey's own message, or a default one naming the question.
     */
    public String getText(String title) {
        if (text != null && !text.isEmpty())
            return text;
        switch (type == null ? "" : type.toLowerCase()) {
            case "numeric":
                return "مقدار «" + title + "» در محدوده مجاز نیست";
            case "text":
                return "طول پاسخ «" + title + "» مجاز نیست";
            case "email":
                return "«" + title + "» یک ایمیل معتبر نیست";
            case "answercount":
                return "تعداد گزینه‌های انتخاب شده در «" + title + "» مجاز نیست";
            default:
                return "پاسخ «" + title + "» معتبر نیست";
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public Double getMinValue() {
        return minValue;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * 0 when unset: no limit.
     */
    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Digits are allowed unless the survey says otherwise (SurveyJS's default).
     */
    public boolean getAllowDigits() {
        return allowDigits == null || allowDigits;
    }

    public void setAllowDigits(Boolean allowDigits) {
        this.allowDigits = allowDigits;
    }

    /**
     * An unset bound doesn't limit: 0 for the minimum, no maximum.
     */
    public int getMinCount() {
        return minCount == null ? 0 : minCount;
    }

    public void setMinCount(Integer minCount) {
        this.minCount = minCount;
    }

    public int getMaxCount() {
        return maxCount == null ? Integer.MAX_VALUE : maxCount;
    }

    public void setMaxCount(Integer maxCount) {
        this.maxCount = maxCount;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    /**
     * The condition in the JavaScript form NativeSurveyQuestionAdapter evaluates, formatted as
     * visibleIf conditions are ({water} < 30 gives water.lt(30)).
     */
    public String getExpression() {
        return ExpressionUtil.formatCondition(expression);
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
