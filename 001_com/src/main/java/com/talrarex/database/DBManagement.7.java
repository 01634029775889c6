package com.talrarex.database;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.hibernate.query.SimpleQuery;
import com.talrarex.util.CoreTools;
import com.talrarex.util.documents.DocumentEventTypes;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class DBManagement {

    public static Logger log = Logger.getLogger(DBManagement.class);

    /**
     * zmiana indeksu
     * @param indexTable indeks
     * @return identyfikator zmienionego indeksu
     */
    public long changeIndex( IndexTable indexTable )
    {
        log.trace( "******************** changeIndex( IndexTable indexTable ) ********************" );
        Session session = null;
        Transaction tx = null;
    	try
        {
        	session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            session.update( indexTable );
            session.flush();
            tx.commit();
    		return indexTable.getId();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
            return -1;
        }
    }

    public boolean moveDocClassIndexUp( Long nDocClassId, Long nIndexId )
    {
        log.trace( "************** moveDocClassIndexUp( Long nDocClassId, Long nIndexId ) **************" );
        Session session = null;
        Transaction transaction = null;
        boolean bSuccessMove = false;
        try {
            session = HibernateUtil.getSession();
            transaction = session.beginTransaction();

            IndexTable indexToMoveUp = (IndexTable)session.get( IndexTable.class, nIndexId );

            String sHqlQuery = "select max(indexOrderId) as maxOrderId from IndexTable where docclassId = :docclassId_ToMove and indexOrderId < :indexOrderId_ToMoveUp";
            Query query = session.createQuery( sHqlQuery.toString() );
            query.setLong( "docclassId_ToMove", nDocClassId );
            query.setLong( "indexOrderId_ToMoveUp", indexToMoveUp.getIndexOrderId() );

            Long nIndexOrderId_ToMoveDown = (Long)query.uniqueResult();
            if ( nIndexOrderId_ToMoveDown != null )
            {
                sHqlQuery = "from IndexTable where docclassId = :docclassId_ToMove and indexOrderId = :indexOrderId_ToMoveDown ";
                query = session.createQuery( sHqlQuery.toString() );
                query.setLong( "docclassId_ToMove", nDocClassId );
                query.setLong( "indexOrderId_ToMoveDown", nIndexOrderId_ToMoveDown );

                IndexTable indexToMoveDown = (IndexTable)query.uniqueResult();
                indexToMoveDown.setIndexOrderId( indexToMoveUp.getIndexOrderId() );
                indexToMoveUp.setIndexOrderId( nIndexOrderId_ToMoveDown );
                session.update( indexToMoveDown );
                session.update( indexToMoveUp );
                bSuccessMove = true;
            }
            session.flush();
            transaction.commit();
        }
        catch(Exception e) {
            bSuccessMove = false;
            log.error(e.getMessage(), e);

            try {
                transaction.rollback();
            }
            catch(HibernateException he) {
                log.error(he.getMessage(), he);
            }
        }

        return bSuccessMove;
    }

    public static ArrayList GetAllIndecies(String docClassId)
    {
        return CoreTools.GetAllIndecies(docClassId);
    }

    /**
     * pobiera indeks o wskazanym, identyfikatorze indeksu
     * @param id identyfikator szukanego indeksu
     * @return obiekt indeksu lub null
     */
    public static IndexTable getIndex( String id )
    {
        return CoreTools.getIndex(id);
    }

    /**
     * pobiera indeks o wskazanej nazwie
     * @param name nazwa szukanego indeksu
     * @return obiekt indeksu lub null
     */
    public IndexTable getIndexByName( String name )
    {
        log.trace( "******************** getIndexByName( String name ) ********************" );
        IndexTable indexTable = null;
        Session session = null;
        Transaction tx = null;
    	try
        {
    		String sQuerry = "select z from IndexTable as z where indexName = :indexName";
	        session = HibernateUtil.getSession();
		    tx = session.beginTransaction();
		    Query query = session.createQuery(sQuerry);
		    query.setParameter("indexName", name);
		    List<IndexTable> records = query.list();
		    if (records.size() > 0)
		    {
		    	indexTable = records.get(0);
		    }
		    session.flush();
		    tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }

        return indexTable;
    }

    /**
     * pobiera indeks o wskazanej nazwie
     * @param sDocClassId identyfikator klasy
     * @param indexName nazwa szukanego indeksu
     * @return obiekt indeksu lub null
     */
    public IndexTable getIndexByNameInDocClass( String sDocClassId, String indexName )
    {
        log.trace( "********************getIndexByNameInDocClass( String sDocClassId, String indexName ) ********************" );
        log.debug( "sDocClassId: " + sDocClassId + " indexName: " + indexName );

        IndexTable indexTable = null;
        Session session = null;
        Transaction tx = null;
        try
        {
            String sQuerry = "select z from IndexTable as z where indexName = (:indexName)";
            if ( sDocClassId != null && sDocClassId.compareToIgnoreCase("") != 0 )
            {
                sQuerry += " and docclassId = (:docclassId)";
            }
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            Query query = session.createQuery( sQuerry );
            query.setParameter("indexName", indexName);
            if ( sDocClassId != null && sDocClassId.compareToIgnoreCase("") != 0 )
            {
                query.setParameter("docclassId",new Long(sDocClassId));
            }
            List<IndexTable> records = query.list();
            if (records.size() > 0)
            {
                indexTable = records.get(0);
            }
            session.flush();
            tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);

            try{
                tx.rollback();

            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);

            }
        }
        return indexTable;
    }
    
    public Long getMaxOrderIndex( String sDocClassId )
    {
        log.trace( "******************** getMaxOrderIndex( String sDocClassId ) ********************" );
        Long id = null;
        Session session = null;
        Transaction tx = null;
    	try
        {
    		String sQuerry = "select max(z.indexOrderId) from IndexTable as z where docclassId = :docclassId ";
    		log.debug(  "sQuerry: "+sQuerry  );
	        session = HibernateUtil.getSession();
		    tx = session.beginTransaction();
            Query query = session.createQuery(sQuerry);
            query.setString("docclassId", sDocClassId);
            List<Long> records = query.list();
		    if (records.size() > 0)
		    {
		    	id = records.get(0);
		    }
		    session.flush();
		    tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }
        return id;
    }
    
    public IndexTable getPrevOrderIndex( String orderId, String sDocClassId )
    {
        log.trace( "******************** getPrevOrderIndex( String orderId, String sDocClassId ) ********************" );
        Long id = null;
        Session session = null;
        Transaction tx = null;
    	try
        {
    		String sQuerry = "select max(z.indexOrderId) from IndexTable as z where indexOrderId < :indexOrderId and docclassId = :docclassId ";
    		log.debug(  "sQuerry: "+sQuerry  );
	        session = HibernateUtil.getSession();
		    tx = session.beginTransaction();
            Query query = session.createQuery(sQuerry);
            query.setString("indexOrderId", orderId);
            query.setString("docclassId", sDocClassId);
            List<Long> records = query.list();
		    if (records.size() > 0)
		    {
		    	id = records.get(0);
		    }
		    session.flush();
		    tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }
    	if(id != null)
        	return getIndexByOrderId(id.toString(),sDocClassId);
    	else return null;
    }

    /**
     * pobiera indeks o wskazanym identyfikatorze kolejności
     * @param orderId identyfikator kolejnosci indeksu
     * @param sDocClassId identyfikator klasy
     * @return obiekt indeksu lub null
     */
    public IndexTable getIndexByOrderId( String orderId, String sDocClassId )
    {
        log.trace( "******************** getIndexByOrderId( String orderId, String sDocClassId ) ********************" );
        IndexTable indexTable = null;
        Session session = null;
        Transaction tx = null;
    	try
        {
    		String sQuerry = "select z from IndexTable as z where indexOrderId = :indexOrderId and docclassId = :docclassId";
	        session = HibernateUtil.getSession();
		    tx = session.beginTransaction();
		    Query query = session.createQuery(sQuerry);
		    query.setString("indexOrderId", orderId);
		    query.setString("docclassId", sDocClassId);
		    List<IndexTable> records = query.list();
		    if (records.size() > 0)
		    {
		    	indexTable = records.get(0);
		    }
		    session.flush();
		    tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }

        return indexTable;
    }

    /**
     * usuwa indeks
     * @param id identyfikator indeksu do usunięcia
     */
    public void deleteIndex( String id )
    {
        log.trace( "******************** deleteIndex( String id ) ********************" );
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            String sQuerry = "select z from IndexTable as z where id = :id";
            Query query = session.createQuery(sQuerry);
            query.setString("id", id);
            List<IndexTable> records = query.list();
            for (IndexTable indexTable : records)
            {
            	session.delete(indexTable);
            }
            session.flush();
            tx.commit();

            //usuwanie kolumn z tabel indeksowych danych wartości odpowiadających indeksom
            for (IndexTable indexTable : records)
            {
            	DeleteIndexFromDocClassTable(indexTable.getDocclassId().toString(), id);
            }
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }
    }

    /**
	 * usuwa indeksy danej klasy
	 * @param session bieżąca sesja
	 * @param docClassId identyfikator klasy dokumentów
	 */
    public void deleteIndeciesForDocClass( Session session, String docClassId )
    {
        log.trace( "************************* deleteIndeciesForDocClass( Session session, String docClassId ) ********************" );
        String sQuerry = "select z from IndexTable as z where docclassId = :docclassId";
        Query query = session.createQuery(sQuerry);
        query.setString("docclassId", docClassId);
        List<IndexTable> records = query.list();
        for (IndexTable indexTable : records)
        {
        	session.delete(indexTable);
        }
    }

    /**
	 * usuwa indeksy danej klasy
	 * @param docClassId identyfikator klasy dokumentów
	 */
    public void deleteIndeciesForDocClass( String docClassId )
    {
        log.trace( "******************** deleteIndeciesForDocClass( String docClassId ) ********************" );
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            deleteIndeciesForDocClass( session, docClassId );
            session.flush();
            tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }
    }

    /**
     * dodawanie akcji
     * @param actionTable akcja
     * @return identyfikator akcji jesli metoda zakonczyla sie sukcesem lub -1 w przeciwnym razie
     */
    public long addAction( ActionTable actionTable )
    {
        log.trace( "******************** addAction( ActionTable actionTable ) ********************" );
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            session.save( actionTable );
            session.flush();
            tx.commit();
    		return actionTable.getId();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
            return -1;
        }
    }

    /**
     * zmiana akcji
     * @param actionTable akcja
     * @return identyfikator zmienionej akcji lub -1 w razie niepowodzenia
     */
    public long changeAction( ActionTable actionTable )
    {
        log.trace( "******************** changeAction( ActionTable actionTable ) ********************" );
        Session session = null;
        Transaction tx = null;
        try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            session.update( actionTable );
            session.flush();
            tx.commit();
    		return actionTable.getId();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
            return -1;
        }

    }


    /**
     * pobiera akcje danej klasy dokumentów o źródle odpowiadającym typowi zdarzenia
     * @param docClassId identyfikator klasy dokumentów
     * @param docType typ zdarzenia dokumentu
     * @return lista obiektów akcji lub null w razie niepowodzenia
     */
    public static ArrayList<ActionTable> GetActionsByType(String docClassId, DocumentEventTypes docType)
    {
        Session session = null;
		Transaction tx = null;
		ArrayList< ActionTable > records = null;

        try
        {
            String sQuerry = "select z from ActionTable as z where docclassId = :docclassId and actionsource = :actionsource";
			log.debug("sQuerry: "+sQuerry);
			session = HibernateUtil.getSession();
		    tx = session.beginTransaction();
            Query query = session.createQuery(sQuerry);
            query.setString("docclassId", docClassId);
            query.setParameter("actionsource", ActionTable.getSourceName(docType));
            records = ( ArrayList< ActionTable > )query.list();
		    session.flush();
		    tx.commit();
            log.debug("Znaleziono: " + records.size() + " akcji");
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
            return null;
        }
        return records;
    }

    /**
     * pobiera wszystkie akcje dla danej klasy dokumentów
     * @param docClassId identyfikator klasy dokumentów
     * @return lista obiektów akcji dla klasy dokumentów
     */
    public static ArrayList<ActionTable> GetAllActions(String docClassId)
    {
        return CoreTools.GetAllActions(docClassId);
    }

    /**
     * pobiera obiekt akcji o wskazanym identyfikatorze
     * @param id id akcji
     * @return obiekt akcji lub null
     */
    public ActionTable getAction( String id )
    {
        log.trace( "******************** getAction( String id ) ********************" );
        ActionTable actionTable = null;
        Session session = null;
        Transaction tx = null;

    	try
        {
    		session = HibernateUtil.getSession();
    		tx = session.beginTransaction();
    		actionTable = ( ActionTable )session.get( ActionTable.class, new Long( id ) );
    		session.flush();
    		tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }

        return actionTable;
    }

    /**
     * pobiera obiekt akcji o wskazanej nazwie
     * @param docClassId identyfikator klasy dokumentów
     * @param actionName nazwa akcji
     * @return obiekt akcji lub null
     */
    public ActionTable getActionInDocClassByName( String docClassId, String actionName )
    {
        log.trace( "******************** getActionInDocClassByName( String docClassId, String actionName ) ********************" );
        ActionTable actionTable = null;
        Session session = null;
        Transaction tx = null;

        try
        {
            String sQuerry = "select z from ActionTable as z where docclassId = :docclassId and actionName = :actionName";
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            Query query = session.createQuery( sQuerry );
            query.setString( "docclassId", docClassId );
            query.setParameter( "actionName", actionName );
            actionTable = (ActionTable)query.uniqueResult();
            session.flush();
            tx.commit();

            return actionTable;
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }

            return null;
        }
    }

    /**
     * pobiera obiekt akcji wskazanej definicji dla wskazanej klasy dokumentów
     * @param docClassId id klasy dokumentów
     * @param sActionSource źródło wyzwalania akcji
     * @param sActionType typ akcji
     * @param sValue pierwsza wartość akcji
     * @param sValue2 druga wartość akcji
     * @return obiekt akcji lub null
     */
    public ActionTable getActionInDocClassByDef( String docClassId, String sActionSource, String sActionType, String sValue, String sValue2 )
    {
        log.trace( "******************** getActionInDocClassByName( String docClassId, String sActionSource, String sActionType, String sValue, String sValue2 ) ********************" );
        ActionTable actionTable = null;
        Session session = null;
        Transaction tx = null;

        try
        {
            String sQuerry = "select z from ActionTable as z where docclassId = :docclassId and actionSource = :actionSource" +
                    " and actionType = :actionType" + " and actionValue = :actionValue" + " and actionValue2 = :actionValue2";
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            Query query = session.createQuery( sQuerry );
            query.setString( "docclassId", docClassId );
            query.setString( "actionSource", sActionSource );
            query.setString( "actionType", sActionType );
            query.setString( "actionValue", sValue );
            query.setString( "actionValue2", sValue2 );
            actionTable = (ActionTable)query.uniqueResult();
            session.flush();
            tx.commit();

            return actionTable;
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }

            return null;
        }
    }

    /**
     * pobiera listę akcji o wskazanym identyfikatorze procesu i źródle odpowiadającym typowi zdarzenia
     * @param id id procesu
     * @param docType typ zdarzenia dokumentu
     * @return lista akcji lub null w razie niepowodzenia
     */
    @SuppressWarnings( "unchecked" )
    public static List<ActionTable> getActionByProcessId( String id, DocumentEventTypes docType )
    {
        log.trace( "******************** getActionByProcessId( String id ) ********************" );
        ActionTable actionTable = null;
        Session session = null;
        Transaction tx = null;

    	try
        {
            String sQuerry = "select z from ActionTable as z where actionValue = :actionValue and actionsource = :actionsource";
			session = HibernateUtil.getSession();
		    tx = session.beginTransaction();
            Query query = session.createQuery(sQuerry);
            query.setString("actionValue", id);
            query.setParameter("actionsource", ActionTable.getSourceName(docType));
            List<ActionTable> records = query.list();
		    session.flush();
		    tx.commit();
            return records;
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }

        return null;
    }

    /**
     * pobiera listę akcji o wskazanym identyfikatorze procesu
     * @param id id procesu
     * @return lista akcji lub null w razie niepowodzenia
     */
    @SuppressWarnings( "unchecked" )
    public static List<ActionTable> getActionByProcessId( String id )
    {
        log.trace( "******************** getActionByProcessId( String id ) ********************" );
        ActionTable actionTable = null;
        Session session = null;
        Transaction tx = null;

    	try
        {
            String sQuerry = "select z from ActionTable as z where actionValue = :actionValue";
			session = HibernateUtil.getSession();
		    tx = session.beginTransaction();
            Query query = session.createQuery(sQuerry);
            query.setString("actionValue", id);
            List<ActionTable> records = query.list();
		    session.flush();
		    tx.commit();
            return records;
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }

        return null;
    }

    /**
     * usuwa akcję
     * @param id identyfikator akcji do usunięcia
     */
    public void deleteAction( String id )
    {
        log.trace( "******************** deleteAction( String id ) ********************" );
        Session session = null;
        Transaction tx = null;
    	try
        {
            String sQuerry = "select z from ActionTable as z where id = :id";
			session = HibernateUtil.getSession();
		    tx = session.beginTransaction();
            Query query = session.createQuery(sQuerry);
            query.setString("id", id);
            List<ActionTable> records = query.list();
            for (ActionTable actionTable : records)
            {
            	session.delete(actionTable);
            }
		    session.flush();
		    tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }
    }

    /**
     * usuwanie wszystkich akcji danej klasy
     * @param session bieżąca sesja
     * @param docClassId identyfikator klasy dokumentów
     */
    public void deleteActionsForDocClass( Session session, String docClassId )
    {
        log.trace( "************************* deleteActionsForDocClass( Session session, String docClassId ) ********************" );
        String sQuerry = "select z from ActionTable as z where docclassId = :docclassId";
        Query query = session.createQuery(sQuerry);
        query.setString("docclassId", docClassId);
        List<ActionTable> records = query.list();
        for (ActionTable actionTable : records)
        {
        	session.delete(actionTable);
        }
    }

    /**
     * usuwanie wszystkich akcji danej klasy
	 * @param docClassId identyfikator klasy dokumentów
     */
    public void deleteActionsForDocClass( String docClassId )
    {
        log.trace( "******************** deleteActionsForDocClass( String docClassId ) ********************" );
        Session session = null;
        Transaction tx = null;
    	try
        {
            session = HibernateUtil.getSession();
            tx = session.beginTransaction();
            deleteActionsForDocClass( session, docClassId );

            session.flush();
            tx.commit();
        }
        catch(Exception e)
        {
            log.error(e.getMessage(), e);
            try{
                tx.rollback();
            }catch(HibernateException he)
            {
                log.error(he.getMessage(), he);
            }
        }
    }

	/**
	 * stworzenie nowej dedykowanej tabeli indeksów
	 * @param sDocClassId identyfikator klasy dokumentów dla której ma powstać nowa tabela
	 * @return true jeśli operacja się powiodła i false w przeciwnym razie
	 */
	private boolean CreateDocClassTable( String sDocClassId )
    {
        Connection connection = null;
        Statement statement = null;

        try {
            connection = ConnectToDB();
            statement = connection.createStatement();

            String[] batchQueries = NativeDatabase.getImplementation().getCreateDocumentsClassTableQueries(sDocClassId);
            if (batchQueries.length > 1) {
                for (String createQuery : batchQueries) {
                    statement.addBatch(createQuery);
                    log.info("Query: " + createQuery);
                }

                statement.executeBatch();
            }
            else {
                log.info("Query: " + batchQueries[0]);

                statement.executeUpdate(batchQueries[0]);
            }

        } catch (SQLException sqle) {
            log.error(sqle.getMessage(),sqle);

            return false;
        } finally {

            try {
                statement.close();
            } catch (SQLException sqle) {
                log.error(sqle.getMessage(),sqle);
            }
            CloseConnection(connection);
        }

        return true;
    }

	/**
	 * usuwa tabelę zmiennych indeksów dla podanej klasy dokumentów
	 * @param sDocClassId identyfikator klasy dokumentów
	 * @return true jeśli operacja się powiodła i false w przeciwnym razie
	 */
    private boolean DeleteDocClassTable( String sDocClassId )
    {
        boolean bRet = false;
        String sIndecesTable = "pm_idx000"+sDocClassId;
        String sQuerry = null;
        Connection con = null;
        Statement st = null;
        try
        {
            con = ConnectToDB();
            if ( con.isClosed() == false )
            {
                st = con.createStatement();
                ResultSet rs = null;

                log.debug( "Start querry" );
                sQuerry = "DROP TABLE " + sIndecesTable;
                log.debug( "Querry: " + sQuerry );
                st.execute( sQuerry );
                bRet = true;
                log.debug( "End Querry" );
            }
        }catch ( Exception e )
        {
            log.error(e.getMessage(), e);
        }
        finally
        {
            if ( st != null )
            {
                try{
                    st.close();
                }catch(SQLException sqle)
                {
                    log.error(sqle.getMessage(),sqle);
                }
            }
            CloseConnection( con );
            st = null;
            con = null;
        }

        //  deleting sequence
        SimpleQuery simpleQuery = new SimpleQuery( NativeDatabase.getImplementation().
                getDropSequenceQuery( sIndecesTable + "_id_seq" ) );
        simpleQuery.executeUpdate();

        return bRet;
    }

    /**
     * dodaje do tabeli pm_idx000<sDocClassId> kolumnę odpowiadającą zmiennej<br>
     * wykorzystywane przy dodawaniu lub zapisywaniu indeksu
     * @param indexTable obiekt indeksu dla którego ma zostać dodana kolumna
     * @return true jeśli metoda zakończyła się powodzeniem i false w przeciwnym razie
     */
    private boolean AddIndexToDocClassTable( IndexTable indexTable )
    {
        StringBuilder alterQuery = new StringBuilder( "ALTER TABLE pm_idx000" );
        alterQuery.append( indexTable.getDocclassId() );
        alterQuery.append( ' ' );
        alterQuery.append( HibernateUtil.getDialect().getAddColumnString() );
        alterQuery.append( " idx000" );
        alterQuery.append( indexTable.getId() );
        alterQuery.append( ' ' );
        if(indexTable.getIndexType().compareTo("float") == 0){

            alterQuery.append( HibernateUtil.getDialect().
                    getTypeName(java.sql.Types.DOUBLE) );

        }else if(indexTable.getIndexType().compareTo("integer") == 0){

            alterQuery.append( HibernateUtil.getDialect().
                    getTypeName(java.sql.Types.BIGINT ) );

        }else if(indexTable.getIndexType().compareTo("date") == 0){

            alterQuery.append( HibernateUtil.getDialect().
                    getTypeName(java.sql.Types.DATE) );

        }else if(indexTable.getIndexType().compareTo("dateTime") == 0){

            alterQuery.append( HibernateUtil.getDialect().
                    getTypeName(java.sql.Types.TIMESTAMP) );

        }else{

            alterQuery.append( HibernateUtil.getDialect().
                    getTypeName( java.sql.Types.VARCHAR,
                    NativeDatabase.getImplementation().getVarcharLength(),
                    0, 0 ) );
        }

        SimpleQuery simpleQuery = new SimpleQuery( alterQuery.toString() );
        int result = simpleQuery.executeUpdate();

        if ( result < 0 )
            return false;
        return true;
    }

}
