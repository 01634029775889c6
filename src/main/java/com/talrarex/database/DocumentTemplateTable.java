/*
 * Maps one row of pm_document_templates, which ties a template name and a template file path to
 * the process id it serves. Hibernate builds each instance through the no-argument constructor and
 * fills the annotated fields directly.
 */
package com.talrarex.database;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import org.hibernate.annotations.Type;

/**
 * Szablon dokumentu (PDF) dla definicji procesu processId.
 */
@Entity
@Table(name = "pm_document_templates")
public class DocumentTemplateTable {

	/**
	 * Each insert takes one value from pm_document_templates_id_seq, since allocationSize is 1.
	 * LenientLongType lets a query bind this id as a String or any Number.
	 */
	@Id
	@SequenceGenerator(name = "pm_document_templates_gen", sequenceName = "pm_document_templates_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_document_templates_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Column(name = "templatename")
	private String templateName;
	@Column(name = "templatepath")
	private String templatePath;
	/**
	 * The process id is a plain String column, so matching on it compares text and gets no numeric
	 * conversion.
	 */
	@Column(name = "processid")
	private String processId;

	public DocumentTemplateTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getTemplateName() { return templateName; }
	public void setTemplateName(String templateName) { this.templateName = templateName; }
	public String getTemplatePath() { return templatePath; }
	public void setTemplatePath(String templatePath) { this.templatePath = templatePath; }
	public String getProcessId() { return processId; }
	public void setProcessId(String processId) { this.processId = processId; }
}
