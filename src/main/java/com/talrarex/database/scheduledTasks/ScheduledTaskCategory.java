/*
 * Maps a row of pm_scheduled_task_categories, which holds a category name. ScheduledTasksTable
 * refers to it through categoryid.
 */
package com.talrarex.database.scheduledTasks;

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
 * Kategoria zaplanowanych zadań.
 */
@Entity
@Table(name = "pm_scheduled_task_categories")
public class ScheduledTaskCategory {

	/**
	 * The id comes from pm_scheduled_task_categories_id_seq one value at a time and passes through
	 * the LenientLongType mapping.
	 */
	@Id
	@SequenceGenerator(name = "pm_scheduled_task_categories_gen", sequenceName = "pm_scheduled_task_categories_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_scheduled_task_categories_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * This mapping does not require names to be unique. ScheduledTaskCategoryDAO.getByName picks
	 * the lowest id among rows with the same name.
	 */
	@Column(name = "name")
	private String name;

	public ScheduledTaskCategory() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
