/*
 * Holds one named sub-field with its own title, input type, required flag, validators and
 * placeholder, cleaning names and filling defaults the same way Element does.
 */
package ir.belvivio.rabit.mobile.survey.model;

import java.io.Serializable;
import java.util.LinkedList;

public class Item implements Serializable {

    private String name;
    private String title;
    private String inputType;
    private Boolean isRequired;
    private LinkedList<Validator> validators;
    private String placeHolder;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCleanName() {
        if (name != null)
            return name.replaceAll("\\s", "_").replaceAll("\\.","_");
        return null;
    }

    /**
     * Copies the name when no title is set, so name must then be non-null, or new String throws.
     */
    public String getTitle() {
        if (title == null)
            title = new String(name);
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getIsRequired() {
        if (isRequired == null)
            isRequired = false;
        return isRequired;
    }

    public void setIsRequired(Boolean isRequired) {
        this.isRequired = isRequired;
    }

    /**
     * Defaults to an empty string rather than null, so callers can compare it without a null
     * check.
     */
    public String getInputType() {
        if (inputType == null)
            inputType = "";
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public LinkedList<Validator> getValidators() {
        return validators;
    }

    public void setValidators(LinkedList<Validator> validators) {
        this.validators = validators;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public void setPlaceHolder(String placeHolder) {
        this.placeHolder = placeHolder;
    }
}
