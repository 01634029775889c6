/*
 * Manages accounts and groups across two stores: the Shark workflow engine's user-group
 * administration, which holds logins, passwords and group membership, and the Hibernate-mapped
 * User entity, which holds the active flag, number and password digest. Creating a user writes to
 * Shark first and then updates the stored User record. Deactivation runs one ordered sequence
 * inside a single Shark transaction template: it hands the user's substitutions, search views,
 * reports, notifications and assigned workflow activities to chosen users, then strips positions,
 * shares, rights, settings, views and groups. Deletion is refused until the user is inactive.
 * Creation and activation are both gated by the license user limit.
 */
package com.valdador.pwfl.administration.user;

import com.talrarex.util.Authorization;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.user.exception.GroupAlreadyExistException;
import com.valdador.pwfl.administration.user.exception.GroupNotFoundException;
import com.valdador.pwfl.administration.user.exception.UserAlreadyExistException;
import com.valdador.pwfl.administration.user.exception.UserNotFoundException;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.license.LicenseVerificator;
import com.valdador.pwfl.license.exceptions.TooManyUsersException;
import com.valdador.pwfl.transaction.SharkTransactionManager;
import com.valdador.pwfl.transaction.SharkTransactional;
import com.valdador.pwfl.transaction.support.SharkTransactionCallbackWithoutResult;
import com.valdador.pwfl.transaction.support.SharkTransactionTemplate;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.util.SpringContext;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.activity.ActivityRedirection;
import com.valdador.pwfl.workflow.activity.ActivityRedirectionService;
import com.valdador.pwfl.workflow.assignment.AssignmentService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.enhydra.shark.Shark;
import org.enhydra.shark.api.RootException;
import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.UserTransaction;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.UserGroupAdministration;
import org.enhydra.shark.utilities.MiscUtilities;
import org.hibernate.FetchMode;
import org.hibernate.Query;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.InvalidPropertyException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;

@Service("userService")
public class UserServiceImpl implements UserService {

	private Logger log = Logger.getLogger(UserServiceImpl.class);

	@Autowired
	private UserFinder userFinder;

	@Autowired
	private SharkTransactionManager sharkTxMgr;

	@Autowired
	HibernateTransactionManager hibTx;

	@Autowired
	private QueryExecutor qu;

	@Autowired
	private ActivityRedirectionService ars;

	@Autowired
	private DomainService ds;

	@Autowired
	private UserDao dao;

	@Autowired
	private UserGroupDao groupDao;

	@Autowired
	private StructureService structureService;

	@Autowired
	private SubstitutionService ss;

	@Autowired
	private ActivityRedirectionService activityRedirectonService;

	@Autowired
	private AssignmentService assignmentService;
	
	@Autowired
	private UserSettingsService settingsService;

	@Override
	@Transactional
	public void createUser(final User user, String groupName) throws UserAlreadyExistException, GroupNotFoundException {
		// The license check sits outside the try block, so the TooManyUsersException wrapper
		// reaches the caller unchanged and nothing is written to either store.
		if(userLimitExceeded()) {
			throw new ServiceException(new TooManyUsersException());
		}
		
		try {
			// The group is added before the Shark step because saveShark rejects a user with no
			// groups and creates the account in the first group it reads.
			user.addGroup(groupName);
			// The callback cannot throw checked exceptions, so every failure from saveShark is
			// wrapped in a ServiceException. This is why the catch below unwraps the exception
			// with getCause.
			TransactionTemplate tt = new TransactionTemplate(sharkTxMgr);

			tt.execute(new TransactionCallbackWithoutResult() {
				protected void doInTransactionWithoutResult(TransactionStatus ts) {
					try {
						saveShark(user);
					} catch (Exception e) {
						throw new ServiceException(e);
					}
				}
			});

			// Runs only after the Shark transaction has returned. It looks the user up by name,
			// including inactive users, and copies the active flag and the caller's number onto
			// that stored record, not onto the passed-in object.
			finishUserCreation(user);

		} catch (Exception ex) {
			// Rethrowing the cause lets UserAlreadyExistException, InvalidPropertyException and
			// GroupNotFoundException reach the caller unwrapped. Any other cause is logged and
			// wrapped. If the exception has no cause, throw null raises a NullPointerException,
			// and the final branch wraps it.
			try {
				throw ex.getCause();
			} catch (UserAlreadyExistException e) {
				throw e;
			} catch (InvalidPropertyException e) {
				throw e;
			} catch (GroupNotFoundException e) {
				throw e;
			} catch (Throwable e) {
				log.error(e, e);
				throw new ServiceException("Dodawanie użytkwonika zakończono niepowodzeniem", e);
			}
		}
	}

