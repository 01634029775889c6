/*
 * Holds one link between a document file version and a workflow activity. These links are queued
 * in a Shark transaction and inserted as rows of pm_activity_document over the engine's JDBC
 * connection when that transaction commits. The constructor takes the engine's string ids, but the
 * insert writes the numeric procId and actId, which must be set through their setters beforehand.
 */
package com.valdador.pwfl.shark;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

/**
 * Powiązanie dokumentu z zadaniem procesu (wiersz pm_activity_document) utworzone w transakcji Shark; zapisywane
 * przy jej zatwierdzeniu (zob. ExtendedSharkTransaction#addEntity).
 */
public class ActivityDocumentDo {

	private final String processId;
	private final String activityId;
	private final Long userId;
	private final Long fileId;
	private final Long fileVersionId;
	private final Date date;
	private final boolean addedHere;
	/**
	 * Numeric ids written to the process and activity columns; they stay null until set and are
	 * then inserted as NULL.
	 */
	private Long procId;
	private Long actId;

	public ActivityDocumentDo(String processId, String activityId, Long userId, Long fileId, Long fileVersionId,
			Date date, boolean addedHere) {
		this.processId = processId;
		this.activityId = activityId;
		this.userId = userId;
		this.fileId = fileId;
		this.fileVersionId = fileVersionId;
		this.date = date;
		this.addedHere = addedHere;
	}

	public void insert(Connection connection) throws SQLException {
		PreparedStatement ps = connection.prepareStatement("insert into pm_activity_document "
				+ "(process, activity, fileid, fileversionid, userid, adddate, addedhere) values (?, ?, ?, ?, ?, ?, ?)");
		try {
			// procId and actId are written here, not processId and activityId.
			setLong(ps, 1, procId);
			setLong(ps, 2, actId);
			setLong(ps, 3, fileId);
			setLong(ps, 4, fileVersionId);
			setLong(ps, 5, userId);
			ps.setTimestamp(6, date == null ? null : new Timestamp(date.getTime()));
			ps.setBoolean(7, addedHere);
			ps.executeUpdate();
		} finally {
			// Closed in finally so a failed insert still releases the statement.
			ps.close();
		}
	}

	/**
	 * setLong takes a primitive, so a null Long would fail on unboxing; nulls are bound as SQL
	 * NULL of type BIGINT instead.
	 */
	private static void setLong(PreparedStatement ps, int index, Long value) throws SQLException {
		if (value == null) {
			ps.setNull(index, Types.BIGINT);
		} else {
			ps.setLong(index, value);
		}
	}

	public String getProcessId() {
		return processId;
	}

	public String getActivityId() {
		return activityId;
	}

	public Long getUserId() {
		return userId;
	}

	public Long getFileId() {
		return fileId;
	}

	public Long getFileVersionId() {
		return fileVersionId;
	}

	public Date getDate() {
		return date;
	}

	public boolean isAddedHere() {
		return addedHere;
	}

	public Long getProcId() {
		return procId;
	}

	public void setProcId(Long procId) {
		this.procId = procId;
	}

	public Long getActId() {
		return actId;
	}

	public void setActId(Long actId) {
		this.actId = actId;
	}
}
