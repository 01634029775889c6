/*
 * Maps one argument of a scheduled task call in pm_scheduled_tasks_parameters: the Java class name
 * in type, the value as text and the argument position. ScheduledTasksTable owns these rows
 * through its parameter list, with cascade and orphan removal, and reads them sorted by position.
 */
package com.talrarex.database.scheduledTasks;

import com.talrarex.database.LenientLongType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import org.hibernate.annotations.Type;

/**
 * Parametr wywolania zaplanowanego zadania: type - klasa Javy, value - wartosc, position - pozycja argumentu.
 */
@Entity
@Table(name = "pm_scheduled_tasks_parameters")
public class ScheduledTasksParametersTable {

	/**
	 * The id comes from pm_scheduled_tasks_parameters_id_seq one value at a time and passes
	 * through the LenientLongType mapping.
	 */
	@Id
	@SequenceGenerator(name = "pm_scheduled_tasks_parameters_gen", sequenceName = "pm_scheduled_tasks_parameters_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_scheduled_tasks_parameters_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * This is the owning side of the link, so the taskid column is written from this field and not
	 * from the task's parameter list. A parameter added to that list must also have task set, or
	 * it is stored with no task.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "taskid")
	private ScheduledTasksTable task;
	@Column(name = "type")
	private String type;
	@Column(name = "value")
	private String value;
	/**
	 * The parent list is sorted on this boxed Integer, so among rows with equal or null positions
	 * the database decides the order.
	 */
	@Column(name = "position")
	private Integer position;

	public ScheduledTasksParametersTable() {
	}

	/**
	 * Leaves id null so that the sequence assigns it on save.
	 */
	public ScheduledTasksParametersTable(ScheduledTasksTable task, String type, String value, Integer position) {
		this.task = task;
		this.type = type;
		this.value = value;
		this.position = position;
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public ScheduledTasksTable getTask() { return task; }
	public void setTask(ScheduledTasksTable task) { this.task = task; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public Integer getPosition() { return position; }
	public void setPosition(Integer position) { this.position = position; }
}
