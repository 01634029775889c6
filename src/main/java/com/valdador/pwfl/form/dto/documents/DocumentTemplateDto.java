/*
 * Template id, name and path, copied from a template table row for the add-from-template form.
 */
package com.valdador.pwfl.form.dto.documents;


/**
 * Szablon dokumentu procesu.
 */
public class DocumentTemplateDto {

	private Long id;
	private String name;
	private String path;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
