/*
 * Hibernate entity for pm_document_views: a named view of a process's documents, tied to a process
 * definition id and optionally to a user id.
 */
package com.talrarex.database.documentViews;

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
 * Widok dokumentów procesu (user_id pusty - widok ogólny).
 */
@Entity
@Table(name = "pm_document_views")
public class DocumentViewsTable {

	/**
	 * Ids are drawn one at a time from pm_document_views_id_seq.
	 */
	@Id
	@SequenceGenerator(name = "pm_document_views_gen", sequenceName = "pm_document_views_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_document_views_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Column(name = "name")
	private String name;
	/**
	 * Field and accessor names copy the column names, underscores included, so getProc_def_id maps
	 * to proc_def_id.
	 */
	@Column(name = "proc_def_id")
	private String proc_def_id;
	/**
	 * Stored exactly as set. The entity does not turn an empty value into null, or null into an
	 * empty value.
	 */
	@Column(name = "user_id")
	private String user_id;

	/**
	 * Hibernate uses this constructor when it loads rows.
	 */
	public DocumentViewsTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getProc_def_id() { return proc_def_id; }
	public void setProc_def_id(String proc_def_id) { this.proc_def_id = proc_def_id; }
	public String getUser_id() { return user_id; }
	public void setUser_id(String user_id) { this.user_id = user_id; }
}
