package com.valdador.pwfl.administration.structure;

import com.talrarex.util.SharkFunctions;
import com.talrarex.util.XpdlPackageManager;
import com.valdador.pwfl.util.QueryExecutor;
import com.valdador.pwfl.util.exception.ServiceException;

import java.util.Arrays;
import java.util.List;

import org.enhydra.shark.Shark;
import org.enhydra.shark.api.client.wfbase.BaseException;
import org.enhydra.shark.api.client.wfservice.PackageAdministration;
import org.enhydra.shark.api.client.wfservice.ParticipantMap;
import org.enhydra.shark.api.client.wfservice.ParticipantMappingAdministration;
import org.enhydra.shark.xpdl.elements.Participant;
import org.enhydra.shark.xpdl.elements.ParticipantType;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.hibernate.Query;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each public method runs in one Spring transaction, so a failure rolls back all of its writes.
 */
@Service("roleService")
@Transactional
public class RoleServiceImpl implements RoleService {

	private static final Logger log = LoggerFactory
			.getLogger(RoleServiceImpl.class);

	@Autowired
	private PositionDao positionDao;

	@Autowired
	private RoleDao roleDao;

	@Autowired
	private QueryExecutor executor;

	@Autowired
	private PositionFinder positionFinder;

	// ************** Metody dodające/odłączające role powiązane z
	// pozycją. ***********************

	/**
	 * Tworzy powiązanie pozycji z rolą
	 */
	public void addRole(Long positionId, Long roleId) {
		Position position = positionDao.get(positionId);
		Role role = getRole(roleId);
		// The Role is attached on the Position side, which owns the join table, so update writes
		// the link.
		position.addRole(role);
		positionDao.update(position);
	}

	/**
	 * Tworzy powiązanie pozycji z wieloma rolami
	 */
	public void addRoles(Long positionId, List<Long> roleIds) {
		Position position = positionDao.get(positionId);
		for (Long roleId : roleIds) {
			position.addRole(getRole(roleId));
		}
		positionDao.update(position);
	}

	/**
	 * Sprawdza czy użytkownik ma przypisaną daną rolę
	 */
	@SuppressWarnings("unchecked")
	public boolean doesUserHasRole(String userName, Long roleId) {
		// Joins the role to its positions and their users. Returns true when at least one position
		// of userName holds the role.
		DetachedCriteria dc = DetachedCriteria.forClass(Role.class);
		dc = dc.createAlias("positions", "positions");
		dc = dc.createAlias("positions.user", "user");
		dc.add(Restrictions.idEq(roleId));
		dc.add(Restrictions.eq("user.userName", userName));
		List<Role> list = executor.findByCriteria(dc);
		if (list.isEmpty())
			return false;
		else
			return true;
	}

	/**
	 * Usuwa powiązanie pomiędzy pozycją a rolą
	 */
	public void detachRole(Long positionId, Long roleId) {
		Position position = positionDao.get(positionId);
		Role role = getRole(roleId);
		// Removal matches by Role.equals, that is, by database id.
		position.getRoles().remove(role);
		positionDao.update(position);
	}

	/**
	 * Usuwa rolę ze wszystkich pozycji danego użytkownika.
	 */
	public void detachRole(String userName, Long roleId) {
		Role role = getRole(roleId);
		List<Position> positions = positionFinder.findByUserName(userName,
				new String[] { "roles" });
		// Every position of the user is updated, whether or not it held the role.
		for (Position position : positions) {
			if (position.getRoles().contains(role)) {
				position.getRoles().remove(role);
			}
			positionDao.update(position);
		}
	}

	/**
	 * Usuwa połączenia danej pozycji ze wszystkimi rolami z bazy.
	 */
	public void detachAllRoles(Long positionId) {
		Position position = positionDao.get(positionId);
		// Clears all join rows for the position. Position.addRole recreates the set when a role is
		// added later.
		position.setRoles(null);
		positionDao.update(position);
	}

	// ************** Metody związane z pobieraniem przypisań ról.
	// ***********************

	/**
	 * Pobiera rolę, powiązaną danym pakietem, definicją procesu i zdefiniowaną
	 * w designerze, identyfikatorem roli.
	 */
	public Role getRole(String packageId, String processDefId, String roleId) {
		Role role = roleDao.getRole(packageId, processDefId, roleId);
		return role;
	}

	public Role getRole(Long roleId) {
		return roleDao.get(roleId);
	}

	// ************** Metody wykorzystywane przy synchronizacji
	// zawartości bazy ze stanem paczki XPDL
	// ***********************

	/**
	 * Tworzy i zapisuje w bazie danych wszystkie referencję przypisań ról do
	 * danego pakietu XPDL. Nie tworzy przypisania ról systemowych (SYSTEM)
	 * ani tych, które są już zdefiniowane w bazie.
	 */
	public void syncRolesWithPackage(String packageId) {
		// Creates rows only for non-SYSTEM participants that are not yet stored, so running it
		// again adds no duplicates.
		ParticipantMappingAdministration pma = Shark.getInstance()
				.getAdminInterface().getParticipantMappingAdministration();
		ParticipantMap[] participants = getParticipants(packageId, pma);

		for (ParticipantMap participant : participants) {
			String roleId = participant.getParticipantId();
			String processDefId = participant.getProcessDefinitionId();

			// The SYSTEM check runs first, so system participants never reach the database lookup.
			if (isNotSystemRole(packageId, processDefId, roleId)
					&& roleNotExist(packageId, processDefId, roleId)) {
				Role role = new Role(packageId, processDefId, roleId);
				log.debug("Tworzę role: " + role);
				roleDao.save(role);
			}
		}
	}

