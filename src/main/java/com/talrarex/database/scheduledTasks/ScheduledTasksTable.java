/*
 * Maps a scheduled task in pm_scheduled_tasks: the class and method to invoke, its next run, its
 * repeat interval, an active flag, and bookkeeping for the last run and an in-progress marker. The
 * task owns its ordered argument rows and points to a category that is loaded eagerly.
 * ScheduledTasksTableDAO loads a task with its arguments initialised, and it writes back only
 * is_processing and last_run.
 */
package com.talrarex.database.scheduledTasks;

import com.talrarex.database.LenientLongType;
import java.util.Date;
import java.util.List;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import org.hibernate.annotations.Type;

/**
 * Zaplanowane zadanie: wywolanie class_name.method_name(parametry) od next_run co repeat_interval ms (null - jednorazowo).
 */
@Entity
@Table(name = "pm_scheduled_tasks")
public class ScheduledTasksTable {

	/**
	 * The id comes from pm_scheduled_tasks_id_seq one value at a time and passes through the
	 * LenientLongType mapping.
	 */
	@Id
	@SequenceGenerator(name = "pm_scheduled_tasks_gen", sequenceName = "pm_scheduled_tasks_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_scheduled_tasks_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	@Column(name = "name")
	private String name;
	@Column(name = "description")
	private String description;
	/**
	 * The flags in this class are boxed and can be null, so a test such as
	 * Boolean.TRUE.equals(active) treats null the same as false.
	 */
	@Column(name = "active")
	private Boolean active;
	@Column(name = "class_name")
	private String class_name;
	@Column(name = "method_name")
	private String method_name;
	/**
	 * next_run and last_run are stored with both date and time. Nothing in this class updates
	 * them.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "next_run")
	private Date next_run;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "last_run")
	private Date last_run;
	/**
	 * The value is in milliseconds, so 3600000 means one hour. Nothing in this class derives
	 * next_run from it.
	 */
	@Column(name = "repeat_interval")
	private Long repeat_interval;
	/**
	 * saveHistory is a boxed flag and is not read anywhere in this class.
	 */
	@Column(name = "savehistory")
	private Boolean saveHistory;
	/**
	 * The constructor does not set this field, so a new task starts with null.
	 * ScheduledTasksTableDAO.updateStatus writes it to the row through a bulk HQL update, which
	 * bypasses any copy already loaded in a session.
	 */
	@Column(name = "is_processing")
	private Boolean is_processing;
	/**
	 * Fetched together with the task, so the category can still be read after the session closes.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "categoryid")
	private ScheduledTaskCategory category;
	/**
	 * This is the inverse side, mapped by task. Cascade ALL saves and deletes the parameters along
	 * with the task, and orphanRemoval deletes a parameter that is removed from this list. Because
	 * the list is lazy, ScheduledTasksTableDAO.getWithParameters initialises it while the session
	 * is open.
	 */
	@OneToMany(mappedBy = "task", fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
	@OrderBy("position")
	private List<ScheduledTasksParametersTable> scheduled_tasks_parameters;

	public ScheduledTasksTable() {
	}

	/**
	 * In this signature saveHistory comes before repeat_interval. id, is_processing, category and
	 * the parameter list are left null.
	 */
	public ScheduledTasksTable(String name, String description, Boolean active, String class_name, String method_name,
			Date next_run, Date last_run, Boolean saveHistory, Long repeat_interval) {
		this.name = name;
		this.description = description;
		this.active = active;
		this.class_name = class_name;
		this.method_name = method_name;
		this.next_run = next_run;
		this.last_run = last_run;
		this.saveHistory = saveHistory;
		this.repeat_interval = repeat_interval;
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public Boolean getActive() { return active; }
	public void setActive(Boolean active) { this.active = active; }
	public String getClass_name() { return class_name; }
	public void setClass_name(String class_name) { this.class_name = class_name; }
	public String getMethod_name() { return method_name; }
	public void setMethod_name(String method_name) { this.method_name = method_name; }
	public Date getNext_run() { return next_run; }
	public void setNext_run(Date next_run) { this.next_run = next_run; }
	public Date getLast_run() { return last_run; }
	public void setLast_run(Date last_run) { this.last_run = last_run; }
	public Long getRepeat_interval() { return repeat_interval; }
	public void setRepeat_interval(Long repeat_interval) { this.repeat_interval = repeat_interval; }
	public Boolean getSaveHistory() { return saveHistory; }
	public void setSaveHistory(Boolean saveHistory) { this.saveHistory = saveHistory; }
	public Boolean getIs_processing() { return is_processing; }
	public void setIs_processing(Boolean is_processing) { this.is_processing = is_processing; }
	public ScheduledTaskCategory getCategory() { return category; }
	public void setCategory(ScheduledTaskCategory category) { this.category = category; }
	public List<ScheduledTasksParametersTable> getScheduled_tasks_parameters() { return scheduled_tasks_parameters; }
	public void setScheduled_tasks_parameters(List<ScheduledTasksParametersTable> scheduled_tasks_parameters) { this.scheduled_tasks_parameters = scheduled_tasks_parameters; }
}
