package com.valdador.pwfl.transaction;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.UserTransaction;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * Menedżer transakcji łączący transakcję Hibernate (bean "transactionManager") z transakcją silnika Shark.
 */
public interface SharkTransactionManager extends PlatformTransactionManager {

	/**
	 * Transakcja Shark związana z bieżącym wątkiem.
	 */
	SharkTransaction getSharkTransaction();

	/**
	 * Transakcja do operacji na użytkownikach i grupach Shark, zatwierdzana razem z bieżącą transakcją.
	 */
	UserTransaction getUserTransaction();
}
