/*
 * Static helpers for comment rows. Each helper runs its work as a callback passed to
 * HibernateTx.execute, which hands the callback a session.
 */
package com.valdador.pwfl.persistence.comments;

import com.talrarex.database.CommentsTable;
import com.talrarex.database.HibernateTx;

import java.util.ArrayList;
import java.util.List;

/**
 * Komentarze do procesow (pm_comments).
 */
@SuppressWarnings("unchecked")
public class CommentDAO {

	public static long addComment(CommentsTable comment) {
		// Returns the generated id; the cast expects the entity's identifier to be a Long.
		return HibernateTx.execute(session -> (Long) session.save(comment));
	}

	public static long changeComment(CommentsTable comment) {
		// merge copies the given state onto a managed instance and the id is read from that
		// instance, so the argument itself is not attached to the session.
		return HibernateTx.execute(session -> ((CommentsTable) session.merge(comment)).getId());
	}

	public static ArrayList<CommentsTable> getAllCommentsForProcess(String processId) {
		// Comments come oldest first; id breaks ties between equal timestamps.
		return HibernateTx.execute(session -> new ArrayList<CommentsTable>(session
				.createQuery("from CommentsTable where processId = :processId order by timestamp, id")
				.setString("processId", processId).list()));
	}

	public static CommentsTable getComment(String id) {
		// The id string must parse as a long, or Long.valueOf throws NumberFormatException; an
		// unknown id gives null.
		return HibernateTx.execute(session -> (CommentsTable) session.get(CommentsTable.class, Long.valueOf(id)));
	}

	public static CommentsTable getCommentForTime(String processId, Long time) {
		List<CommentsTable> list = HibernateTx.execute(session -> session
				.createQuery("from CommentsTable where processId = :processId and timestamp = :time order by id")
				.setString("processId", processId).setParameter("time", time).list());
		// When several comments share the timestamp, the lowest id wins; no match gives null.
		return list.isEmpty() ? null : list.get(0);
	}

	public static void deleteComment(Long id) {
		HibernateTx.execute(session -> {
			Object comment = session.get(CommentsTable.class, id);
			// An unknown id is ignored instead of failing.
			if (comment != null) {
				session.delete(comment);
			}
			return null;
		});
	}

	public static void deleteAllCommentsForProcess(String processId) {
		// Bulk delete in one statement; the count of affected rows is discarded.
		HibernateTx.execute(session -> session.createQuery("delete from CommentsTable where processId = :processId")
				.setString("processId", processId).executeUpdate());
	}
}
