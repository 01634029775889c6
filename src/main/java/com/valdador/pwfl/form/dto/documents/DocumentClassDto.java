/*
 * Summary of a document class sent to the form, copied field by field from a DocumentClass by
 * DocumentsService.toDto.
 */
package com.valdador.pwfl.form.dto.documents;


/**
 * Klasa dokumentów dostępna dla użytkownika.
 */
public class DocumentClassDto {

	private Long id;
	private String name;
	private String description;
	/**
	 * Upload limit compared with the uploaded file's byte size; null means any size is accepted.
	 */
	private Long maxFileSize;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(Long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}
}