	/**
	 * True when the license refuses one more user.
	 */
	private boolean userLimitExceeded() {
		return !LicenseVerificator.isNextUserAllowed();
	}

	@SharkTransactional
	private void saveShark(User user) throws UserAlreadyExistException, GroupNotFoundException {
		log.debug("userId: " + user.getUserName());
		log.debug("firstName: " + user.getFirstName());
		log.debug("lastName: " + user.getLastName());
		log.debug("email: " + user.getEmail());

		// Checks run in this order: a non-empty login, at least one group, then a non-empty name
		// on the first group. The first failure stops the method before Shark is called.
		if (user.getUserName() == null || user.getUserName().isEmpty())
			throw new InvalidPropertyException(User.class, "userId", "UserId nie może być puste");
		if (user.getGroups() == null || user.getGroups().isEmpty())
			throw new InvalidPropertyException(User.class, "groups", "Użytkownik musi należeć do co najmniej jednej grupy");

		log.debug("userGroupsCount: " + user.getGroups().size());
		Iterator<UserGroup> userGroups = user.getGroups().iterator();
		// Only the first group the Set's iterator yields is passed to Shark's createUser. Which
		// group that is depends on the Set returned by getGroups.
		UserGroup ug = userGroups.next();
		if (ug.getName().isEmpty())
			throw new InvalidPropertyException(UserGroup.class, "name", "Grupa musi posiadać nazwę");

		UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
		UserTransaction tx = sharkTxMgr.getUserTransaction();
		try {
			// UserAlreadyExistException is not a BaseException, so the catch below lets it
			// through. Only Shark's own errors are wrapped.
			boolean userExist = uga.doesUserExist(tx, user.getUserName());
			if (userExist)
				throw new UserAlreadyExistException("Użytkownik o loginie: " + user.getUserName() + " już istnieje");

			uga.createUser(tx, ug.getName(), user.getUserName(), user.getPassword(), user.getFirstName(), user.getLastName(), user.getEmail());
		} catch (BaseException e) {
			throw new ServiceException("Nie udało się utworzyć użytkownika", e);
		}

		// Example: groups {A, B}, with the account created in A. addUserToGroups then receives [A,
		// B], skips A because the user already belongs to it, and adds B.
		if (user.getGroups().size() > 1) {
			try {
				addUserToGroups(user.getUserName(), readGroupNames(user.getGroups()));
			} catch (UserNotFoundException e) {
				throw new ServiceException("Nie udało się utworzyć użytkownika", e);
			}
		}
	}

	private List<String> readGroupNames(Set<UserGroup> groups) {
		List<String> groupNames = new ArrayList<String>();
		for (UserGroup ug : groups) {
			groupNames.add(ug.getName());
		}
		return groupNames;
	}

	@Transactional
	private void finishUserCreation(User user) {
		// Passing false means an inactive record is also found.
		User u = getUser(user.getUserName(), false);
		u.setActive(true);
		u.setNumber(user.getNumber());
		dao.update(u);
	}

	@Transactional
	public void deactivateUser(String userName) {
		// Every handover target (notifications, reports, substitutions, views) is the account
		// named "admin", and the deactivation's default users become its users.
		Deactivation deactivation = Deactivation.create(userName);
		User user = getUser("admin");
		deactivation.setNotificationUser(user);
		deactivation.setReportUser(user);
		deactivation.setSubstitutionUser(user);
		deactivation.setViewUser(user);
		deactivation.setUsers( deactivation.getDefaultUsers() );
		// This calls the overload on this object directly, so the work runs inside this method's
		// transaction.
		deactivateUser(deactivation);
	}

