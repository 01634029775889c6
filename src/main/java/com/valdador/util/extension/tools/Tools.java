/*
 * Static helpers shared by workflow forms: date conversion through a shared yyyy-MM-dd
 * SimpleDateFormat (MPM_DATE_FORMAT, always used under a lock on itself), reshaping, filtering,
 * sorting and paging of rows held as lists of string maps, comment creation, superior and
 * subordinate lookups, and data-chooser queries. The data-chooser methods read SQL text by name
 * from pm_querydatachooser, run a "(COUNT)" variant first and the data query only when that count
 * is not "0", then turn each row into strings keyed by the mapping names, with the total stored on
 * the first row. The IFS variants bind typed ParamValue objects and run through a
 * HibernateQueryExecutor on a session factory built from an OracleConfig named "IFSResource".
 * Validation helpers read table columns stored as semicolon-separated strings, one entry per row,
 * and report empty or zero cells to ValidationErrors.
 */
package com.valdador.util.extension.tools;

import com.talrarex.CUF.util.extension.DynamicTableFunctions;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;
import com.talrarex.util.virtualtables.Record;
import com.talrarex.util.virtualtables.VColumn;
import com.talrarex.util.virtualtables.VTable;
import com.valdador.cuf.database.config.DatabaseConfig;
import com.valdador.cuf.database.config.OracleConfig;
import com.valdador.cuf.hibernate.HibernateQueryExecutor;
import com.valdador.cuf.hibernate.SessionFactoryBuilder;
import com.valdador.cuf.hibernate.SessionFactoryHolder;
import com.valdador.cuf.math.MathFunctions;
import com.valdador.cuf.sql.query.ParamValue;
import com.valdador.cuf.sql.query.SelectQuery;
import com.valdador.cuf.sql.query.type.SqlTypes;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.form.util.object.CustomActivityForm;
import com.valdador.pwfl.form.util.object.CustomParameter;
import com.valdador.pwfl.form.util.object.ValidationErrors;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.search.sql.SimpleSQLFilter;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.Collator;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.hibernate.jdbc.ReturningWork;

/**
 *	Zbiór niestandardowych metod pomocniczych używanych wielokrotnie w ramach projektu.
 *
 */

public class Tools {

	
	private static Logger log = Logger.getLogger(Tools.class);
	
	// stałe wspólne dla wielu plików
	public static final SimpleDateFormat MPM_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The pattern ".0000" gives four fraction digits and no minimum integer digit, so 0.5 formats
	 * as ".5000"; getQueryDCResults changes digits only on a clone, so this shared instance keeps
	 * four digits for other callers.
	 */
	public static DecimalFormat MPM_DECIMAL_FORMAT = new DecimalFormat(".0000");
	// lista nazw pól w zmiennej table setowej zawierajacych liczby w celu sprawdzenia, czy wartość w kolumnie nie jest zerowa
	public static final List<String> NUMERIC_COLUMNS = new ArrayList<String>();
	
	static {
	// Filled once at class load; validateVariableSet treats a cell in any of these columns as
	// missing when it parses to zero, not only when it is blank.
	NUMERIC_COLUMNS.add("wartosc_netto_tab_dek");
	NUMERIC_COLUMNS.add("procent");
	}
	
	// zapytanie pobierające kurs waluty na podstawie bazy wewnętrznej
	private static String sExchangeQuery =  "select rate,date,code from pm_cuf_currencyexchangerate where code ilike :code and date < to_date(:exchangeDate,'YYYY-MM-DD') order by date desc limit 1";

	public static Date convertDateFromStringToDate(String sDate) throws ParseException
	{
		// SimpleDateFormat keeps parse state in the instance and is not thread-safe, so every use
		// of the shared MPM_DATE_FORMAT in this class locks on the instance itself; any new use
		// must take the same lock.
		synchronized (Tools.MPM_DATE_FORMAT) {
			return Tools.MPM_DATE_FORMAT.parse(sDate);
		}
	}
	
	public static String convertDateFromDateToString(Date dDate) throws ParseException
	{
		synchronized (Tools.MPM_DATE_FORMAT) {
			return Tools.MPM_DATE_FORMAT.format(dDate);
		}
	}
	
	/**
	 * Convert table from context to the list of maps
	 * @param contextMap a context map
	 * @param ids table ids
	 * @return a list of rows[] where each row is a map(key = column id, value = cell value)
	 */
	public static List<Map<String, String>> convertFromMapToListOfMaps(Map<String, Object> contextMap, String... ids){
		List<Map<String, String>> result = DynamicTableFunctions.convertFromMapToListOfMaps(contextMap, ids);
		
		return result;
		
	}
	
	/**
	 * Convert the list of maps to a simple map
	 * @param listOfMap a list of rows[] where each row is a map(key = column id, value = cell value)
	 * @param ids table ids
	 * @return a map(key = column id, value = cell value)
	 */
	public static Map<String, String> convertFromListOfMapsToMap(List<Map<String, String>> listOfMap, String... ids){
		// parseToMapStringValues calls toString on every value, so a null cell coming back from
		// the conversion ends in a NullPointerException rather than a null string.
		Map<String, Object> resultObject = DynamicTableFunctions.convertFromListOfMapsToMap(listOfMap, ids);		
		Map<String, String> result = parseToMapStringValues(resultObject);
		return result;
	}
	
	/**
	 * Copies each entry into a new HashMap only to widen the value type; the string values are the
	 * same references as in the input.
	 */
	public static Map<String, Object> parseToMapObjectValues(Map<String, String> toParse){
		
		Map<String, Object> result = new HashMap<String, Object>();
		
		for (String id : toParse.keySet()) {
			result.put(id, toParse.get(id));
		}
		
		return result;
	}
	
	public static Map<String, String> parseToMapStringValues(Map<String, Object> toParse){
		
		Map<String, String> result = new HashMap<String, String>();
		
		for (String id : toParse.keySet()) {
			// A null value throws NullPointerException here; keys are copied unchanged.
			result.put(id, toParse.get(id).toString());
		}
		
		return result;
	}
	
