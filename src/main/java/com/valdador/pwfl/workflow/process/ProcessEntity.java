/*
 * Maps a row of the engine table processes to the Process view. Every column except oid is marked
 * insertable and updatable false, so Hibernate only reads them. Transient fields hold a translated
 * name, the cached enum state and index values set by other code. Getters derive results: the name
 * falls back to the raw name, times are converted from milliseconds, and the state enum is
 * computed on first use from the joined state entity.
 */
package com.valdador.pwfl.workflow.process;

import java.util.Map;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 * Proces z tabeli silnika processes
 */
@Entity
@Table(name = "processes")
public class ProcessEntity implements Process {

	@Id
	@Column(name = "oid")
	private Long objectId;

	@Column(name = "id", insertable = false, updatable = false)
	private String processId;

	@Column(name = "name", insertable = false, updatable = false)
	private String rawName;

	@Column(name = "description", insertable = false, updatable = false)
	private String description;

	@Column(name = "resourcerequesterid", insertable = false, updatable = false)
	private String creator;

	/**
	 * Epoch milliseconds, converted by getCreatedTime; a null column yields a null Date.
	 */
	@Column(name = "created", insertable = false, updatable = false)
	private Long lCreatedTime;

	@Column(name = "laststatetime", insertable = false, updatable = false)
	private Long lLastStateTime;

	/**
	 * The state is fetched eagerly, so getState can convert it after the session closes; the
	 * definition is lazy, so reading its fields may need an open session.
	 */
	@ManyToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "state", insertable = false, updatable = false)
	private ProcessStateEntity processState;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "processdefinition", insertable = false, updatable = false)
	private ProcessDefinition processDefinition;

	/**
	 * Set from outside with the translated name; getName falls back to rawName while this is null.
	 */
	@Transient
	private String name;

	@Transient
	private ProcessState state;

	/**
	 * Null unless set by whoever loaded the process through its indexes.
	 */
	@Transient
	private Map<String, Object> indexes;

	public Long getObjectId() {
		return objectId;
	}

	public void setObjectId(Long objectId) {
		this.objectId = objectId;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	/**
	 * @return nazwa przetłumaczona, a gdy jej brak - nazwa z silnika
	 */
	public String getName() {
		return name != null ? name : rawName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRawName() {
		return rawName;
	}

	public void setRawName(String rawName) {
		this.rawName = rawName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public java.util.Date getCreatedTime() {
		return lCreatedTime == null ? null : new java.util.Date(lCreatedTime);
	}

	public java.util.Date getLastStateTime() {
		return lLastStateTime == null ? null : new java.util.Date(lLastStateTime);
	}

	public ProcessState getState() {
		// The enum is computed once from the state entity's name and then cached, so a later
		// setProcessState does not change it. ProcessState.getState throws
		// IllegalArgumentException for an unknown engine name.
		if (state == null && processState != null) {
			state = ProcessState.getState(processState.getName());
		}
		return state;
	}

	public void setState(ProcessState state) {
		this.state = state;
	}

	public ProcessStateEntity getProcessState() {
		return processState;
	}

	public void setProcessState(ProcessStateEntity processState) {
		this.processState = processState;
	}

	public ProcessDefinition getProcessDefinition() {
		return processDefinition;
	}

	public void setProcessDefinition(ProcessDefinition processDefinition) {
		this.processDefinition = processDefinition;
	}

	/**
	 * @return wartości indeksów procesu (z tabeli pm_idx_&lt;processDefId&gt;), gdy proces znaleziono po indeksach
	 */
	public Map<String, Object> getIndexes() {
		return indexes;
	}

	public void setIndexes(Map<String, Object> indexes) {
		this.indexes = indexes;
	}
}
