package com.valdador.pwfl.administration.user;

import com.valdador.pwfl.administration.user.search.UserSorter;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.hibernate.HibernateFilter;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

public interface UserFinder {

	/** Użytkownik (aktywny lub nie) o podanym loginie albo null. */
	User findByUserName(String userName, String... joins);

	/** @param onlyActive true - tylko aktywny użytkownik */
	User findByUserName(String userName, boolean onlyActive, String... joins);

	List<User> findByCriteria(DetachedCriteria dc);

	List<User> findByCriteria(DetachedCriteria dc, Integer start, Integer limit, boolean distinct);

	List<User> getAll(String... joins);

	/** Loginy aktywnych użytkowników należących do którejkolwiek z grup. */
	List<String> findUserNamesByGroups(List<String> groupNames);

	List<User> findByGroup(String groupName);

	/** Aktywni użytkownicy na stanowiskach jednostki o podanym symbolu. */
	List<User> findByOU(String ouSymbol);

	List<User> findByOUs(List<String> ouSymbols);

	/** Aktywni użytkownicy na stanowiskach z daną rolą. */
	List<User> findByRoleId(Long roleId);

	CountedResult<User> findByFilters(List<HibernateFilter> filters, UserSorter sorter, Integer start, Integer limit);
}
