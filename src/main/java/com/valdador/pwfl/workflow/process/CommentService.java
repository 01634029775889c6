/*
 * Declares saving one process comment and listing the comments of a process.
 */
package com.valdador.pwfl.workflow.process;

import java.util.List;

/**
 * Komentarze procesów
 */
public interface CommentService {

	void createComment(Comment comment);

	List<Comment> getCommentsForProcess(String processId);
}