	/**
	 * Builds a Comment stamped with the current time in milliseconds and user id "admin" and hands
	 * it to the CommentService; addComment does the same with its arguments ordered process,
	 * activity, text.
	 */
	public static void addCommentAsAdmin(String sComment, String sActivityId, String sProcessId)
	{
		CommentService commentService = ServiceFactory
				.getCommentService();
		Date currentDate = new Date();
		Comment comment = new Comment();
		comment.setActivityId(sActivityId);
		comment.setComment(sComment);
		comment.setProcessId(sProcessId);
		comment.setTimestamp(currentDate.getTime());
		comment.setUserId("admin");
		commentService.createComment(comment);
	}
	
	/**
	 * Metoda filtrująca w celu pozostawienia rekordów zawierających w danej kolumnie podaną wartość
	 * @param records - List<Map<String,String>>, 
	 * @param sDCKEYId - nazwa klucza, na podstawie którego filtrujemy (w pliku DC MUSI być on zmapowany)
	 * @param sDCKEYValue - wartość, którą nam ma zawierać wynikowy zbiór
	 */
	public static List<Map<String, String>> filterByDCKEY(List<Map<String, String>> records,String sDCKEYId,String sDCKEYValue)
	 {
		 // Matching is a case-insensitive substring test, e.g. value "abc" keeps a record holding
		 // "xABCy"; an empty value keeps every record because indexOf("") is 0, and a record
		 // without the key throws NullPointerException at the next toLowerCase.
		 String sLowerDCKEYValue= sDCKEYValue.toLowerCase();
		 List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		 for (Map<String, String> record:records)
		 {
			 String sValueOnList=record.get(sDCKEYId).toLowerCase();
			 if (sValueOnList.indexOf(sLowerDCKEYValue)>-1)
				 result.add(record);
		 }
		 
		 return result;
	 }
	
	
	 /**
	  * Sorts the non-null key values with a Polish collator, then for each sorted value moves the
	  * first remaining row whose value equals it into the output; because matched rows leave the
	  * working list, duplicate values each take a different row, and rows lacking the key are
	  * appended last in their original order.
	  */
	 public static List<Map<String, String>> sortMapping(List<Map<String, String>> result,String dcKeyColumn)
	 {
		List<String> sortValue = new ArrayList<String>();
		for (Map<String, String> map : result) {
			if (map.get(dcKeyColumn) != null) {
				sortValue.add(map.get(dcKeyColumn));
			}
		}

		// The pl_PL collator orders by Polish alphabet rules instead of char codes, so "ł" sorts
		// right after "l" instead of after "z".
		Collections.sort(sortValue, Collator.getInstance(new Locale(
				"pl", "PL")));
		List<Map<String, String>> sortResult = new ArrayList<Map<String, String>>();
		// Works on a copy so the caller's list is not shortened by the removals below.
		List<Map<String, String>> remaining = new ArrayList<Map<String, String>>(result);
		for (String name : sortValue) {
			for (Map<String, String> data : remaining) {
				String userNameInMap = data.get(dcKeyColumn);
				if (userNameInMap != null) {
					if (userNameInMap.equals(name)) {
						sortResult.add(data);
						// Removing from the list being iterated is only workable because the loop
						// breaks at once; continuing the iteration after the removal would throw
						// ConcurrentModificationException.
						remaining.remove(data);
						break;
					}
				}
			}

		}
		sortResult.addAll(remaining);
		return sortResult;
	}

	/**
	 * Returns the page [start, min(start + limit, size)) as a subList view backed by the input,
	 * e.g. size 25, start 20, limit 10 clips stop from 30 to 25 and gives rows 20..24; when start
	 * is not below size the whole list comes back unchanged, and size must not exceed
	 * result.size() or subList throws.
	 */
	public static List<Map<String, String>> correctData(
			List<Map<String, String>> result, int start, int limit, int size) {
		int stop = limit + start;
		if (result != null) {
			if (start < size) {
				if (stop > size) {
					stop = size;
				}
				result = result.subList(start, stop);

			}
		}
		return result;
	}

	/**
	 * Pobranie nazw uzytkownikow ktorzy sa podleglymi do danego uzytkownika
	 * 
	 * @param superiorName
	 */
	public static Collection<String> getUserNamesBySuperiorName(String superiorName) {
		// A HashSet keeps each login once even when a user sits under several of the superior's
		// positions; the order of the returned names is not kept.
		List<User> usersList = getUsersBySuperiorName(superiorName);
		Set<String> userNames = new HashSet<String>();
		for (User user : usersList) {
			userNames.add(user.getUserName());
		}
		return userNames;
	}

	/**
	 * Pobranie listy uzytkownikow ktorzy sa podleglymi do danego uzytkownika
	 * 
	 * @param superiorName
	 */
	public static List<User> getUsersBySuperiorName(String superiorName) {
		// Runs one criteria query per position held by the superior, selecting users that hold any
		// position whose higher position has that symbol; results from different positions are
		// concatenated without removing repeats.
		PositionFinder positionFinder = FinderFactory.getPositionFinder();
		List<Position> superiorPositions = positionFinder.findByUserName(
				superiorName, new String[] {});
		List<User> resultList = new ArrayList<User>();
		UserFinder userFinder = FinderFactory.getUserFinder();
		for (Position position : superiorPositions) {
			DetachedCriteria dc = DetachedCriteria.forClass(User.class);
			dc.createAlias("positions", "pos");
			dc.createAlias("pos.higherPosition", "higherPos");
			dc.add(Restrictions.eq("higherPos.symbol", position.getSymbol()));
			resultList.addAll(userFinder.findByCriteria(dc, 0, 1000, true));
		}
		return resultList;
	}

	/**
	 * Uses its own SimpleDateFormat, so no lock is needed; Calendar.add carries across month and
	 * year ends (adding 1 to a month's last day gives the next month's first day) and a negative
	 * dNo goes backwards. Any failure, including a malformed or null sDate, is rethrown as a plain
	 * Exception without the original cause.
	 */
	public static String addDayInWFDate(String sDate, int dNo) throws Exception {
		String sResult = "";
		try {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Date date = df.parse(sDate);
			Calendar cNowDay = Calendar.getInstance();
			cNowDay.setTime(date);
			cNowDay.add(Calendar.DAY_OF_MONTH, dNo);
			sResult = df.format(cNowDay.getTime());

			return sResult;

		} catch (Exception ex) {
			throw new Exception("Metoda addDayInWFDate cant return correct date");
		}
	}
	
	

