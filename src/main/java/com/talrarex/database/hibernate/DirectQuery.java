/*
 * Runs a native SQL query and returns its rows as Object arrays, binding named parameters as
 * strings and declaring result columns as typed scalars. The session overload runs inside whatever
 * transaction the caller holds. The other overload takes the thread's current session from
 * HibernateUtil, runs the query in its own transaction, and commits or rolls back.
 */
package com.talrarex.database.hibernate;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.NullableType;

public class DirectQuery {

    public static Logger log = Logger.getLogger(DirectQuery.class);
    public DirectQuery() {
    }


    /**
     * Tworzy zapytania sql.
     * 
     * @param session
     *            Sesia
     * @param sQuery
     *            zapytanie sql z parametrami nazwanymi
     * @param iOffset
     *            pierwszy zwracany rekord
     * @param iLimit
     *            limit rekordow
     * @param hmQueryIds
     *            lista nazw wybieranych kolumn
     * @param hmWhereCondition
     *            wartosci parametrow zapytania
     */
    public List<Object[]> createHibrenateQuery(Session session, String sQuery,
                                               int iOffset, int iLimit,
                                               LinkedHashMap<String, NullableType> hmQueryIds,
                                               HashMap<String, String> hmWhereCondition) throws Exception {

        // Every parameter value is bound with setString, so non-text columns depend on the
        // database converting the text. hmWhereCondition must not be null, but it may be empty.
        SQLQuery sqlQuery = session.createSQLQuery(sQuery);
        String sConditionKey, sValue;
        NullableType NValue;
        new HashMap<String, String>();
        Set<String> setWhereCondition = hmWhereCondition.keySet();
        for (Iterator<String> iterCond = setWhereCondition.iterator(); iterCond.hasNext();) {
            sConditionKey = iterCond.next();
            sValue = hmWhereCondition.get(sConditionKey);
            log.debug("Condition:" + sConditionKey + " value: " + sValue);
            sqlQuery.setString(sConditionKey, sValue);
        }

        Set<String> setQueryIds = hmQueryIds.keySet();

        // Scalars are added in the map's insertion order, which sets each column's position in the
        // returned arrays. A LinkedHashMap holding "id" then "name" yields rows of {id, name}.
        for (Iterator<String> iterQId = setQueryIds.iterator(); iterQId.hasNext();) {
            sConditionKey = iterQId.next();
            NValue = hmQueryIds.get(sConditionKey);
            sqlQuery.addScalar(sConditionKey, NValue);
        }

        // A zero or negative offset or limit leaves that part of paging off. Offset 20 with limit
        // 10 returns rows 21 to 30 of the result.
        if (iOffset > 0) {
            sqlQuery.setFirstResult(iOffset);
        }
        if (iLimit > 0) {
            sqlQuery.setMaxResults(iLimit);
        }

        List<Object[]> result = null;
        result = sqlQuery.list();
        return result;
    }

    public List<Object[]> createHibrenateQuery(String sQuery, int iOffset, int iLimit,
                                               LinkedHashMap<String, NullableType> hmQueryIds,
                                               HashMap<String, String> hmWhereCondition) throws Exception {
        Session session = HibernateUtil.getSession();
        Transaction t = session.beginTransaction();
        try {
            List<Object[]> results = createHibrenateQuery(session, sQuery, iOffset, iLimit, hmQueryIds, hmWhereCondition);
            t.commit();
            return results;
        } catch (Exception e) {
            // A failing rollback is only logged, so the caller receives the original exception
            // rather than the rollback error.
            try {
                t.rollback();
            } catch (HibernateException he1) {
                log.error("", he1);
            }
            throw e;
        }

    }


}