	@Override
	@Transactional
	public void deactivateUser(final Deactivation deactivation) {
		try {
			SharkTransactionTemplate tx = new SharkTransactionTemplate();
			tx.execute(new SharkTransactionCallbackWithoutResult() {
				// The steps share one Shark transaction; an exception from any step escapes the
				// template and the later steps do not run.
				public void doInSharkTransactionWithoutResult(SharkTransaction transaction, TransactionStatus status) throws Exception {
					// Validation must come first. Besides rejecting bad input, it fills unassigned
					// activities with the default users, and both saveActivityRedirections and
					// transferActivities read those targets afterwards.
					validateDeactivation(deactivation);
					saveActivityRedirections(deactivation);

					String userName = deactivation.getUser().getUserName();

					// Substitutions where the user is the substitute are handed over; those where
					// the user is the one substituted are deleted.
					ss.transferSubstitute(userName, deactivation.getSubstitutionUser().getUserName());
					removeSubstitutionsForSubstituted(deactivation.getUser());

					// Each area is transferred first and its shares are removed afterwards, both
					// matched on the user name string.
					transferUserSearchView(userName, deactivation.getViewUser().getUserName());
					removeSharedViews(userName);

					transferReports(userName, deactivation.getReportUser().getUserName());
					removeSharedReports(userName);

					transferNotifications(userName, deactivation.getNotificationUser().getUserName());

					transferActivities(deactivation);
					
					removePositions(userName);
					removeSharedCalendars(userName);
					removeRights(userName);

					settingsService.deleteUserSettings(userName);
					deleteUserViews(userName);

					// Clearing groups and the active flag comes last and is written with merge,
					// because the entity came in through the Deactivation object.
					User u = deactivation.getUser();
					u.setGroups(null);
					u.setActive(false);
					dao.merge(u);
				}
			});
		} catch (RuntimeException e) {
			log.error("Nie udało się zdezaktywować użytkownika");
			throw e;
		} catch (Exception e) {
			throw new ServiceException("Nie udało się zdezaktywować użytkownika", e);
		}
	}

	private void validateDeactivation(Deactivation deactivation) {
		User user = deactivation.getUser();

		// Deactivating an already inactive user is an error. The four handover users must then be
		// non-null and must have a different login from the user being deactivated.
		if (!user.isActive()) {
			throw new IllegalArgumentException("User '" + user.getUserName() + "' has already been deactivated. ");
		}
		Assert.notNull(deactivation.getSubstitutionUser(), "Substitution user cannot be null.");
		Assert.notNull(deactivation.getNotificationUser(), "Notification user cannot be null.");
		Assert.notNull(deactivation.getReportUser(), "Report user cannot be null.");
		Assert.notNull(deactivation.getViewUser(), "View user cannot be null.");

		Assert.isTrue(!deactivation.getSubstitutionUser().getUserName().equals(user.getUserName()), "Substitution user cannot be the same as user to deactivate.");
		Assert.isTrue(!deactivation.getNotificationUser().getUserName().equals(user.getUserName()), "Notification user cannot be the same as user to deactivate.");
		Assert.isTrue(!deactivation.getReportUser().getUserName().equals(user.getUserName()), "Report user cannot be the same as user to deactivate.");
		Assert.isTrue(!deactivation.getViewUser().getUserName().equals(user.getUserName()), "View user cannot be the same as user to deactivate.");

		List<DeactivationProcess> processes = deactivation.getProcesses();

		for (DeactivationProcess process : processes) {
			List<DeactivationParticipant> parts = process.getParticipants();
			for (DeactivationParticipant part : parts) {
				List<DeactivationActivity> acts = part.getActivities();
				for (DeactivationActivity act : acts) {

					// An activity with neither users nor groups is an error if it is assigned.
					// Otherwise it receives the default users. Example: with defaults [ewa], an
					// unassigned activity with no targets gets users [ewa]; with no defaults it
					// throws.
					if (CollectionUtils.isEmpty(act.getUsers()) && CollectionUtils.isEmpty(act.getGroups())) {
						if (act.isAssigned()) {
							throw new IllegalArgumentException("Assignments for '" + process.getProcessDefId() + " -> "
									+ part.getId() + " -> " + act.getActivityDefId() + "' must be specified.");
						}

						List<User> users = deactivation.getDefaultUsers();
						if (users.isEmpty()) {
							throw new IllegalArgumentException("Assignments for '" + process.getProcessDefId() + " -> "
									+ part.getId() + " -> " + act.getActivityDefId()
									+ "' are not set and default users are empty.");
						}
						act.setUsers(deactivation.getDefaultUsers());
					}

				}
			}
		}
	}