	/**
	 * Metoda pobierajaca kurs waluty z wewnętrznego DB, jeśli waluta to pln, wstawiamy kurs 1
	 * @param dcList - lista do rozszerzenia
	 * @param sExchangeDate - data, przed którą ma obowiązywać kurs (YYYY-MM-DD)
	 */
	public List<Map<String,String>> getCurrencyExchange(List<Map<String,String>> dcList,String sExchangeDate)
	{
		Session session = null;
		try
		{
			session = HibernateUtil.getSessionFactory().openSession();
			String sWaluta="";
			for (Map<String,String> record:dcList)
			{
				sWaluta=record.get("waluta");
				if (sWaluta.equalsIgnoreCase("pln"))
				{
					record.put("kurs_waluty", "1");
				}
				else
				{
					// The query matches the currency code case-insensitively through ilike and
					// takes only rates dated strictly before sExchangeDate, so a rate stored for
					// that very day is not used; the date string must be in YYYY-MM-DD form for
					// to_date.
					Query query = session.createSQLQuery(sExchangeQuery);
					query.setString("code", sWaluta);
					query.setString("exchangeDate", sExchangeDate);
					// ALIAS_TO_ENTITY_MAP turns the row into a map keyed by column alias, which is
					// why the rate is read by the name "rate"; "limit 1" keeps uniqueResult from
					// seeing more than one row.
					query.setResultTransformer(Criteria.ALIAS_TO_ENTITY_MAP);
					Map<String, Object> queryResult = (Map<String, Object>) query.uniqueResult();
					if (queryResult!=null)
					{
						record.put("kurs_waluty", String.valueOf(queryResult.get("rate")));
					}
				}
			}
		}
		catch (Exception ex)
		{
			log.error("Nie powiodło się przypisanie kursów ");
			log.error(ex.getMessage());
			return dcList;
		}
		finally
		{
			// Runs on every exit path, including the early return from the catch block.
			if (session!=null)
				if (session.isOpen())
					session.close();
		}
		
		return dcList;
	}
	
	/**
	 * Metoda pobierajaca zapytanie wewnetrznego DB
	 * 
	 * @param queryName
	 *            - nazwa zapytania, jak nie znaleziono zapytania rzucany jest wyjątek
	 */

	@SuppressWarnings("unchecked")
	public static String getQueryFromDB(SQLFinder sqlFinder, String queryName)
			throws Exception {
		// Takes the query column of the first matching row; if no row has that name, get(0) throws
		// IndexOutOfBoundsException instead of the descriptive exception below, which is thrown
		// only for a found but blank query.
		log.debug("Pobranie zapytania: " + queryName);
		SQLBuilder getQueryBuilder = new SQLBuilder(
				"SELECT query FROM pm_querydatachooser");
		getQueryBuilder.addFilter(new SimpleSQLFilter("name", queryName));
		List<Map<String, Object>> pwQueryResults = sqlFinder.find(getQueryBuilder);
		String query = (String) pwQueryResults.get(0).get("query");
		if (StringUtils.isBlank(query)) {
			throw new Exception(
					"W bazie danych (tabela pm_querydatachooser), nie ma zapytania o nazwie: "
							+ queryName);
		}
		log.debug("Pobranie powiodło się query=" + query);
		return query;
	}

	/**
	 * Dodanie komentarza do aktywności
	 * 
	 * @param processId
	 * @param activityId
	 * @param commentText
	 */
	public static void addComment(String processId, String activityId,
			String commentText) {
		// Same result as addCommentAsAdmin: user id "admin", current time in milliseconds, and the
		// given process, activity and text.
		log.debug("Dodanie komentarze: " + commentText + " do zadania: "
				+ activityId);
		CommentService cs = ServiceFactory
				.getCommentService();
		Comment comment = new Comment();
		comment.setUserId("admin");
		comment.setTimestamp(java.util.Calendar.getInstance()
				.getTimeInMillis());
		comment.setActivityId(activityId);
		comment.setProcessId(processId);
		comment.setComment(commentText);
		cs.createComment(comment);
	}

	/**
	 * Pobranie nazwy zmiennej na podstawie id
	 * 
	 * @param packageId
	 * @param processDefId
	 * @param variableId
	 */
	public static String getVarNameById(String packageId,
			String processDefId, String variableId) {
		// The key combines package, process and data field, and I18Nxpdl turns it into the
		// variable's display name; validateVariableSet uses this to put readable column names into
		// its messages.
		String i18nKey = XpdlKey.forPackage(packageId) // In which package...
				.forProcess(processDefId) // to which process...
				.forDataField(variableId) // to which variable...
				.getKey();
		I18Nxpdl xpdl = new I18Nxpdl();
		String varName = xpdl.getString(i18nKey);
		return varName;
	}

	/**
	 * Pobranie przełożonych użytkownika
	 * 
	 * @param userId
	 */
	public static List<String> getSuperiors(String userId,
			String organizationalUnitSymbol) {
		// The association names passed to findByUserName are exactly those read below. With a
		// blank unit symbol every higher position counts; otherwise only higher positions whose
		// unit symbol equals it ignoring case. The contains check keeps each superior once, in the
		// order first seen.
		log.debug("Pobranie przełożonych użykownika: " + userId);
		List<String> superiors = new ArrayList<String>();
		PositionFinder pf = FinderFactory.getPositionFinder();
		List<Position> positions = pf.findByUserName(userId, new String[] {
				"higherPosition", "higherPosition.user",
				"higherPosition.organizationalUnit" });
		if (StringUtils.isBlank(organizationalUnitSymbol)) {
			for (Position p : positions) {
				if (p.getHigherPosition() != null) {
					String przelozony = p.getHigherPosition().getUser()
							.getUserName();
					if (!superiors.contains(przelozony)) {
						log.debug("przełożony: " + przelozony);
						superiors.add(przelozony);
					}
				}
			}
		} else {
			for (Position p : positions) {
				if (p.getHigherPosition() != null) {
					if (p.getHigherPosition().getOrganizationalUnit().getSymbol()
							.equalsIgnoreCase(organizationalUnitSymbol)) {
						String superior = p.getHigherPosition().getUser()
								.getUserName();
						if (!superiors.contains(superior)) {
							log.debug("przełożony: " + superior);
							superiors.add(superior);
						}
					}
				}
			}
		}
		return superiors;
	}

