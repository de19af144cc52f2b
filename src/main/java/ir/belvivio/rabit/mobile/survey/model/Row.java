package ir.belvivio.rabit.mobile.survey.model;

import java.io.Serializable;

/**
 * A matrix row or a rating value: an object {value, text} or a plain string in the JSON.
 */
public class Row implements Serializable {

	private String value;
	private String text;

	public Row() {

	}

	/**
	 * A single value also serves as the display text.
	 */
	public Row(String value) {
		this.value = value;
	}

	/**
	 * Rating values may be plain numbers in the JSON.
	 */
	public Row(int value) {
		this.value = String.valueOf(value);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getText() {
		if (text == null)
			text = getValue();
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * The value with every whitespace character and every dot turned into an underscore, as in
	 * Element.getCleanName.
	 */
	public String getCleanName() {
		if (value != null)
			return value.replaceAll("\\s", "_").replaceAll("\\.", "_");
		return null;
	}
}
