/*
 * Transactional assignment of positions to users, done by changing the user set on each Position
 * entity.
 */
package com.valdador.pwfl.administration.structure;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;

import java.util.Arrays;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("structureService")
@Transactional
public class StructureServiceImpl implements StructureService {

	@Autowired
	private SessionFactory sessionFactory;

	@Autowired
	private UserFinder userFinder;

	@Autowired
	private PositionFinder positionFinder;

	public void addPositionToUser(String userName, Long positionId) {
		addPositionsToUser(userName, Arrays.asList(positionId));
	}

	public void addPositionsToUser(String userName, List<Long> positionIds) {
		User user = userFinder.findByUserName(userName);
		// An unknown user aborts the call before any position is touched.
		if (user == null) {
			throw new UserNotFoundException("Nie znaleziono użytkownika o loginie: " + userName);
		}
		Session session = sessionFactory.getCurrentSession();
		for (Long positionId : positionIds) {
			// Each id must name an existing position. A missing one throws in the middle of the
			// loop, and because it is a runtime exception in a transactional method, it rolls back
			// the positions already assigned in this call. Assigning a position replaces any user
			// it had before.
			Position position = (Position) session.get(Position.class, positionId);
			if (position == null) {
				throw new IllegalArgumentException("Stanowisko o id " + positionId + " nie istnieje");
			}
			position.setUser(user);
			session.update(position);
		}
	}

	public void detachAllPositions(String userName) {
		Session session = sessionFactory.getCurrentSession();
		// An unknown user, or a user with no positions, changes nothing.
		for (Position position : positionFinder.findByUserName(userName)) {
			position.setUser(null);
			session.update(position);
		}
	}
}