	/**
	 * Same parameters bind both the count and the data query.
	 */
	public static List<Map<String, String>> getQueryDCResults(String queryName,
			String filter, int startItem, int limit,
			List<ClientQueryParam> queryParams, List<String> mappings) {
		return getQueryDCResults(queryName, filter, startItem, limit,
				queryParams, queryParams, mappings);
	}

	/**
	 * Uses a default BigDecimal scale of 4.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> getQueryDCResults(String queryName,
			String filter, int startItem, int limit,
			List<ClientQueryParam> countQueryParams,
			List<ClientQueryParam> queryParams, List<String> mappings) {
		return getQueryDCResults(queryName, filter, startItem, limit,
				countQueryParams, queryParams, mappings, 4);
	}

	/**
	 * Reads the data query and its "(COUNT)" companion by name, binds the client parameters and
	 * the filter to the count query, and runs the data query only when the count is not "0"; every
	 * failure is logged and yields the rows built so far, usually an empty list.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> getQueryDCResults(String queryName,
			String filter, int startItem, int limit,
			List<ClientQueryParam> countQueryParams,
			List<ClientQueryParam> queryParams, List<String> mappings,
			int bigDecimalScale) {
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		try {
			SQLFinder sqlFinder = FinderFactory.getSQLFinder();
			// The count query is stored under the data query's name plus " (COUNT)"; when either
			// name is missing, getQueryFromDB throws, the catch logs it and an empty list is
			// returned.
			String countQuery = getQueryFromDB(sqlFinder, queryName
					+ " (COUNT)");
			String query = getQueryFromDB(sqlFinder, queryName);
			if (!StringUtils.isBlank(query) && !StringUtils.isBlank(countQuery)) {
				SQLBuilder countBuilder = new SQLBuilder(countQuery);
				for (ClientQueryParam countQueryParam : countQueryParams) {
					countBuilder.setParameter(
							countQueryParam.getQueryParamName(),
							countQueryParam.getWorkflowValue());
				}
				// The filter is lowercased and wrapped in "%" wildcards and bound as "filtr"; a
				// null filter throws NullPointerException, which the catch turns into an empty
				// result.
				countBuilder.setParameter("filtr", "%" + filter.toLowerCase()
						+ "%");
				List<Map<String, Object>> count = sqlFinder.find(countBuilder);
				if (count != null && count.size() > 0) {
					// The count is read from column "count" and compared as text, so only the
					// exact text "0" skips the data query.
					String countVal = String.valueOf(count.get(0).get("count"));
					if (!countVal.equalsIgnoreCase("0")) {
						SQLBuilder dataBuilder = new SQLBuilder(query);
						for (ClientQueryParam queryParam : queryParams) {
							dataBuilder.setParameter(
									queryParam.getQueryParamName(),
									queryParam.getWorkflowValue());
						}
						dataBuilder.setParameter("filtr", "%"
								+ filter.toLowerCase() + "%");
						// The stored query gets a 1-based inclusive row range, e.g. startItem 20
						// and limit 20 bind first_item 21 and last_item 40.
						dataBuilder.setParameter("first_item", startItem + 1);
						dataBuilder.setParameter("last_item",
								(startItem + limit));
						log.debug(dataBuilder.getQuery());
						for (String key : dataBuilder.getParameters().keySet()) {
							log.debug("param: " + key + "="
									+ dataBuilder.getParameters().get(key));
						}
						List<Map<String, Object>> data = sqlFinder
								.find(dataBuilder);
						for (Map<String, Object> dataRow : data) {
							Map<String, String> oneRow = new HashMap<String, String>();
							for (String mapping : mappings) {
								Object value = dataRow.get(mapping);
								String valueToSet = new String("");
								log.debug("value=" + value);
								// BigDecimal values are rounded half-up to bigDecimalScale and
								// printed with exactly that many fraction digits, e.g. scale 2
								// turns 3.14159 into "3.14" and 0.5 into ".50" since the pattern
								// has no minimum integer digit.
								if (value instanceof BigDecimal) {
									value = ((BigDecimal) value).setScale(
											bigDecimalScale, BigDecimal.ROUND_HALF_UP);
									// Cloned so the digit changes do not touch the shared
									// MPM_DECIMAL_FORMAT.
									DecimalFormat scaleFormat = (DecimalFormat) Tools.MPM_DECIMAL_FORMAT.clone();
									scaleFormat.setMinimumFractionDigits(bigDecimalScale);
									scaleFormat.setMaximumFractionDigits(bigDecimalScale);
									valueToSet = scaleFormat.format(value);
								} else if (value instanceof Character) {
									valueToSet = (value).toString();
								} else {
									// Null database values and mapping names absent from the row
									// are both stored as null.
									valueToSet = value != null ? value.toString() : null;
								}
								oneRow.put(mapping, valueToSet);
							}
							results.add(oneRow);
						}
						if (results != null && results.size() > 0) {
							// The total is attached only to the first row under "count",
							// overwriting any mapping of that name; callers read it from there for
							// paging.
							results.get(0).put("count", countVal);
						}
					} else {
						log.error("Zapytanie COUNT zwróciło wynik 0");
					}
				} else {
					log.error("Zapytanie COUNT nie zwróciło wyników.");
				}
			} else {
				log.debug("Problem z pobraniem zapytania: " + queryName
						+ " lub " + queryName + " (COUNT) - puste.");
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return results;
	}
	
	
	/**
	 * Builds a session factory from the "IFSResource" Oracle configuration and registers it under
	 * "ifsSessionFactory", the name getIfsSession looks up.
	 */
	public static void initSessionFactory(){
		DatabaseConfig ifsConfig = new OracleConfig("IFSResource");
		SessionFactory ifsSf = SessionFactoryBuilder.buildSessionFactory(ifsConfig);
		SessionFactoryHolder.getInstance().add("ifsSessionFactory", ifsSf);
	}
	
