/*
 * Fetches one page of counterparties for a data-chooser control from the "IFSResource" Oracle
 * database. The data and count SQL are loaded by key through SQLFinder. Rows are copied into
 * lower-case string maps, dropping the row-number column. The total count is kept in a static
 * field that getDataChooserResultSize only returns, so it reflects the most recent
 * getDataChooserResult call made by any instance.
 */
package com.valdador.util.extension.procesumow;

import com.talrarex.util.form.datachooser.DataChooser;
import com.valdador.cuf.database.config.DatabaseConfig;
import com.valdador.cuf.database.config.OracleConfig;
import com.valdador.cuf.hibernate.HibernateQueryExecutor;
import com.valdador.cuf.hibernate.SessionFactoryBuilder;
import com.valdador.cuf.sql.query.ParamValue;
import com.valdador.cuf.sql.query.SelectQuery;
import com.valdador.cuf.sql.query.type.SqlTypes;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.util.extension.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;

public class DCKontrahent implements DataChooser
{

    /**
     * This field is shared by all instances and is written only in getDataChooserResult.
     */
    public static int size;

    public static Logger log = Logger.getLogger(DCKontrahent.class);

    public static String nameDCKEYColumnForQuery = "kontrahent";

    @Override
    public int getDataChooserResultSize(Map<String, String> mCriteria,
                                        Map<String, String> mCustomKeys)
    {
        return size;
    }

    @Override
    public List<Map<String, String>> getDataChooserResult(int nStartItem,
                                                          int nLimit, String sOrderProperty, String sOrder,
                                                          Map<String, String> mCriteria, Map<String, String> mCustomKeys)
    {
        log.trace("************************* getDataChooserResult() ********************");
        List<Map<String, String>> results = new ArrayList<Map<String, String>>();

        List<Map<String, Object>> queryResults = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> queryResultsCount = new ArrayList<Map<String, Object>>();
        
        Session sess = null;
        Transaction tx = null;
        
        try
        {
            // The filter is lower-cased and later wrapped in '%' for a contains-style match. A
            // missing query parameter throws here, and the catch returns an empty list.
            String filter = mCriteria.get("GetDataChooserContentServlet_parameter_query").toLowerCase();
            String companySymbol = mCriteria.get("symbol_spolki");
            
            SQLFinder sqlFinder = FinderFactory.getSQLFinder();
            // Both SQL texts are stored in the database under these keys rather than in code.
            String queryData = Tools.getQueryFromDB(sqlFinder, "box_umowy_numer_kontrahent");
            String queryCount = Tools.getQueryFromDB(sqlFinder, "box_umowy_numer_kontrahent_count");
            
            log.debug("Pobranie danych z IFS");
            // If the data query is blank, no connection is opened. queryResults then stays empty
            // and size is reset to 0 below.
            if (StringUtils.isNotBlank(queryData))
            {
                DatabaseConfig ifsConfig = new OracleConfig("IFSResource");
                SessionFactory ifsSf = SessionFactoryBuilder.buildSessionFactory(ifsConfig);
                HibernateQueryExecutor ifsExecutor = new HibernateQueryExecutor();
                ifsExecutor.setSessionFactory(ifsSf);
                sess = ifsSf.getCurrentSession();
                tx = sess.beginTransaction();

                SelectQuery dataQuery = new SelectQuery(queryData);
                // The window is 1-based and inclusive. For example, nStartItem 0 and nLimit 10
                // request rows 1 to 10.
                dataQuery.addParameter(new ParamValue("first_item", nStartItem + 1, SqlTypes.INTEGER));
                dataQuery.addParameter(new ParamValue("last_item", nStartItem + nLimit, SqlTypes.INTEGER));
                dataQuery.addParameter(new ParamValue("filter", "%" + filter + "%", SqlTypes.STRING));
                dataQuery.addParameter(new ParamValue("companySymbol", companySymbol, SqlTypes.STRING));
                queryResults = ifsExecutor.list(dataQuery, sess);
                
                // If the count query is missing, size keeps its value from an earlier call
                // whenever rows are returned.
                if (StringUtils.isNotBlank(queryCount))
                {
                    SelectQuery dataCountQuery = new SelectQuery(queryCount);
                    dataCountQuery.addParameter(new ParamValue("filter", "%" + filter + "%", SqlTypes.STRING));
                    dataCountQuery.addParameter(new ParamValue("companySymbol", companySymbol, SqlTypes.STRING));
                    queryResultsCount = ifsExecutor.list(dataCountQuery, sess);
                }
                else
                {
                    log.warn("Brak zapytania box_umowy_numer_kontrahent_count. Zweryfikuj poprawnosc danych w tabeli pm_querydatachooser");
                }
                
                tx.commit();
            }
            
            if (queryResults != null && queryResults.size() > 0)
            {
                Map<String, String> row;
                // Column names are taken from the first row only and applied to every row.
                Object[] keys = queryResults.get(0).keySet().toArray();
                for (Map<String, Object> map : queryResults)
                {
                    row = new HashMap<String, String>();
                    for (Object key : keys)
                    {
                        // The rn column, compared case-insensitively, is left out of the returned
                        // rows.
                        if (key.toString().toLowerCase().compareTo("rn") != 0)
                        {
                            // Each value is cast to String. A non-string column value throws, and
                            // the catch then returns the rows added so far.
                            row.put(((String) key).toLowerCase(), (String) map.get(key));
                        }
                    }
                    results.add(row);
                }
                
                if (queryResultsCount != null && queryResultsCount.size() > 0)
                {
                    // The count row must have a column named exactly "COUNT". Its value is
                    // converted through toString and Integer.valueOf.
                    size = Integer.valueOf(queryResultsCount.get(0).get("COUNT").toString());
                }
            }
            else
            {
                log.debug("Brak wyników zapytania");
                size = 0;
            }
        }
        catch (Exception e)
        {
            log.error(e.getMessage(), e);
            // The rollback happens only if the transaction was started and is still active. The
            // session is closed in finally whether or not an error occurred.
            if (tx != null && tx.isActive())
            {
                tx.rollback();
            }
        }
        finally
        {
            if (sess != null && sess.isOpen())
            {
                sess.close();
            }
        }
        
        return results;
    }
}
