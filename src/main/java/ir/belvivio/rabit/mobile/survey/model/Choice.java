/*
 * A serializable answer option with a value, display text and an optional visibility condition.
 * Text falls back to the value, and the condition is rewritten by ExpressionUtil once, on its
 * first read.
 */
package ir.belvivio.rabit.mobile.survey.model;

import ir.belvivio.rabit.mobile.survey.util.ExpressionUtil;

import java.io.Serializable;

public class Choice  implements Serializable {

	private String value;
	private String text;
	private String visibleIf;
	private boolean prepareVisibleIf = false;


	public Choice() {

	}
	public Choice(String value) {
		super();
		this.value = value;
		this.text = value;
	}
	public Choice(String value, String text) {
		super();
		this.value = value;
		this.text = text;
	}
	public Choice(int value) {
		super();
		// The number's decimal string serves as both value and text, e.g. 3 gives "3".
		this.value = value+"" ;
		this.text = value+"" ;
	}

	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getText() {
		if(text==null)
			text= getValue();
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getVisibleIf() {
		// The flag makes the rewrite run once, so text that has already been rewritten is not
		// passed through again.
		if(visibleIf!=null && prepareVisibleIf==false){
			prepareVisibleIf = true;
			visibleIf = ExpressionUtil.formatVisibleIf(visibleIf);

		}
		return visibleIf;
	}
	public void setVisibleIf(String visibleIf) {
		this.visibleIf = visibleIf;
	}
	@Override
	public String toString() {
		return getText();
	}
}
