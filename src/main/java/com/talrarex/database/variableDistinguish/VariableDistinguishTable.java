/*
 * Maps a highlighting rule in pm_variable_distinguish: for a view and a variable, it holds one or
 * two values together with a colour, a format, a view type and an image path. Every column is a
 * plain String, so this class stores all values as text without any typing or validation.
 */
package com.talrarex.database.variableDistinguish;

import com.talrarex.database.LenientLongType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import org.hibernate.annotations.Type;

/**
 * Wyróżnienie wartości zmiennej w wynikach wyszukiwania widoku viewId.
 */
@Entity
@Table(name = "pm_variable_distinguish")
public class VariableDistinguishTable {

	/**
	 * The id comes from pm_variable_distinguish_id_seq one value at a time and passes through the
	 * LenientLongType mapping.
	 */
	@Id
	@SequenceGenerator(name = "pm_variable_distinguish_gen", sequenceName = "pm_variable_distinguish_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_variable_distinguish_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * viewId and variableId are mapped as plain strings rather than as associations, so nothing
	 * here loads or checks the view or variable they name.
	 */
	@Column(name = "viewid")
	private String viewId;
	@Column(name = "variableid")
	private String variableId;
	@Column(name = "variablevalue")
	private String variableValue;
	/**
	 * A second value column. This class defines no relation between it and variableValue, and
	 * either one may be null.
	 */
	@Column(name = "variablevalue2")
	private String variableValue2;
	/**
	 * The colour is kept as free text, and its format is not checked here.
	 */
	@Column(name = "color")
	private String color;
	/**
	 * variableFormat and variableViewType are stored exactly as given, and nothing in this class
	 * restricts their values.
	 */
	@Column(name = "variableformat")
	private String variableFormat;
	@Column(name = "variableviewtype")
	private String variableViewType;
	/**
	 * Only the path string is stored. No file is read or checked.
	 */
	@Column(name = "imagepath")
	private String imagePath;

	public VariableDistinguishTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getViewId() { return viewId; }
	public void setViewId(String viewId) { this.viewId = viewId; }
	public String getVariableId() { return variableId; }
	public void setVariableId(String variableId) { this.variableId = variableId; }
	public String getVariableValue() { return variableValue; }
	public void setVariableValue(String variableValue) { this.variableValue = variableValue; }
	public String getVariableValue2() { return variableValue2; }
	public void setVariableValue2(String variableValue2) { this.variableValue2 = variableValue2; }
	public String getColor() { return color; }
	public void setColor(String color) { this.color = color; }
	public String getVariableFormat() { return variableFormat; }
	public void setVariableFormat(String variableFormat) { this.variableFormat = variableFormat; }
	public String getVariableViewType() { return variableViewType; }
	public void setVariableViewType(String variableViewType) { this.variableViewType = variableViewType; }
	public String getImagePath() { return imagePath; }
	public void setImagePath(String imagePath) { this.imagePath = imagePath; }
}