	private void saveActivityRedirections(Deactivation deactivation) {
		if (deactivation.getProcesses() == null) {
			return;
		}

		User user = deactivation.getUser();

		for (DeactivationProcess dp : deactivation.getProcesses()) {
			for (DeactivationParticipant dpart : dp.getParticipants()) {
				for (DeactivationActivity act : dpart.getActivities()) {
					ActivityRedirection ar = new ActivityRedirection();

					// The filtered set only serves to reject an activity whose sole listed user is
					// the one being deactivated and that has no groups. The redirection's targets
					// are copied from the activity's full user list.
					if (!CollectionUtils.isEmpty(act.getUsers())) {
						Set<User> users = new HashSet<User>();
						for (User u : act.getUsers()) {
							if (!u.getUserName().equals(user.getUserName())) {
								users.add(u);
							}
						}
						if (users.isEmpty() && CollectionUtils.isEmpty(act.getGroups())) {
							throw new IllegalArgumentException("After filtering assignments for '"
									+ dp.getProcessDefId() + " -> " + dpart.getId() + " -> " + act.getActivityDefId()
									+ "' are empty. Probably you set assignments for deactivating user only.");
						}
						ar.setTargetUsers(new HashSet<User>(act.getUsers()));
					}

					if (!CollectionUtils.isEmpty(act.getGroups())) {
						ar.setTargetGroups(new HashSet<UserGroup>(act.getGroups()));
					}

					// One redirection is created for each activity of each participant, keyed by
					// process definition, activity definition and the deactivated user as source.
					ar.setProcessDefId(dp.getProcessDefId());
					ar.setSourceUser(user);
					ar.setActivityDefId(act.getActivityDefId());

					activityRedirectonService.createActivityRedirection(ar);
				}
			}
		}
	}

	private void transferUserSearchView(String sourceUser, String targetUser) {
		// HQL bulk update on the mapped entity. It bypasses the session cache and changes every
		// row whose userName matches, returning the count unused.
		Query q = qu.getSession().createQuery("update UserSearchViewTable set userName=:targetUser where userName=:sourceUser");
		q.setParameter("sourceUser", sourceUser);
		q.setParameter("targetUser", targetUser);
		q.executeUpdate();
	}

	private void transferReports(String sourceUser, String targetUser) {
		Query q = qu.getSession().createQuery("update ReportsTable set userName=:targetUser where userName=:sourceUser");
		q.setParameter("sourceUser", sourceUser);
		q.setParameter("targetUser", targetUser);
		q.executeUpdate();
	}

	public void transferNotifications(String sourceUser, String targetUser) {
		// Notification recipients are matched on recipientVal equal to the login, so only
		// recipients stored by login are moved.
		Query q = qu.getSession().createQuery("update NotificationRecipientTable set recipientVal=:targetUser where recipientVal=:sourceUser");
		q.setParameter("sourceUser", sourceUser);
		q.setParameter("targetUser", targetUser);
		q.executeUpdate();
	}