	/**
	 * @return the current session of the IFS session factory
	 */
	public static Session getIfsSession(){
		// The factory is created lazily on first use and reused afterwards from
		// SessionFactoryHolder.
		if (!SessionFactoryHolder.getInstance().contains("ifsSessionFactory")){
			initSessionFactory();
		}
		SessionFactory ifsSf = SessionFactoryHolder.getInstance().get("ifsSessionFactory");
		HibernateQueryExecutor ifsExecutor = new HibernateQueryExecutor();
		ifsExecutor.setSessionFactory(ifsSf);
		// Returns the factory's contextual session; opening a transaction on it and ending it are
		// left to the caller.
		return ifsSf.getCurrentSession();
	} 

	/**
	 * Uses a default BigDecimal scale of 4.
	 */
	public static List<Map<String, String>> getIfsQueryResults(
			Session sess, String queryName,
			List<ClientQueryParam> ifsQueryParams, List<String> mappings) {
		return getIfsQueryResults(sess, queryName, ifsQueryParams, mappings, 4);
	}
	
	/**
	 * Reads the query text directly from pm_querydatachooser instead of through getQueryFromDB, so
	 * a blank query is only logged; there is no count query, filter or paging. The query runs on
	 * the caller's session, which this method neither opens, commits nor closes, and any failure
	 * is logged and returns the rows built so far.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> getIfsQueryResults(
			Session sess, String queryName,
			List<ClientQueryParam> ifsQueryParams, List<String> mappings,
			int bigDecimalScale) {
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		try {
			SQLFinder sqlFinder = FinderFactory.getSQLFinder();
			SQLBuilder getQueryBuilder = new SQLBuilder(
					"SELECT query FROM pm_querydatachooser");
			getQueryBuilder.addFilter(new SimpleSQLFilter("name", queryName));
			List<Map<String, Object>> pwQueryResults = sqlFinder
					.find(getQueryBuilder);
			String query = (String) pwQueryResults.get(0).get("query");
			if (!StringUtils.isBlank(query)) {
				DatabaseConfig ifsConfig = new OracleConfig("IFSResource");
				SessionFactory ifsSf = SessionFactoryBuilder.buildSessionFactory(ifsConfig);
				HibernateQueryExecutor ifsExecutor = new HibernateQueryExecutor();
				ifsExecutor.setSessionFactory(ifsSf);
				List<ParamValue> params = new ArrayList<ParamValue>();
				for (ClientQueryParam ifsQueryParam : ifsQueryParams) {
					ParamValue param = new ParamValue(
							ifsQueryParam.getQueryParamName(),
							ifsQueryParam.getWorkflowValue(),
							ifsQueryParam.getQueryParamType());
					params.add(param);
				}
				SelectQuery sqData = new SelectQuery(query);
				log.debug(sqData.getQuery());
				for (ParamValue param : params) {
					log.debug("param: " + param.getName() + "="
							+ param.getValue());
					sqData.addParameter(param);
				}
				
				List<Map<String, Object>> data = ifsExecutor.list(sqData, sess);
				
				for (Map<String, Object> dataRow : data) {
					Map<String, String> oneRow = new HashMap<String, String>();
					for (String mapping : mappings) {
						// Row maps are read with the mapping name in upper case, while the output
						// row keeps the name as the caller gave it.
						Object value = dataRow.get(mapping.toUpperCase());
						String valueToSet = new String("");
						if (value instanceof BigDecimal) {
							((BigDecimal) value).setScale(bigDecimalScale,
									BigDecimal.ROUND_HALF_UP);
							// The output always has the four fraction digits of the shared format,
							// whatever bigDecimalScale is, e.g. 2.5 becomes "2.5000" and 0.25
							// becomes ".2500".
							valueToSet = Tools.MPM_DECIMAL_FORMAT.format(value);
						} else {
							valueToSet = value != null ? value.toString() : null;
						}
						oneRow.put(mapping, valueToSet);
					}
					results.add(oneRow);
				}
			}else {
				log.debug("Problem z pobraniem zapytania: " + queryName + ".");
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		} 
		return results;
	}

	/**
	 * Same parameters for count and data queries and a default scale of 4.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> getIfsQueryDCResults(String queryName,
			String filter, int startItem, int limit,
			List<ClientQueryParam> ifsQueryParams, List<String> mappings) {
		return getIfsQueryDCResults(queryName, filter, startItem, limit,
				ifsQueryParams, ifsQueryParams, mappings, 4);
	}

	/**
	 * Separate count and data parameters with a default scale of 4.
	 */
	public static List<Map<String, String>> getIfsQueryDCResults(String queryName,
			String filter, int startItem, int limit,
			List<ClientQueryParam> ifsCountQueryParams,
			List<ClientQueryParam> ifsQueryParams, List<String> mappings) {
		return getIfsQueryDCResults(queryName, filter, startItem, limit,
				ifsCountQueryParams, ifsQueryParams, mappings, 4);
	}
	
