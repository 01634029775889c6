/*
 * Records one run of a scheduled task: its start and finish times, its outcome and its result
 * text, linked to the task row through taskid. ScheduledTaskHistoryDAO.save writes it with
 * saveOrUpdate, so saving the same object a second time updates its row instead of inserting
 * another.
 */
package com.talrarex.database.scheduledTasks;

import com.talrarex.database.LenientLongType;
import java.util.Date;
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
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import org.hibernate.annotations.Type;

/**
 * Historia wykonania zaplanowanego zadania.
 */
@Entity
@Table(name = "pm_scheduled_task_history")
public class ScheduledTaskHistory {

	/**
	 * The id comes from pm_scheduled_task_history_id_seq one value at a time and passes through
	 * the LenientLongType mapping.
	 */
	@Id
	@SequenceGenerator(name = "pm_scheduled_task_history_gen", sequenceName = "pm_scheduled_task_history_id_seq", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "pm_scheduled_task_history_gen")
	@Type(type = LenientLongType.NAME)
	@Column(name = "id")
	private Long id;
	/**
	 * The task is lazy and stays a proxy until it is touched. Reading its fields after the loading
	 * session has closed throws LazyInitializationException.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "taskid")
	private ScheduledTasksTable task;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "startdate")
	private Date startDate;
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "finishdate")
	private Date finishDate;
	/**
	 * This is a boxed Boolean, so it can be left null and stored as NULL, for example before an
	 * outcome has been set.
	 */
	@Column(name = "success")
	private Boolean success;
	/**
	 * The result text is stored as given, with no length or format rule in this class.
	 */
	@Column(name = "result")
	private String result;

	public ScheduledTaskHistory() {
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public ScheduledTasksTable getTask() { return task; }
	public void setTask(ScheduledTasksTable task) { this.task = task; }
	public Date getStartDate() { return startDate; }
	public void setStartDate(Date startDate) { this.startDate = startDate; }
	public Date getFinishDate() { return finishDate; }
	public void setFinishDate(Date finishDate) { this.finishDate = finishDate; }
	public Boolean getSuccess() { return success; }
	public void setSuccess(Boolean success) { this.success = success; }
	public String getResult() { return result; }
	public void setResult(String result) { this.result = result; }
}
