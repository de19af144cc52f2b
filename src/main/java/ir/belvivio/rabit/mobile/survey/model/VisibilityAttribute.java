package ir.belvivio.rabit.mobile.survey.model;

/**
 * One answer published to the script engine: a variable name and its value as text.
 */
public class VisibilityAttribute {

    private String name;
    private String value;

    public VisibilityAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }
}