	/**
	 * Same count-then-data flow as getQueryDCResults, but both queries run on a freshly built
	 * "IFSResource" session factory inside one transaction on its current session, with typed
	 * parameters; failures roll back an active transaction, are logged and return the rows built
	 * so far.
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, String>> getIfsQueryDCResults(String queryName,
			String filter, int startItem, int limit,
			List<ClientQueryParam> ifsCountQueryParams,
			List<ClientQueryParam> ifsQueryParams, List<String> mappings,
			int bigDecimalScale) {
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		Session sess = null;
		Transaction tx = null;
		try {
			SQLFinder sqlFinder = FinderFactory.getSQLFinder();
			String countQuery = getQueryFromDB(sqlFinder, queryName + " (COUNT)");
			String query = getQueryFromDB(sqlFinder, queryName);
			
			if (!StringUtils.isBlank(query) && !StringUtils.isBlank(countQuery)) {
				DatabaseConfig ifsConfig = new OracleConfig("IFSResource");
				SessionFactory ifsSf = SessionFactoryBuilder.buildSessionFactory(ifsConfig);
				HibernateQueryExecutor ifsExecutor = new HibernateQueryExecutor();
				ifsExecutor.setSessionFactory(ifsSf);
				// The transaction is begun before the count query and committed only after the
				// data query has returned.
				sess = ifsSf.getCurrentSession();
				tx = sess.beginTransaction();
				
				SelectQuery sqCount = new SelectQuery(countQuery);
				
				List<ParamValue> countParams = new ArrayList<ParamValue>();
				for (ClientQueryParam ifsCountQueryParam : ifsCountQueryParams) {
					ParamValue param = new ParamValue(ifsCountQueryParam.getQueryParamName(), ifsCountQueryParam.getWorkflowValue(), ifsCountQueryParam.getQueryParamType());
					countParams.add(param);
				}
				
				// The same filter parameter object is bound to both the count and the data query.
				ParamValue filterParam = new ParamValue("filtr", "%"+filter.toLowerCase()+"%", SqlTypes.STRING);
				countParams.add(filterParam);

				for (ParamValue countParam : countParams) {
					sqCount.addParameter(countParam);
				}
				
				List<Map<String, Object>> count = ifsExecutor.list(sqCount, sess);

				log.debug("count.size()=" + count.size());
				if (count != null && count.size() > 0) {
					String countVal = String.valueOf(count.get(0).get(
							"count".toUpperCase()));
					log.debug("countVal=" + countVal);
					if (!countVal.equalsIgnoreCase("0")) {
						SelectQuery sqData = new SelectQuery(query);
						
						List<ParamValue> params  = new ArrayList<ParamValue>();						
						for (ClientQueryParam ifsQueryParam : ifsQueryParams) {
							ParamValue param = new ParamValue(
									ifsQueryParam.getQueryParamName(),
									ifsQueryParam.getWorkflowValue(),
									ifsQueryParam.getQueryParamType());
							params.add(param);
						}
						
						params.add(filterParam);
						// Typed as INTEGER and 1-based inclusive, e.g. startItem 0 and limit 10
						// bind 1 and 10.
						ParamValue firstItem = new ParamValue("first_item", ((startItem+1)), SqlTypes.INTEGER);
						params.add(firstItem);
						ParamValue lastItem = new ParamValue("last_item", ((startItem+limit)), SqlTypes.INTEGER);
						params.add(lastItem);

						log.debug(sqData.getQuery());
						for (ParamValue param : params) {
							log.debug("param: " + param.getName() + "="
									+ param.getValue());
							sqData.addParameter(param);
						}
						List<Map<String, Object>> data = ifsExecutor.list(sqData, sess);
						tx.commit();
						
						for (Map<String, Object> dataRow : data) {
							Map<String, String> oneRow = new HashMap<String, String>();
							for (String mapping : mappings) {
								// Looked up in upper case; the output key keeps the caller's
								// spelling.
								Object value = dataRow.get(mapping.toUpperCase());
								String valueToSet = new String("");
								log.debug("value=" + value);
								if (value instanceof BigDecimal) {
									((BigDecimal) value).setScale(
											bigDecimalScale, BigDecimal.ROUND_HALF_UP);
									// Formatted with the shared four-digit pattern regardless of
									// bigDecimalScale, e.g. 7 becomes "7.0000".
									valueToSet = Tools.MPM_DECIMAL_FORMAT.format(value);
								} else if (value instanceof Character) {
									valueToSet = (value).toString();
								} else {
									valueToSet = value != null ? value.toString() : null;
								}
								oneRow.put(mapping, valueToSet);
							}
							results.add(oneRow);
						}
						if (results != null && results.size() > 0) {
							// The total goes onto the first row under "count", as in
							// getQueryDCResults.
							results.get(0).put("count", countVal);
						}
					} else {
						log.error("Zapytanie COUNT zwróciło wynik 0");
					}
				} else {
					log.error("Zapytanie COUNT nie zwróciło wyników.");
				}
			} else {
				log.debug("Problem z pobraniem zapytania: " + queryName
						+ " lub " + queryName + " (COUNT) - puste.");
			}
		} 
		catch (Exception e) {
			// Rolls back only a transaction that is still active, so a failure after the commit
			// does not try to roll back again.
			if(tx!= null){
				if(tx.isActive()){
					tx.rollback();
				}				
			}
			log.error(e.getMessage(), e);
		}
		finally {
			// Closes the session on every path, including after a rollback.
			if (sess!=null) {
				if (sess.isOpen()) {
					sess.close();
				}
			}						
		}
		return results;
	}
	
	/**
	 * Runs a stored routine through the session's JDBC connection. Each parameter is an Object[]
	 * whose second element is "OUT" (any case) or anything else for IN; for IN the first element
	 * is the value, for OUT it is the name under which the VARCHAR result is returned. E.g.
	 * [("x","IN"), ("res","OUT")] builds "{call P.F(?,?)}" and returns {"res": value}.
	 */
	public static Map<String,String> executeIfsProcedure(final String packageName,
		      final String functionName, final List<Object[]> parameters, final Session sess) {
		log.trace("************************* executeProcedure() ********************");
		Map<String,String> result = sess.doReturningWork(new ReturningWork<Map<String,String>>(){
			@Override
			public Map<String,String> execute(Connection conn) throws SQLException {
				long nStart = System.currentTimeMillis();
				CallableStatement cstmt = null;
				Map<String,String> answer = new HashMap<String,String>();
				try {
					String command = "{call "
			                .concat(packageName).concat(".")
			                .concat(functionName).concat("(");
					// Adds one "?" per parameter with commas only between them, so an empty list
					// yields "()".
					for (int i = 0; i < parameters.size(); i++) {
						command = command.concat("?");
				        if (i != parameters.size() - 1) {
				        	command = command.concat(",");
				        }
					}
					command = command.concat(")}");
					log.debug("Command: ".concat(command));
					ArrayList<Integer> outNrParam = new ArrayList<Integer>();
					cstmt = conn.prepareCall(command);
					for (int i = 0; i < parameters.size(); i++) {
						Object[] param = parameters.get(i);
						// A null direction element throws NullPointerException here.
						if (param[1].toString().equalsIgnoreCase("OUT")){
							log.debug("Param "+i+": TYPE=OUT");
							cstmt.registerOutParameter((i+1), java.sql.Types.VARCHAR);
							outNrParam.add((i+1));
						} else {
							if (param[0] != null){
								log.debug("Param "+i+": TYPE=IN, VALUE=".concat(param[0].toString()));
								cstmt.setObject((i+1), param[0]);
							} else {
								log.debug("Param "+i+": TYPE=IN, VALUE=".concat("NULL"));
								// A null IN value is bound as an empty string rather than as SQL
								// NULL.
								cstmt.setObject((i+1), "");
							}
						}
					}
					cstmt.execute();
					for (int i = 0; i < outNrParam.size(); i++){
						// outNrParam holds 1-based JDBC indexes, so subtracting one finds the
						// parameter whose first element names the result.
						String nameParam = (parameters.get((outNrParam.get(i)-1)))[0].toString();
						String odp = cstmt.getString(outNrParam.get(i));
						if (odp != null){
							log.debug("ODP: ".concat(nameParam).concat(" = ").concat(odp));
						} else {
							log.debug("ODP: ".concat(nameParam).concat(" = NULL"));
						}
						answer.put(nameParam, odp);
					}
				} finally {
					// A failing close is logged and not thrown, so it neither replaces the result
					// nor hides an exception from execute.
					try {
						if (cstmt != null)
							cstmt.close();
					} catch (SQLException ex) {
						log.error(ex.getMessage(), ex);
					}
				}
				// The elapsed time is computed only when trace logging is on.
				if (log.isTraceEnabled()) {
					long nStop = System.currentTimeMillis();
					log.trace("Procedure executed in : " + (nStop - nStart));
				}
				return answer;
			}
		});
		
		return result;
	}
	
