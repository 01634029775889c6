/*
 * Static checks that gate user activation, package upload and license upload. Each check first
 * asks the LicenseAccessor singleton whether a valid license is loaded. It then compares the
 * limits that license exposes with counts from the database, which count reads by native SQL in
 * its own read-only transaction. Blank or "-1" limits mean unlimited.
 */
package com.valdador.pwfl.license;

import com.valdador.pwfl.license.exceptions.LicenseException;
import com.valdador.pwfl.license.exceptions.LicenseInvalidException;
import com.valdador.pwfl.license.exceptions.TooManyProcessesException;
import com.valdador.pwfl.license.exceptions.WrongProcessesException;
import com.valdador.pwfl.util.SpringContext;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.xpdl.elements.Package;
import org.enhydra.shark.xpdl.elements.WorkflowProcess;
import org.enhydra.shark.xpdl.elements.WorkflowProcesses;
import org.hibernate.SessionFactory;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.transaction.TransactionStatus;

/**
 * Sprawdzenia ograniczeń licencji.
 */
public class LicenseVerificator {

	/**
	 * Klucze publiczne (X.509) wydawcy licencji. Klucz wydawcy nie jest częścią tego wydania,
	 * więc żaden plik licencji nie zostanie przyjęty, a system pozostaje zablokowany.
	 */
	private static final List<byte[]> TRUSTED_KEYS = Arrays.asList();

	/**
	 * Compares byte by byte with each trusted key; null is rejected before the loop.
	 */
	public static boolean isTrustedKey(byte[] publicKey) {
		if (publicKey == null) {
			return false;
		}
		for (byte[] key : TRUSTED_KEYS) {
			if (Arrays.equals(key, publicKey)) {
				return true;
			}
		}
		return false;
	}

	/** true - parametr licencji nie ogranicza (brak wartości lub "-1"). */
	public static boolean isParameterSkip(String value) {
		return StringUtils.isBlank(value) || LicenseData.SKIP.equals(value.trim());
	}

	/** Czy licencja pozwala aktywować kolejnego użytkownika. */
	public static boolean isNextUserAllowed() {
		LicenseAccessor accessor = LicenseAccessor.getInstance();
		if (accessor.isAllBlocked()) {
			return false;
		}
		String maxUsers = accessor.getMaxUsers();
		if (isParameterSkip(maxUsers)) {
			return true;
		}
		// Allowed only while active users are strictly fewer than the limit: with a limit of 10, 9
		// active users pass and 10 do not. A non-numeric limit makes parseLong throw
		// NumberFormatException.
		return count("select count(*) from usertable where active = true") < Long.parseLong(maxUsers);
	}

	/**
	 * Sprawdza, czy pakiet może zostać wgrany (nowy lub aktualizacja).
	 */
	public static void canPackageBeLoad(Package pack) throws LicenseException {
		LicenseAccessor accessor = LicenseAccessor.getInstance();
		if (accessor.isAllBlocked()) {
			throw new LicenseException("Brak ważnej licencji - nie można wgrać pakietu " + pack.getId());
		}
		WorkflowProcesses wps = pack.getWorkflowProcesses();
		List<String> allowed = accessor.getAllowedProcesses();
		// A "-1" entry anywhere in the allowed list lifts the restriction. Otherwise every process
		// of the package must be listed, and the first one missing stops the load.
		if (allowed != null && !allowed.contains(LicenseData.SKIP)) {
			for (int i = 0; i < wps.size(); i++) {
				String id = ((WorkflowProcess) wps.get(i)).getId();
				if (!allowed.contains(id)) {
					throw new WrongProcessesException("Licencja nie obejmuje procesu " + id);
				}
			}
		}
		String maxProcesses = accessor.getMaxProcesses();
		if (!isParameterSkip(maxProcesses)) {
			// Counts distinct process definitions in all other packages, leaving this package's
			// stored ones out, so an update does not count its old processes twice. Single quotes
			// in the id are doubled inside the SQL literal.
			long others = count("select count(distinct processdefinitionid) from processdefinitions where packageid <> '"
					+ pack.getId().replace("'", "''") + "'");
			// E.g. with a limit of 5 and 3 processes in other packages, 3 in this package give 6 >
			// 5 and the load is refused, while 2 give exactly 5 and pass.
			if (others + wps.size() > Long.parseLong(maxProcesses)) {
				throw new TooManyProcessesException();
			}
		}
	}

	/**
	 * Sprawdza odczytany plik licencji (dane z {@link TempLicenseFile}) przed zapisem do bazy.
	 */
	public static void canLicenseBeLoad(List<String> parameters) throws LicenseInvalidException {
		if (parameters == null || parameters.size() != LicenseData.getNumberOfParams()) {
			throw new LicenseInvalidException("Nieprawidłowa liczba parametrów licencji");
		}
		// The key checked is the one TempLicenseFile holds from the last file read, so the
		// parameters should come from that same read.
		if (!isTrustedKey(TempLicenseFile.getInstance().getPublicKey())) {
			throw new LicenseInvalidException();
		}
		if (new LicenseData(parameters).isExpired()) {
			throw new LicenseInvalidException("Licencja wygasła");
		}
	}

	private static long count(final String sql) {
		// Each call opens its own read-only transaction through the HibernateTransactionManager
		// bean, so getCurrentSession below has a session bound.
		TransactionTemplate tt = new TransactionTemplate(SpringContext.getBean(HibernateTransactionManager.class));
		tt.setReadOnly(true);
		return tt.execute(new TransactionCallback<Long>() {
			public Long doInTransaction(TransactionStatus status) {
				Number n = (Number) SpringContext.getBean(SessionFactory.class).getCurrentSession().createSQLQuery(sql).uniqueResult();
				return n.longValue();
			}
		});
	}
}
