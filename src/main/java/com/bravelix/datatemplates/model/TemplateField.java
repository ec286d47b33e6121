/*
 * One input field of a data template, with an id, a display name, a type, help text, a
 * placeholder, a validation string and a required flag. The name-only constructor derives the id
 * from the name with BravelixString.camelCase, and setType(String) maps a type name onto
 * TemplateFieldType.
 */
package com.bravelix.datatemplates.model;

import com.bravelix.core.util.BravelixString;

public class TemplateField {
	public TemplateField(String id, String name, String type, String helpText, String placeholder, String validation,
			boolean required) {
		// Going through the setters routes the String type through setType(String), which does the
		// enum lookup.
		setId(id);
		setName(name);
		setType(type);
		setHelpText(helpText);
		setPlaceholder(placeholder);
		setValidation(validation);
		setRequired(required);
	}

	public TemplateField(String name, String type, String helpText, String placeholder, String validation,
			boolean required) {
		this(generateId(name), name, type, helpText, placeholder, validation, required);
	}

	protected static String generateId(String name) {
		return BravelixString.camelCase(name);
	}

	protected String id;
	protected String name;
	protected String helpText;
	protected TemplateFieldType type;
	protected String validation;
	protected String placeholder;
	protected boolean required;

	public String getHelpText() {
		return helpText;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public TemplateFieldType getType() {
		return type;
	}

	public String getValidation() {
		return validation;
	}

	public boolean isRequired() {
		return required;
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public void setType(TemplateFieldType type) {
		this.type = type;
	}

	/**
	 * The name must match exactly, so "text" gives TEXT while an unknown name such as "textarea"
	 * leaves the type null. A name that BravelixString.isSet rejects gives DEFAULT instead.
	 * TemplatePage.getFields relies on that null to fill in the type from a later duplicate field.
	 */
	public void setType(String type) {
		this.type = TemplateFieldType.get(type);
		if (!BravelixString.isSet(type)) {
			this.type = TemplateFieldType.DEFAULT;
		}
	}

	public void setValidation(String validation) {
		this.validation = validation;
	}

}