	/**
	 * Sprawdza czy dany obiekt Rola nie jest typu SYSTEM, czyli czy
	 * nie jest roli 'systemowej'.
	 * 
	 * Rola może być powiązana z całym pakietem lub poszczególnym procesem
	 * (zdefiniowanym w designerze). W zależności od tego innej metody należy
	 * użyć do pobrania obiektu Participant.
	 * 
	 * @param roleId
	 *            - identyfikator roli
	 * @param processDefId
	 *            - identyfikator procesu
	 * @return true - rola nie jest systemowa. false - w przeciwnym wypadku.
	 */
	private boolean isNotSystemRole(String packageId, String processDefId,
			String roleId) {

		Participant part = null;
		// A null processDefId means the participant is defined on the package, so it is read from
		// the package instead of a process.
		if (processDefId != null) {
			WorkflowProcess wp = SharkFunctions
					.getWorkflowProcessByDefId(processDefId);
			part = wp.getParticipant(roleId);
		} else {
			org.enhydra.shark.xpdl.elements.Package pack = XpdlPackageManager
					.getInstance().getPackage(packageId);
			part = pack.getParticipant(roleId);
		}

		ParticipantType pt = part.getParticipantType();
		log.debug(
				"PackageId: [{}] ProcessDefId: [{}] RoleId: [{}] RoleType: [{}]",
				new Object[] { packageId, processDefId, roleId, pt.getType() });

		// The type is compared ignoring case.
		if (pt.getType().equalsIgnoreCase("SYSTEM")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Sprawdza czy role o podanym identyfikatorze istnieje dla danego procesu
	 * lub paczki.
	 * 
	 * @param roleId
	 *            - identyfikator roli (z designera)
	 * @param processDefId
	 *            - identyfikator procesu
	 * @return true - w bazie nie ma jeszcze takich ról. false jeśli jest.
	 */
	private boolean roleNotExist(String packageId, String processDefId,
			String roleId) {

		Role role = getRole(packageId, processDefId, roleId);

		if (role == null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Pobiera role z danej paczki.
	 * 
	 * @param packageId
	 *            - identyfikator paczki
	 * @param pma
	 *            - obiekt klasy ParticipantMappingAdministration
	 */
	private ParticipantMap[] getParticipants(String packageId,
			ParticipantMappingAdministration pma) {
		try {
			// BaseException is checked, so it is rethrown as the unchecked ServiceException.
			return pma.getAllParticipants(packageId);
		} catch (BaseException e) {
			throw new ServiceException(e);
		}
	}

	/**
	 * Usuwa powiązania ról z całym jednym pakietem od razu, bez zbędnego
	 * iterowania. Metoda bezpieczna, gdyż sprawdza wcześniej czy pakiet został
	 * całkowicie wyładowany.
	 * 
	 * @param packageId
	 */
	public void deleteRolesFromPackage(String packageId) {
		PackageAdministration pa = Shark.getInstance().getAdminInterface()
				.getPackageAdministration();

		try {
			// Roles are deleted only once the package is no longer opened. Otherwise nothing is
			// deleted.
			if (pa.isPackageOpened(packageId)) {
				throw new ServiceException("Nie można usunąć ról pakietu, "
						+ "ponieważ pakiet: " + packageId
						+ " nie został wyładowany");
			} else {
				log.debug("Pakiet został całkowicie wyładowany");
				// Substitutions select this package's roles by id through a subquery, so they must
				// be deleted while those roles still exist.
				deleteSubstitutions(packageId);
				executeDeleteRolesFromPackage(packageId);
			}
		} catch (Exception e) {
			// Every exception, including the ServiceException thrown above, is wrapped again in a
			// new ServiceException.
			throw new ServiceException(e);
		}
	}

	/**
	 * Usuwa wszystkie zastępstwa ról danego pakietu.
	 * 
	 * @param packageId
	 *            - identyfikator pakietu
	 */
	private void deleteSubstitutions(String packageId) {
		Query query = executor
				.createQuery("delete Substitution s where s.role in "
						+ "(select r.id from Role r where r.packageId=:packageId)");
		query.setParameter("packageId", packageId);
		query.executeUpdate();
	}

	/**
	 * Wykonuje zapytanie 'delete' usuwające role danego pakietu.
	 * 
	 * @param packageId
	 *            - identyfikator pakietu
	 */
	private void executeDeleteRolesFromPackage(String packageId) {
		// Bulk HQL delete: it bypasses entity cascades and leaves already loaded Position objects
		// in the session unchanged.
		Query query = executor.createQuery("delete Role r "
				+ "where r.packageId=:packageId");
		query.setParameter("packageId", packageId);
		query.executeUpdate();
	}

	/**
	 * Synchronizuje role w bazie danych z definicją wszystkich otwartych
	 * paczek XPDL.
	 */
	public void syncAllRoles() {
		PackageAdministration pa = Shark.getInstance().getAdminInterface()
				.getPackageAdministration();
		try {
			// Only opened packages are synced.
			String[] packages = pa.getOpenedPackageIds();
			log.debug("Wszystkie pakiety: " + Arrays.toString(packages));

			for (String packageId : packages) {
				syncRolesWithPackage(packageId);
			}
		} catch (BaseException e) {
			throw new ServiceException(e);
		}
	}
}