	private void transferActivities(Deactivation deactivation) {
		if (deactivation.getProcesses() == null) {
			return;
		}

		String userName = deactivation.getUser().getUserName();

		for (DeactivationProcess dp : deactivation.getProcesses()) {
			for (DeactivationParticipant dpart : dp.getParticipants()) {
				for (DeactivationActivity act : dpart.getActivities()) {
					// Only assigned activities have work to hand over. Unassigned ones were
					// handled by the redirections saved earlier.
					if (act.isAssigned()) {
						Set<String> userNames = new HashSet<String>();

						if (!CollectionUtils.isEmpty(act.getUsers())) {
							for (User user : act.getUsers()) {
								userNames.add(user.getUserName());
							}
						}

						if (!CollectionUtils.isEmpty(act.getGroups())) {

							List<String> groupNames = new ArrayList<String>();
							for (UserGroup group : act.getGroups()) {
								groupNames.add(group.getName());
							}
							// Group targets are expanded into their members' logins, so direct
							// users and group members are merged into one deduplicated set.
							userNames.addAll(userFinder.findUserNamesByGroups(groupNames));
						}

						// Example: users {jan, ewa} and group G with members {jan, piotr}.
						// Deactivating jan leaves {ewa, piotr}. If jan were the only name, the
						// next check throws.
						userNames.remove(userName);

						if (userNames.isEmpty()) {
							throw new IllegalArgumentException("After filtering assignments for '"
									+ dp.getProcessDefId() + " -> " + dpart.getId() + " -> " + act.getActivityDefId()
									+ "' are empty. Probably you set assignments for deactivating user"
									+ " only or group, which contains deactivating user only.");

						}

						// Hands the deactivated user's items for this process and activity
						// definition over to the remaining logins.
						assignmentService.transferToUsers(dp.getProcessDefId(), act.getActivityDefId(), userName,
								new ArrayList<String>(userNames));
					}
				}
			}
		}

	}

	private void removeRights(String userName) {
		// Removes the user's "System" right and then the document protections registered for the
		// login. The service is fetched from the Spring context at call time rather than injected.
		Authorization.deleteRight("System", userName, false);

		DocumentProtectionService dps = SpringContext
				.getBean(DocumentProtectionService.class);
		dps.deleteByResource(userName, false);
	}

	private void removeSharedCalendars(String userName) {
		Query q = qu.createQuery("delete from CalendarShareTable where shareUserId=:userName ");
		q.setParameter("userName", userName);
		q.executeUpdate();
	}

	private void removeSharedReports(String userName) {
		Query q = qu.createQuery("delete from ReportsProtectionTable where shareUserId=:userName ");
		q.setParameter("userName", userName);
		q.executeUpdate();
	}

	private void removeSharedViews(String userName) {
		Query q = qu.createQuery("delete from UserSearchViewProtectionTable where shareUserId=:userName ");
		q.setParameter("userName", userName);
		q.executeUpdate();
	}

	private void removeSubstitutionsForSubstituted(User user) {
		// Substitutions are matched on the user's objectId, not the login, so the User passed in
		// must be a persisted entity.
		Query q = qu.createQuery("delete from Substitution where substituted=:userId ");
		q.setLong("userId", user.getObjectId());
		q.executeUpdate();
	}

	private void removeSubstitutionsForSubstitute(User user) {
		Query q = qu.createQuery("delete from Substitution where substitute=:userId ");
		q.setLong("userId", user.getObjectId());
		q.executeUpdate();
	}

	private void removePositions(String userName) {
		structureService.detachAllPositions(userName);
	}

	private void deleteUserViews(String userName) {
		// The HQL property user_id is compared with the login string.
		Query q = qu.getSession().createQuery("delete from DocumentViewsTable where user_id=:userName");
		q.setParameter("userName", userName);
		q.executeUpdate();
	}

	@Override
	@Transactional
	public void deleteUser(String userName) {
		log.debug("Usuwanie użytkownika o id: " + userName);

		try {
			User user = getUser(userName);
			// The Assert failures raise IllegalArgumentException, which the catch below wraps in a
			// ServiceException like every other failure.
			Assert.notNull(user, "User '" + userName + "' doesn't exist.");
			Assert.isTrue(!user.isActive(), "User has to be deactivated first.");

			// Redirections and substitutions naming this user are removed before the entity itself
			// is deleted.
			deleteUserRedirections(userName);
			removeSubstitutionsForSubstitute(user);

			dao.delete(user);
		} catch (Exception e) {
			log.error(e, e);
			throw new ServiceException("Nie udało się usunąć użytkownika", e);
		}

	}

