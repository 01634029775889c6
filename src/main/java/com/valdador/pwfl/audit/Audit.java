/*
 * Holds one audited action (who ran it, its type and category, timing, success flag and a
 * parameter string) and writes it to the logs. The two-argument constructor and changeAuditType
 * both derive the category from the type through AuditCategories, so the two fields stay paired.
 * Callers are expected to call start, then stop, which fills the duration, and then log. log puts
 * the fields into the log4j MDC, emits debug lines, writes one info line to three audit loggers
 * and finally clears the MDC.
 */
package com.valdador.pwfl.audit;

import com.valdador.pwfl.audit.form.AuditHandler;
import com.valdador.pwfl.audit.util.AuditCategories;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.database.NativeSqlUtils;
import com.valdador.pwfl.database.sequence.SequenceUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.MDC;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Audit implements AuditHandler {
	
	private static final Logger logger = LoggerFactory.getLogger(Audit.class);
	
	private long id;
	private String userId;
	private String ipAddress;
	private String threadId;
	private String auditType;
	private long auditStarted;
	private long auditStopped;
	private long auditDuration;
	private boolean auditSuccess;
	private String auditParams;
	private String auditCategory;
	
	
	/**
	 * Only the string fields and the timing values get defaults here; auditCategory and
	 * auditParams stay null and id stays 0.
	 */
	public Audit(){
		this.userId = "";
		
		this.ipAddress = "";
		this.threadId = "";
		this.auditType = "";
		this.auditStarted = new Long(0);
		this.auditStopped = new Long(0);
		this.auditDuration = new Long(0);
		this.auditSuccess = false;
	}
	
	/**
	 * 
	 * @param userId - user id
	 * @param auditType - audited action
	 */
	public Audit(String userId, AuditTypes auditType){
		// ipAddress and threadId stay null with this constructor; the category is looked up from
		// the enum so it matches the type.
		this.userId = userId;
		this.auditType = auditType.toString();
		this.auditCategory = AuditCategories.getCategoryNameForAudit(auditType);
	}



	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getIpAddress() {
		return ipAddress;
	}
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	public String getThreadId() {
		return threadId;
	}
	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}
	public String getAuditType() {
		return auditType;
	}
	public void setAuditType(String auditType) {
		this.auditType = auditType;
	}
	public long getAuditStarted() {
		return auditStarted;
	}
	public void setAuditStarted(long auditStarted) {
		this.auditStarted = auditStarted;
	}
	public long getAuditStopped() {
		return auditStopped;
	}
	public void setAuditStopped(long auditStopped) {
		this.auditStopped = auditStopped;
	}
	public long getAuditDuration() {
		return auditDuration;
	}
	public void setAuditDuration(long auditDuration) {
		this.auditDuration = auditDuration;
	}
	public boolean isAuditSuccess() {
		return auditSuccess;
	}
	public void setAuditSuccess(boolean auditSuccess) {
		this.auditSuccess = auditSuccess;
	}
	public String getAuditParams() {
		return auditParams;
	}
	public void setAuditParams(String auditParams) {
		this.auditParams = auditParams;
	}
	/**
	 * Resets type and category together, as the two-argument constructor does, so log writes to
	 * the category logger that matches the new type.
	 */
	public void changeAuditType(AuditTypes auditType){
		this.auditType = auditType.toString();
		this.auditCategory = AuditCategories.getCategoryNameForAudit(auditType);
	}
	
	@Override
	public void start() {
		this.auditStarted = (new java.util.Date()).getTime();
	}

	@Override
	public void stop() {
		this.auditStopped = (new java.util.Date()).getTime();
		// Milliseconds between the two stamps; if start was never called, auditStarted is still 0
		// and the duration equals the raw stop time.
		this.auditDuration = this.auditStopped - this.auditStarted;
	}

	@Override
	public void log(){
		// String values pass through escapeSql, which doubles single quotes, while the timing
		// values go in as boxed numbers. The clear at the end of this method removes every key
		// again, so none of them leak into later log events on the same thread.
		MDC.put("auditId", this.getAuditId());
		MDC.put("userId", StringEscapeUtils.escapeSql(this.userId));
		MDC.put("auditType", StringEscapeUtils.escapeSql(this.auditType));
		MDC.put("auditStarted", this.auditStarted);
		MDC.put("auditStopped", this.auditStopped);
		MDC.put("auditDuration", this.auditDuration);
		MDC.put("auditSuccess", StringEscapeUtils.escapeSql(NativeSqlUtils.getBooleanValue(this.auditSuccess)));
		MDC.put("auditParams", StringEscapeUtils.escapeSql(this.auditParams));
		
		// The debug lines below write the raw, unescaped values.
		logger.debug("auditId: {}", this.getAuditId());
		logger.debug("userId: {}", this.userId);
		logger.debug("auditType: {}", this.auditType);
		logger.debug("auditStarted: {}", this.auditStarted);
		logger.debug("auditStopped: {}", this.auditStopped);
		logger.debug("auditDuration: {}", this.auditDuration);
		logger.debug("auditSuccess: {}", NativeSqlUtils.getBooleanValue(this.auditSuccess));
		logger.debug("auditParams: {}", this.auditParams);
		
		// Each logger name is AUDIT. plus the all-audits type, the category or the action type, so
		// the same line reaches all three logger names.
		org.apache.log4j.Logger allAuditLog = org.apache.log4j.Logger.getLogger("AUDIT.".concat(AuditTypes.AUDIT_ALL.toString()));
		org.apache.log4j.Logger categoryAuditLog = org.apache.log4j.Logger.getLogger("AUDIT.".concat(this.auditCategory));
		org.apache.log4j.Logger actionAuditLog = org.apache.log4j.Logger.getLogger("AUDIT.".concat(this.auditType));		
		
		// For type AUDIT_OPEN_ACTIVITY, 120 ms and success true, the message reads
		// AUDIT_OPEN_ACTIVITY, Czas trwania: 120 ms, Sukces: true.
		String logMsg = auditType.concat(", Czas trwania: ").concat(String.valueOf(this.auditDuration)).concat(" ms");

		logMsg = logMsg.concat(", Sukces: ").concat(String.valueOf(this.auditSuccess));

		allAuditLog.info(logMsg);
		categoryAuditLog.info(logMsg);
		actionAuditLog.info(logMsg);
		
		MDC.clear();
	}
	
	/**
	 * Fetches the next value of the pm_audits_id_seq sequence through SequenceUtils.
	 */
	private long getAuditId() {
		return SequenceUtils.nextValue("pm_audits_id_seq");
	}
}