	/**
	 * True only when the virtual table exists and every listed column exists in it; checking stops
	 * at the first missing column, and an empty column array gives true for an existing table.
	 */
	public static boolean checkIfVTableAndVColumnsExists(String vTableName, String[] columns) {
		boolean result = true;
		if (!VTable.exists(vTableName)) {
			result = false;
		} else {
			for (String column: columns) {
				if (!VColumn.exists(vTableName, column)) {
					result = false;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Pairs mappingVariables[i] with columns[i] by index, so columns must be at least as long;
	 * values are cast to String and nulls become "". A row is kept when the filter or
	 * filterColumns is empty, or when any filter column contains the filter ignoring case, e.g.
	 * "ab" matches "xAby"; rows equal to an already kept row are dropped.
	 */
	public static List<Map<String, String>> mapVTableRecordsToDataChooserResults(List<Record> records, String[] mappingVariables, String[] columns, String filter, String[] filterColumns) {
		List<Map<String, String>> results = new ArrayList<Map<String,String>>();
		for(Record record: records) {
			Map<String, String> oneRow = new HashMap<String, String>();
			boolean filterMatch = filter.isEmpty() || filterColumns.length == 0;
			for (int i=0; i < mappingVariables.length; i++) {
				String value = (String) record.getValue(columns[i]);
				if (value == null) {
					value = "";
				}
				if (!filter.isEmpty() && Arrays.asList(filterColumns).contains(mappingVariables[i])) {
					// szukamy tylko w kolumnach filtrowanych (czyli takich, które mają ustawioną wartość filterScope w DC)
					if (value.toLowerCase().contains(filter.toLowerCase())) {
						filterMatch = true;
					}
				}
				oneRow.put(mappingVariables[i], value);
			}
			
			if (filterMatch) {
				if (!results.contains(oneRow)) {
					results.add(oneRow);
				}
			}
		}
		return results;
	}
	
	/**
	 * For each row and each login column, looks the login up and writes the user's full name into
	 * the paired column in place; logins with no user leave the row unchanged.
	 */
	public static void addRealNamesToDCResults(List<Map<String, String>> results, Map<String, String> loginRealNameColumns) {
		UserFinder uf = FinderFactory.getUserFinder();
		for (Map<String, String> result: results) {
			for (String login: loginRealNameColumns.keySet()) {
				User user = uf.findByUserName(result.get(login), new String[] {});
				if (user != null) {
					result.put(loginRealNameColumns.get(login), user.getFullName());
				}
			}
		}
	}

	public static BigDecimal round(double val, int pl) throws Exception
	{
		try
		{
			// BigDecimal.valueOf goes through Double.toString, so 2.675 with pl 2 becomes 2.68,
			// whereas new BigDecimal(2.675) would carry the binary error and give 2.67; NaN or
			// infinity throws NumberFormatException.
			return BigDecimal.valueOf(val).setScale(pl, BigDecimal.ROUND_HALF_UP);
		}
		catch (Exception e)
		{
			throw e;
		}
	}
	
	/**
	 * Default messages with <table_name> and <column_name> placeholders, filled in by the overload
	 * below.
	 */
	public static void validateVariableSet(CustomActivityForm activityForm, ValidationErrors errors, CustomParameter... parameters) {
		String defaultEmptyTableMessage = "Tabela <b> <table_name> </b> nie może być pusta.";
		String defaultEmptyValueMessage = "Kolumnę: <b> <column_name> </b> w tabeli: <b> <table_name> </b> należy uzupełnić w każdym wierszu.";
		validateVariableSet(activityForm, errors, defaultEmptyTableMessage, defaultEmptyValueMessage, parameters);
	}

	/**
	 * Parameters are positional: [0] numeric table id, [1] table name, [2] "true" if the table
	 * must have rows, [3] column ids wrapped in one character on each side and separated by "#",
	 * [4] the id of the column whose entries fix the row count; fewer than five throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void validateVariableSet(CustomActivityForm activityForm, ValidationErrors errors, String emptyTableMessage, String emptyValueMessage, CustomParameter... parameters) {
		
		int tableId = Integer.valueOf(parameters[0].getId());
		String tableName = parameters[1].getId();
		Boolean notEmpty = Boolean.valueOf(parameters[2].getId());
		String columns = parameters[3].getId();
		String exampleColumnId = parameters[4].getId();
		if (!StringUtils.isBlank(columns)) {
			// Strips the first and last character before splitting, e.g. "[a#b]" becomes "a#b" and
			// then ["a", "b"].
			columns = columns.substring(1, columns.length()-1);
			String[] columnsArr = columns.split("#", -1);
			String exampleColumn = activityForm.getVariables().get(exampleColumnId);
			// This split drops trailing empty entries while the others keep them, e.g. "x;;" gives
			// one row here; a null value for this column throws NullPointerException before the
			// empty-table check.
			String[] exampleColumnArr = exampleColumn.split(";");
			log.debug("exampleColumnArr.length:" + exampleColumnArr.length);
			
			if (notEmpty) {
				if(StringUtils.isBlank(exampleColumn)) {
					errors.addGlobalError(emptyTableMessage.replace("<table_name>", tableName));
				}
			}
			if (StringUtils.isNotBlank(exampleColumn)) {
				Map<String, String[]> variableValues = new HashMap<String, String[]>();
				for (String column: columnsArr) {
					String variableValue = activityForm.getVariables().get(column);
					if (variableValue != null) {
						variableValues.put(column, variableValue.split(";", -1));
					}
				}
				
				String[] variableValuesArr;
				// At most one error is reported per row: the first blank cell, or the first zero
				// in a NUMERIC_COLUMNS column, adds an error and the break skips the row's other
				// columns. HashMap order decides which column is reported, a non-numeric numeric
				// cell throws NumberFormatException, and a column with fewer entries than rows
				// throws ArrayIndexOutOfBoundsException.
				for (int i=0; i < exampleColumnArr.length; i++) {
					for (String column: variableValues.keySet()) {
						variableValuesArr = variableValues.get(column);
						if (StringUtils.isBlank(variableValuesArr[i])) {
							errors.addVariableSetFieldError(tableId, i, column,
									emptyValueMessage.replace("<column_name>", 
											getVarNameById("proc_ob_fakt", "proc_ob_fak", column)).replace("<table_name>", tableName));
							break;
						} else if (NUMERIC_COLUMNS.contains(column)) {
							Double val = Double.valueOf(variableValuesArr[i]);
							if (val.doubleValue() == 0) {
								errors.addVariableSetFieldError(tableId, i, column,
										emptyValueMessage.replace("<column_name>", 
												getVarNameById("proc_ob_fakt", "proc_ob_fak", column)).replace("<table_name>", tableName));
								break;
							}
						}
					}
				}
					
			}
		}
	}
	
	/**
	 * The -1 split keeps empty cells and each blank cell counts as 0, so "1.5;;2" adds 1.5, 0 and
	 * 2 through MathFunctions.add with argument 2; a non-numeric cell throws NumberFormatException
	 * and a blank input returns 0.
	 */
	public static double sumValuesFromDTColumn(String values) {
		double result = 0;
		if (!StringUtils.isBlank(values)) {
			String[] valuesArr = values.split(";",-1);
			for (String value: valuesArr) {
				String tmpValue = "0";
				if (!StringUtils.isBlank(value)) {
					tmpValue = value;
				}
				result = MathFunctions.add(result, Double.valueOf(tmpValue), 2);
			}
		}
		return result;
	}
	
	/**
	 * Sprawdza czy kolumna ma daną wartość we wszystkich wierszach.
	 * @param columnValue
	 * @param valuesToCheck
	 */
	public static boolean doesColumnHasValueInAllRows(String columnValue, String[] valuesToCheck, String conditionColumnValue, String conditionColumnValueToCheck) {
		return doesColumnHasValueInAllRows(columnValue, valuesToCheck, conditionColumnValue, conditionColumnValueToCheck, false);
	}
	
	/**
	 * Without a condition column every row's cell must equal one of valuesToCheck ignoring case.
	 * With one, only rows whose condition cell equals conditionColumnValueToCheck ignoring case,
	 * or when contains is set includes it case-sensitively, are checked. E.g. column "A;B;a",
	 * values {"a"}, condition "x;y;x", check "x" tests rows 0 and 2 and returns true; an empty
	 * valuesToCheck fails any checked row.
	 */
	public static boolean doesColumnHasValueInAllRows(String columnValue, String[] valuesToCheck, String conditionColumnValue, String conditionColumnValueToCheck, boolean contains) {
		// jeśli wartość jest pusta to true
		if (StringUtils.isNotBlank(columnValue)) {
			String[] columnValueArr = columnValue.split(";", -1);
			if (conditionColumnValue != null) {
				String[] conditionColumnValueArr = conditionColumnValue.split(";", -1);
				for (int i=0; i < columnValueArr.length; i++) {
					// The condition column must have at least as many entries as the checked
					// column, otherwise this index throws ArrayIndexOutOfBoundsException.
					if (conditionColumnValueArr[i].equalsIgnoreCase(conditionColumnValueToCheck) || 
							(contains && conditionColumnValueArr[i].contains(conditionColumnValueToCheck))) {
						boolean match = false;
						for (String valueToCheck: valuesToCheck) {
							if (columnValueArr[i].equalsIgnoreCase(valueToCheck)) {
								match = true;
							}
						}
						if (!match) {
							return false;
						}
					}
				}
			} else {
				for (int i=0; i < columnValueArr.length; i++) {
					boolean match = false;
					for (String valueToCheck: valuesToCheck) {
						if (columnValueArr[i].equalsIgnoreCase(valueToCheck)) {
							match = true;
						}
					}
					if (!match) {
						return false;
					}
				}
			}
		}
		return true;
	}

	public static void validateDateFieldWithCurrentDate(CustomActivityForm activityForm,
			ValidationErrors validationErrors, String fieldId) {
		String fieldValue = activityForm.getVariables().get(fieldId);
		Calendar c = Calendar.getInstance();
		String currentDate;
		synchronized (MPM_DATE_FORMAT) {
			currentDate = MPM_DATE_FORMAT.format(c.getTime());
		}
		// Compares yyyy-MM-dd strings as text, which follows date order because the fields are
		// zero-padded and most significant first; today's date passes, later dates fail, and a
		// value in another format compares by characters only.
		if (StringUtils.isNotBlank(fieldValue) && (fieldValue.compareTo(currentDate) > 0)) {
			validationErrors.addFormFieldError(fieldId, "Data nie może być późniejsza od daty bieżącej.");
		}
	}

	
}
