package com.talrarex.database;

/**
 * Pozycja listy klas dokumentow (DBManagement.getSizeReportCreate deklaruje liste tego typu).
 */
public class DocClassList {

	private Long id;
	private String docClassName;

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getDocClassName() { return docClassName; }
	public void setDocClassName(String docClassName) { this.docClassName = docClassName; }
}
