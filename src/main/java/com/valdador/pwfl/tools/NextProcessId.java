/*
 * Persistent counter row in pm_box_next_process_id, one per organizational unit symbol, process
 * definition id and year. Its currentNo is the next number to hand out. NextProcessIdTools reads
 * the row under a lock, returns currentNo and stores currentNo plus one.
 */
package com.valdador.pwfl.tools;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

@Entity
@Table(name = "pm_box_next_process_id")
@SequenceGenerator(name = "pm_box_next_process_id_seq", sequenceName = "pm_box_next_process_id_seq")
public class NextProcessId {
	
	private Long id;
	private int yearNo;
	private String orgUnitSymbol;
	private int currentNo;
	private String processDefId;
	
	/**
	 * JPA needs this no-argument constructor to instantiate rows it loads.
	 */
	public NextProcessId(){}
	
	public NextProcessId(int yearNo,String orgUnitSymbol, int currentNo,String processDefId)
	{
		this.yearNo = yearNo;
		this.orgUnitSymbol = orgUnitSymbol;
		this.currentNo = currentNo;
		this.processDefId=processDefId;
	}
	
	/**
	 * The mapping annotations sit on the getter, so JPA uses property access and goes through
	 * these getters and setters. The id is drawn from the pm_box_next_process_id_seq sequence.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "pm_box_next_process_id_seq")
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public int getYearNo() {
		return yearNo;
	}
	public void setYearNo(int yearNo) {
		this.yearNo = yearNo;
	}
	public String getOrgUnitSymbol() {
		return orgUnitSymbol;
	}
	public void setOrgUnitSymbol(String orgUnitSymbol) {
		this.orgUnitSymbol = orgUnitSymbol;
	}
	public int getCurrentNo() {
		return currentNo;
	}
	public void setCurrentNo(int currentNo) {
		this.currentNo = currentNo;
	}
	public String getProcessDefId() {
		return processDefId;
	}
	public void setProcessDefId(String processDefId) {
		this.processDefId = processDefId;
	}
}