	private void deleteUserRedirections(String userName) {
		List<ActivityRedirection> list = ars.getRedirections(userName);
		for (ActivityRedirection ar : list) {
			ars.deleteActivityRedirection(ar);
		}
	}

	@Override
	@Transactional(readOnly = true)
	public User getUser(String userName, String... joins) {
		return userFinder.findByUserName(userName, joins);
	}

	@Override
	@Transactional
	public void updateUser(User user) {
		dao.update(user);
	}

	@SharkTransactional
	public void removeUserFromGroups(String userId, List<String> groups) {
		// A null or empty list is only logged. A blank name throws partway through, after earlier
		// groups in the list have already been processed.
		if (groups == null || groups.isEmpty()) {
			log.warn("Nie podano grup");
			return;
		}

		UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();

		for (String groupName : groups) {
			if (StringUtils.isBlank(groupName))
				throw new IllegalArgumentException("Podana nazwa grupy jest pusta");
			// A user transaction is obtained from the Shark manager for each group before the
			// removal call.
			UserTransaction tx = sharkTxMgr.getUserTransaction();
			try {
				uga.removeUserFromGroup(tx, groupName, userId);
			} catch (BaseException e) {
				throw new ServiceException("Nie udało się usunąć użytkownika z grupy", e);
			}
		}
	}

	@SharkTransactional
	public void removeUserFromGroup(String userName, String groupName) throws UserNotFoundException {
		removeUserFromGroups(userName, Arrays.asList(groupName));
	}

	@SharkTransactional
	public void addUserToGroup(String userName, String groupName) throws UserNotFoundException, GroupNotFoundException {
		addUserToGroups(userName, Arrays.asList(groupName));
	}

	@SharkTransactional
	public void addUserToGroups(String userName, List<String> groups) throws GroupNotFoundException {
		if (groups == null || groups.isEmpty()) {
			log.warn("Nie podano grup");
			return;
		}

		// Duplicate names are collapsed, so each group is checked and joined at most once.
		Set<String> uniqueNames = new HashSet<String>(groups);
		UserTransaction tx = sharkTxMgr.getUserTransaction();
		log.debug("tx2:" + tx);

		UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
		for (String userGroup : uniqueNames) {
			if (StringUtils.isBlank(userGroup))
				throw new IllegalArgumentException("Podana nazwa grupy jest pusta");
			boolean groupExist;
			try {
				groupExist = uga.doesGroupExist(tx, userGroup);
			} catch (BaseException e) {
				throw new ServiceException("Nie udało się sprawdzić czy grupa istnieje", e);
			}

			// Each group is checked for existence before membership, so an unknown group throws
			// GroupNotFoundException even if groups earlier in the loop were already joined.
			if (!groupExist)
				throw new GroupNotFoundException("Grupa o nazwie: " + userGroup + " nie istnieje");

			boolean userBelongToGroup;
			try {
				userBelongToGroup = uga.doesUserBelongToGroup(tx, userGroup, userName);
			} catch (BaseException e) {
				throw new ServiceException("Nie udało się sprawdzić czy użytkownik należy do grupy", e);
			}

			// A group the user already belongs to is logged and skipped rather than treated as an
			// error.
			if (!userBelongToGroup) {
				log.debug("Dodaje uzytkownika: " + userName + " do grupy: " + userGroup);
				try {
					uga.addUserToGroup(tx, userGroup, userName);
				} catch (BaseException e) {
					throw new ServiceException("Dodanie użytkownika do grupy nie powiodło się", e);
				}
			} else
				log.warn("Nie dodaje uzytkownika: " + userName + " do grupy: " + userGroup + ", ponieważ już do niej należy");
		}
	}

	@Override
	@Transactional
	public void activateUser(String userName) {
		// Activation counts against the license limit just as creation does.
		if(userLimitExceeded()) {
			throw new ServiceException(new TooManyUsersException());
		}
		// The user's redirections are dropped before the account is reactivated.
		ars.deleteRedirectionsForUser(userName);
		User u = getUser(userName, false);
		u.setActive(true);
		dao.update(u);
	}

