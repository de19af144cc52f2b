/*
 * Holds the settings of one column: name, labels, cell and input types, flags, a visibility
 * condition, validators and choices. Title and text fall back to the name when unset, and the
 * default value is kept as a string but read as a boolean. The query string of the choices URL is
 * cut out and scanned for "code" and "parent" parameters.
 */
package ir.belvivio.rabit.mobile.survey.model;

import java.io.Serializable;
import java.util.LinkedList;

public class Column implements Serializable {

	    private String value;
	    private String text;
	    private String cellType;
	    private String name;
		private String title;
		private String inputType;
		private String defaultValue;
		private Boolean hasOther;
		private String otherText;
		private Boolean isRequired;
		private String visibleIf;
		private ChoicesByUrl choicesByUrl;
		private LinkedList<Validator> validators;
	    private LinkedList<Choice> choices;
	    private String choicesByUrlQuery;
	    




		public Column() {
			super();
		}


		/**
		 * One string fills value, text, name and title.
		 */
		public Column(String value) {
			super();
			this.value = value;
			this.text = value;
			this.name = value;
			this.title = value;
		}



	public String getValue() {
	        return value;
	    }

	    public void setValue(String value) {
	        this.value = value;
	    }

	    public String getText() {
			if(text==null)
				text= new String(name);
			return text;
		}

		public void setText(String text) {
	        // A null text is replaced by a copy of value, which throws if value is also null.
	        this.text = text==null?new String(value):text;
	    }

	    public String getCellType() {
	        return cellType;
	    }

	    public void setCellType(String cellType) {
	        this.cellType = cellType;
	    }

	public LinkedList<Choice> getChoices() {
		return choices;
	}

	public void setChoices(LinkedList<Choice> choices) {
		this.choices = choices;
	}

	public String getTitle() {
		if(title==null)
			title=new String(name);
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public boolean getDefaultValue() {
		if(defaultValue ==null)
			return false;
		// Only "true", in any case, gives true; "TRUE" gives true, while "yes" or "1" give false.
		return Boolean.parseBoolean(defaultValue);
	}


	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

    public Boolean getHasOther() {
        return hasOther;
    }

    public void setHasOther(Boolean hasOther) {
        this.hasOther = hasOther;
    }

    public String getOtherText() {
        return otherText;
    }

    public void setOtherText(String otherText) {
        this.otherText = otherText;
    }

    public Boolean getIsRequired() {
        // A null flag is stored as false, so later reads skip this branch.
        if(isRequired == null)
            isRequired=false;
        return isRequired;
    }

    public void setIsRequired(Boolean isRequired) {
        this.isRequired = isRequired;
    }


    public String getVisibleIf() {
        return visibleIf;
    }

    public void setVisibleIf(String visibleIf) {
        this.visibleIf = visibleIf;
    }

	public LinkedList<Validator> getValidators() {
		return validators;
	}

	public void setValidators(LinkedList<Validator> validators) {
		this.validators = validators;
	}

    public ChoicesByUrl getChoicesByUrl() {
        return choicesByUrl;
    }

    public void setChoicesByUrl(ChoicesByUrl choicesByUrl) {
        this.choicesByUrl = choicesByUrl;
    }

	public String getChoicesByUrlQuery() {
	    	if(this.getChoicesByUrl()!=null) {
		    	try {
					String url = getChoicesByUrl().getUrl();
	                this.choicesByUrlQuery = url.substring(url.indexOf("?")+1);
	
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	        return this.choicesByUrlQuery;
	    }

	public String getChoicesByUrlCode(){
		   	if(this.getChoicesByUrl()==null)
		   		return null;
		   	try {
				// Pairs split on "&" and "=", and the first key equal to "code" (any case) wins. A
				// pair without "=" is skipped.
				String[] params = this.getChoicesByUrlQuery().split("&");
				for (String param : params) {
					if (!param.contains("="))
						continue;
					String key = param.split("=")[0];
					// For "code=" the split drops the trailing empty string, so [1] throws. The
					// catch below then ends the search and null is returned. "a=b=c" gives the
					// value "b".
					String value = param.split("=")[1];
					if(key.equalsIgnoreCase("code"))
						return value;
				}
			} catch (Exception e) {
			}
		   return null;
	   }

	public String getChoicesByUrlParent() {
		if (this.getChoicesByUrl() == null)
			return null;
		try {
			String[] params = this.getChoicesByUrlQuery().split("&");
			for (String param : params) {
				if (!param.contains("="))
					continue;
				String key = param.split("=")[0];
				String value = param.split("=")[1];
				if (key.equalsIgnoreCase("parent")) {
					// Braces are stripped, so "parent={city}" yields "city".
					value = value.replaceAll("\\{","");
					value = value.replaceAll("\\}","");
					return value;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

}
