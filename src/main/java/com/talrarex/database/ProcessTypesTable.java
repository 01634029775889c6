/*
 * Maps one pm_process_types row, which pairs a process type name with the name of the table that
 * holds that process's variables. Both are stored as text.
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
 * Definicja procesu i jej tabela zmiennych (pm_idx_&lt;processDefId&gt;).
 */
@Entity
@Table(name = "pm_process_types")
public class ProcessTypesTable {

	/**
	 * The id comes from pm_process_types_id_seq, one value per insert.
	 */
	@Id
	@SequenceGenerator(name = "pm_process_types_gen", sequenceName = "pm_process_types_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_process_types_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Column(name = "sprocesstypename")
	private String SProcessTypeName;
	/**
	 * This holds a table name as text. Nothing in this class creates or checks that table.
	 */
	@Column(name = "sprocessindecestable")
	private String SProcessIndecesTable;

	public ProcessTypesTable() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getSProcessTypeName() { return SProcessTypeName; }
	public void setSProcessTypeName(String SProcessTypeName) { this.SProcessTypeName = SProcessTypeName; }
	public String getSProcessIndecesTable() { return SProcessIndecesTable; }
	public void setSProcessIndecesTable(String SProcessIndecesTable) { this.SProcessIndecesTable = SProcessIndecesTable; }
}
