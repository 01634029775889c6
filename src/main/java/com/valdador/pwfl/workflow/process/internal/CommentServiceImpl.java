/*
 * Implements CommentService with Hibernate on the session bound to the current Spring transaction:
 * saving runs in a read-write transaction and listing in a read-only one.
 */
package com.valdador.pwfl.workflow.process.internal;

import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;

import java.util.List;

import org.hibernate.SessionFactory;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("commentService")
public class CommentServiceImpl implements CommentService {

	@Autowired
	private SessionFactory sessionFactory;

	@Override
	@Transactional
	public void createComment(Comment comment) {
		// save inserts the row and fills the identity-generated id on the passed object.
		sessionFactory.getCurrentSession().save(comment);
	}

	@Override
	@Transactional(readOnly = true)
	@SuppressWarnings("unchecked")
	public List<Comment> getCommentsForProcess(String processId) {
		// Filters on the entity property processId, oldest first by timestamp; a process without
		// comments yields an empty list.
		return sessionFactory.getCurrentSession().createCriteria(Comment.class)
				.add(Restrictions.eq("processId", processId)).addOrder(Order.asc("timestamp")).list();
	}
}