	@Override
	@Transactional
	public boolean isActive(String userName) throws UserNotFoundException {
		User u = getUser(userName, false);
		if (u == null) {
			throw new UserNotFoundException("Nie znaleziono użytkownika o loginie: " + userName);
		}

		// A null active flag counts as active. Example: null returns true, false returns false,
		// and true returns true.
		if (u.isActive() != null && !u.isActive()) {
			return false;
		}
		return true;
	}

	@Transactional
	public User getUser(Long id, String... joins) {
		return dao.get(id, joins);
	}

	@Transactional
	public UserGroup getGroup(Long id, String... joins) {
		return groupDao.get(id, joins);
	}

	@Transactional
	public UserGroup getGroup(String name, String... joins) {
		return groupDao.findOneByProperty("name", name, joins);
	}

	@SharkTransactional
	public void createGroup(UserGroup group) throws GroupAlreadyExistException {
		final UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
		boolean groupExist;
		try {
			// GroupAlreadyExistException is not a BaseException, so it passes through the catch.
			// Only Shark errors are wrapped.
			groupExist = uga.doesGroupExist(sharkTxMgr.getUserTransaction(), group.getName());
			if (groupExist)
				throw new GroupAlreadyExistException("Grupa o nazwie: " + group.getName() + " już istnieje");
			uga.createGroup(sharkTxMgr.getUserTransaction(), group.getName(), group.getDescription());
		} catch (BaseException e) {
			throw new ServiceException("Utworzenie grupy nie powiodło się.", e);
		}
	}

	@SharkTransactional
	public void deleteGroup(String groupName) throws GroupNotFoundException {
		UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
		UserTransaction x = sharkTxMgr.getUserTransaction();
		try {
			uga.removeGroup(x, groupName);
		} catch (BaseException e) {
			throw new ServiceException("Usunięcie grupy nie powiodło się.", e);
		}
	}

	@SharkTransactional
	public void updateGroup(UserGroup userGroup) throws GroupNotFoundException {
		UserGroupAdministration uga = Shark.getInstance().getAdminInterface().getUserGroupAdministration();
		try {
			uga.updateGroup(sharkTxMgr.getUserTransaction(), userGroup.getName(), userGroup.getDescription());
		} catch (BaseException e) {
			throw new ServiceException("Zmiana opisu grupy nie powiodła się.", e);
		}
	}

	@Transactional
	public User getUser(String userName, boolean onlyActive, String... joins) {
		return userFinder.findByUserName(userName, onlyActive, joins);
	}

	@Transactional
	public User getUser(Long id, boolean onlyActive, String... joins) {
		// The criteria match the id, optionally require active true, and switch each named
		// association to join fetching.
		DetachedCriteria dc = DetachedCriteria.forClass(User.class);
		dc.add(Restrictions.idEq(id));
		if (onlyActive) {
			dc.add(Restrictions.eq("active", true));
		}
		for (String join : joins) {
			dc.setFetchMode(join, FetchMode.JOIN);
		}
		List<User> users = userFinder.findByCriteria(dc);
		// Returns the first match, or null when none is found.
		if (users.isEmpty()) {
			return null;
		}
		return users.get(0);
	}

	@Transactional
	public void changeUserPassword(String userName, String password) throws UserNotFoundException {
		try {
			User user = getUser(userName, false);

			if (user == null) {
				throw new UserNotFoundException("Brak użytkownika '" + userName + "' w systemie.");
			}
			// Only the digest from Shark's MiscUtilities is stored, and it is written to the
			// Hibernate User record.
			user.setPassword(MiscUtilities.passwordDigest(password));
			dao.update(user);
		} catch (RootException e) {
			log.error(e.getMessage(), e);
			// The error is logged with its stack trace first, because the ServiceException thrown
			// here carries only the message.
			throw new ServiceException("Zmiana hasła użytkwonikowi zakończona niepowodzeniem");
		}
	}
}
