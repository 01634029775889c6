/*
 * Holds one conditional-required rule read by ObjectValidator: a name to select it by, the process
 * and activity definition ids it applies to, a condition field and value, whether the value must
 * be equal or different, and the fields that then become required. Constructors let a single
 * process id, or a single required field, be given as a plain string, which is wrapped into a
 * one-element array. Apart from that it is plain getters and setters.
 */
package com.valdador.util.extension.P9001.validators;

public class ObjectValidatorDef {
	/**
	 * Compared with the requested name in ObjectValidator's boolean overload.
	 */
	private String sValidatorName;
	private String[] sProcessDefIds;
	private String[] sActivityDefIds;
	/**
	 * Value the condition field is compared with; unused when sFieldId is empty.
	 */
	private String sFieldValue;
	/**
	 * An empty string makes the required fields unconditional. The code calls isEmpty on it, so it
	 * must not be null.
	 */
	private String sFieldId;
	/**
	 * True means "required when equal" and false means "required when different".
	 */
	private boolean isEquals;
	private String[] requirmentFiledNames;

	public ObjectValidatorDef(String sValidatorName, String[] sProcessDefIds, String[] sActivityDefIds,
			String sFieldValue, String sFieldId, boolean isEquals, String[] requirmentFiledNames) {
		this.sValidatorName = sValidatorName;
		this.sProcessDefIds = sProcessDefIds;
		this.sActivityDefIds = sActivityDefIds;
		this.sFieldValue = sFieldValue;
		this.sFieldId = sFieldId;
		this.isEquals = isEquals;
		this.requirmentFiledNames = requirmentFiledNames;
	}

	public ObjectValidatorDef(String sValidatorName, String sProcessDefIds, String[] sActivityDefIds,
			String sFieldValue, String sFieldId, boolean isEquals, String[] requirmentFiledNames) {
		this.sValidatorName = sValidatorName;
		// Wraps the single process id so ObjectValidator can treat it like the array form.
		String[] aProcessDefId = { sProcessDefIds };
		this.sProcessDefIds = aProcessDefId;
		this.sActivityDefIds = sActivityDefIds;
		this.sFieldValue = sFieldValue;
		this.sFieldId = sFieldId;
		this.isEquals = isEquals;
		this.requirmentFiledNames = requirmentFiledNames;
	}

	public ObjectValidatorDef(String sValidatorName, String sProcessDefIds, String[] sActivityDefIds,
			String sFieldValue, String sFieldId, boolean isEquals, String requirmentFiledNames) {
		this.sValidatorName = sValidatorName;
		String[] aProcessDefId = { sProcessDefIds };
		this.sProcessDefIds = aProcessDefId;
		this.sActivityDefIds = sActivityDefIds;
		this.sFieldValue = sFieldValue;
		this.sFieldId = sFieldId;
		this.isEquals = isEquals;

		// Wraps the single required field name into a one-element array.
		String[] aRequirmentFiledNames = { requirmentFiledNames };
		this.requirmentFiledNames = aRequirmentFiledNames;
	}

	public String getsValidatorName() {
		return sValidatorName;
	}

	public void setsValidatorName(String sValidatorName) {
		this.sValidatorName = sValidatorName;
	}

	public String[] getsProcessDefIds() {
		return sProcessDefIds;
	}

	public void setsProcessDefIds(String[] sProcessDefIds) {
		this.sProcessDefIds = sProcessDefIds;
	}

	public String[] getsActivityDefIds() {
		return sActivityDefIds;
	}

	public void setsActivityDefIds(String[] sActivityDefIds) {
		this.sActivityDefIds = sActivityDefIds;
	}

	public String getsFieldValue() {
		return sFieldValue;
	}

	public void setsFieldValue(String sFieldValue) {
		this.sFieldValue = sFieldValue;
	}

	public String getsFieldId() {
		return sFieldId;
	}

	public void setsFieldId(String sFieldId) {
		this.sFieldId = sFieldId;
	}

	public boolean isEquals() {
		return isEquals;
	}

	public void setEquals(boolean isEquals) {
		this.isEquals = isEquals;
	}

	public String[] getRequirmentFiledNames() {
		return requirmentFiledNames;
	}

	public void setRequirmentFiledNames(String[] requirmentFiledNames) {
		this.requirmentFiledNames = requirmentFiledNames;
	}

}
