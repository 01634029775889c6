package com.talrarex.database;

import com.talrarex.database.hibernate.DatabaseVendor;
import com.talrarex.database.hibernate.HibernateUtil;
import com.valdador.pwfl.archive.DocumentClass;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.persistence.links.LinkDAO;
import com.valdador.pwfl.util.SpringContext;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class DBManagement
{
        public static Logger log = Logger.getLogger( DBManagement.class );

        
	/**
	 * Drops the index column from the index table of the given document class.
	 * @param sDocClassId document class id
	 * @param sIndexId index id
	 * @return result of closing the connection
	 */
	private boolean DeleteIndexFromDocClassTable( String sDocClassId, String sIndexId ){
		boolean bRet = false;
		String sColumnName = "idx000" + sIndexId;
		final String sIndecesTable = "pm_idx000" + sDocClassId;
		final String sQuerry = "ALTER TABLE " + sIndecesTable +
				" DROP COLUMN " + sColumnName;
		Connection con = null;
		Statement st = null;
		try{
			
			con = ConnectToDB();
			st = con.createStatement();
			log.debug("Start querry" );
			log.debug("Querry: " + sQuerry);
			st.execute( sQuerry );
			if(HibernateUtil.getDatabaseVendor() == DatabaseVendor.DB2) {
				st.execute("CALL SYSPROC.ADMIN_CMD('REORG TABLE " + sIndecesTable +"')");
			}
			bRet = true;
			log.debug("End Querry" );

		}catch( Exception e ){
			log.error( e.getMessage(), e );
		}
		finally{
			try { if (st != null) st.close(); } catch (SQLException sqle) { log.error(sqle.getMessage(), sqle); }
			bRet = CloseConnection( con );
		}
		return bRet;
	}

	public long addLink( LinkTable linkTable ){
		log.trace( "******************** addLink( LinkTable linkTable ) ********************" );
		Session session = null;
		Transaction tx =  null;
		long id = 0;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.save( linkTable );

			id = linkTable.getId();

			session.flush();
			tx.commit();
			return id;
		}catch( Exception e ){
			log.error( e.getMessage(), e );

			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
			return -1l;
		}

	}

	public long changeLink( LinkTable linkTable ){
		log.trace( "******************** changeLink( LinkTable linkTable ) ********************" );
		Session session = null;
		Transaction tx =  null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.update( linkTable );
			session.flush();
			tx.commit();
			return linkTable.getId();
		}catch( Exception e ){
			log.error( e.getMessage(), e );

			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
			return -1l;
		}
	}

	public ArrayList GetAllLinks(){
		log.trace( "******************** GetAllLinks() ********************" );
		Session session = null;
		Transaction tx =  null;
		ArrayList array = null;
		String sQuerry ="";
		try{
			sQuerry = "select z from LinkTable as z  " ;
			log.debug( "sQuerry: "  + sQuerry);
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			List<LinkTable> records = session.createQuery(sQuerry).list();
			session.flush();
	        tx.commit();
			array = (ArrayList) records;
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}

		return array;
	}

	
	@Deprecated
	public LinkTable getLink( String id ) {
		return LinkDAO.getLink(id);

	}

	public LinkTable getLinkByName( String sLinkName ){
		log.trace( "******************** getLinkByName( String sLinkName ) ********************" );
		LinkTable linkTable	= null;
		Session session = null;
		Transaction tx =  null;
		String sQuerry ="";
		try{
			sQuerry = "select z from LinkTable as z where linkName = (:linkName)";

			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery(sQuerry);
			query.setParameter( "linkName", sLinkName );
			List<LinkTable> records = query.list();
			if( records.size() > 0 ){
				linkTable = records.get( 0 );
			}
			session.flush();
			tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}


		return linkTable;
	}


	public void deleteLink( String id ) {
		log.trace( "******************** deleteLink( String id ) ********************" );
		Session session = null;
		Transaction tx =  null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			String sQuerry = "select z from LinkTable as z where id = (:id)";
			Query query = session.createQuery(sQuerry);
			query.setParameter( "id", id );
			List<LinkTable> records = query.list();

			for( LinkTable linkTable : records ){
				session.delete( linkTable );
			}
			//deleting indecies for link
			deleteIndeciesForLink( session, id );
			//deleting connections for link
			deleteConnectionsForLink( session, id );
			
			session.flush();
	        tx.commit();

		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}
	}

	//***************************************LINK INDEXES FUNCTIONS **************************************
	public long addLinkIndex( LinkIndexTable linkIndexTable ){
		log.trace( "******************** addLinkIndex( LinkIndexTable linkIndexTable ) ********************" );
		Session session = null;
		Transaction tx =  null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.save( linkIndexTable );


			session.flush();
			tx.commit();
			return linkIndexTable.getId();
		}catch( Exception e ){
			log.error( e.getMessage(), e );

			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
			return -1l;
		}

	}
	public long changeLinkIndex( LinkIndexTable linkIndexTable ){
		log.trace( "******************** changeLinkIndex( LinkIndexTable linkIndexTable ) ********************" );
		Session session = null;
		Transaction tx =  null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.update( linkIndexTable );
			session.flush();
			tx.commit();
			return linkIndexTable.getId();
		}catch( Exception e ){
			log.error( e.getMessage(), e );

			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
			return -1l;
		}
	}

	public ArrayList GetAllLinkIndecies( String linkId ){
		log.trace( "******************** GetAllLinkIndecies( String linkId ) ********************" );
		Session session = null;
		Transaction tx =  null;
		ArrayList array = null;
		String sQuerry ="";
		try{
			sQuerry = "select z from LinkIndexTable as z" +
						" where linkId = (:linkId) " +
						"order by indexOrder";
			log.debug( "sQuerry: "  + sQuerry);
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery(sQuerry);
			query.setParameter( "linkId", linkId );
			List<LinkIndexTable> records = query.list();
			session.flush();
	        tx.commit();
			array = (ArrayList) records;
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}

		return array;
	}

	public LinkIndexTable getLinkIndex( String id ) {

		log.trace( "******************** getLinkIndex( String id ) ********************" );
		LinkIndexTable indexTable = null;


		Session session = null;
		Transaction tx =  null;
		try{

			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			indexTable = (LinkIndexTable) session.get( LinkIndexTable.class, new Long( id )  );


			session.flush();
			tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}


		return indexTable;
	}

	@SuppressWarnings("unchecked")
	public LinkIndexTable getLinkIndexByName( String sLinkId, String sLinkIndexName ){
		log.trace( "******************** getLinkIndexByName( String sLinkId, String sLinkIndexName ) ********************" );
		LinkIndexTable indexTable = null;
		Session session = null;
		Transaction tx =  null;
		try{
			final String sQuerry = "select z from LinkIndexTable as z " +
									"where linkId = (:linkId) " +
									"and indexName = (:indexName) ";


			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			Query query = session.createQuery(sQuerry);
			query.setParameter( "linkId", new Long( sLinkId ) );
			query.setParameter( "indexName", sLinkIndexName );
			List<LinkIndexTable> records = query.list();
			if ( records.size() > 0 ){
				indexTable = (LinkIndexTable)records.get( 0 );
			}

			session.flush();
			tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}
		return indexTable;
	}

	public void deleteLinkIndex( String id ) {
		log.trace( "******************** deleteLinkIndex( String id ) ********************" );
		Session session = null;
		Transaction tx =  null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			final String sQuerry = "select z from LinkIndexTable as z where id = (:id)";
			Query query = session.createQuery(sQuerry);
			query.setParameter( "id", id );
			List<LinkIndexTable> records = query.list();
			for( LinkIndexTable linkIndexTable : records ){
				session.delete( linkIndexTable );
			}
			//deleting link connections
			deleteLinkConnectionForLinkIndex( session, id );

			session.flush();
	        tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}
	}

	/**
	 * Deletes given indecies for link. It works in given session.
	 * @param session session to work in
	 * @param linkId id of link which indecies we want to delete
	 */
	public void deleteIndeciesForLink( Session session, String linkId ){
		log.trace( "************************* deleteIndeciesForLink( Session session, String linkId ) ********************" );
			String sQuerry = "select z from LinkIndexTable as z" +
			" where linkId = (:linkId)";
			Query query = session.createQuery(sQuerry);
			query.setParameter( "linkId", linkId );
			List<LinkIndexTable> records = query.list();
			for( LinkIndexTable linkIndexTable : records ){
				session.delete( linkIndexTable );
			}
	}
	/**
	 * Deletes given indecies for link. Works with own session.
	 * @param linkId id of link which indecies we want to delete
	 */
	public void deleteIndeciesForLink( String linkId ){
		log.trace( "******************** deleteIndeciesForLink( String linkId ) ********************" );
		Session session = null;
		Transaction tx =  null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			deleteIndeciesForLink( session , linkId );
			session.flush();
	        tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}
	}


	//***************************************LINK CONNECTION FUNCTIONS ****************************************************
	public long addLinkConnection( LinkConnectionTable LinkConnectionTable ){
		log.trace( "******************** addLinkConnection( LinkConnectionTable LinkConnectionTable ) ********************" );
		Session session = null;
		Transaction tx =  null;
		long id = 0;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.save( LinkConnectionTable );

			id = LinkConnectionTable.getId();

			session.flush();
			tx.commit();
			return id;
		}catch( Exception e ){
			log.error( e.getMessage(), e );

			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
			return -1l;
		}

	}
	public long changeLinkConnection( LinkConnectionTable LinkConnectionTable ){
		log.trace( "******************** changeLinkConnection( LinkConnectionTable LinkConnectionTable ) ********************" );
		Session session = null;
		Transaction tx =  null;

		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.update( LinkConnectionTable );
			session.flush();
			tx.commit();
		return LinkConnectionTable.getId();
		}catch( Exception e ){
			log.error( e.getMessage(), e );

			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}
		return -1l;
	}

	public ArrayList GetAllLinkConnections(){
		log.trace( "******************** GetAllLinkConnections() ********************" );
		Session session = null;
		Transaction tx = null;
		String sQuerry ="";
		try
		{
			sQuerry = "select z from LinkConnectionTable as z  " ;
			log.debug( "sQuerry: "  + sQuerry);

			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			List<LinkConnectionTable> records = session.createQuery(sQuerry).list();

			session.flush();
	        tx.commit();
			return ( ArrayList<LinkConnectionTable> )records;
		}
		catch( Exception e )
		{
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}

		return null;
	}
	
	@Deprecated
	public ArrayList GetAllLinkConnectionForLink( String linkId ) {
		return LinkDAO.GetAllLinkConnectionForLink(linkId);
		
	}


	public LinkConnectionTable getLinkConnection( String id ) {
		log.trace( "******************** getLinkConnection( String id ) ********************" );
		LinkConnectionTable linkConnectionTable = null;
		Session session = null;
		Transaction tx =  null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			Object o = session.get( LinkConnectionTable.class, new Long( id )  );
			linkConnectionTable = (LinkConnectionTable)o;

			session.flush();
			tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}


		return linkConnectionTable;
	}
	public LinkConnectionTable getLinkConnectionByName( String sLinkConnectionName ){
		log.trace( "******************** getLinkConnectionByName( String sLinkConnectionName ) ********************" );
		LinkConnectionTable linkConnectionTable = null;
		Session session = null;
		Transaction tx =  null;
		String sQuerry ="";
		try{
			sQuerry = "select z from LinkConnectionTable as z where LinkConnectionName = (:linkConnectionName)";

			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			Query query = session.createQuery(sQuerry);
			query.setParameter( "linkConnectionName", sLinkConnectionName );
			List<LinkConnectionTable> records = query.list();
			if( records.size() > 0 ){
				linkConnectionTable = (LinkConnectionTable)records.get( 0 );
			}

			session.flush();
			tx.commit();

		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}

		return linkConnectionTable;
	}
	
	public ArrayList getLinkConnectionByLinkIndex( String linkIndexId ){
		log.trace( "******************** getLinkConnectionByLinkIndex( String linkIndexId ) ********************" );
		Session session = null;
		Transaction tx = null;
		String sQuerry ="";
		try
		{
			sQuerry = "select z from LinkConnectionTable as z where linkIndexId = (:linkIndexId)";
			log.debug( "sQuerry: "  + sQuerry);

			session = HibernateUtil.getSession();

			tx = session.beginTransaction();
			Query query = session.createQuery(sQuerry);
			query.setParameter( "linkIndexId", linkIndexId );
			List<LinkConnectionTable> records = query.list();
	        session.flush();
	        tx.commit();
	        return ( ArrayList<LinkConnectionTable> )records;
		}
		catch( Exception e )
		{
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}

		return null;
	}
	
	public List<LinkConnectionTable> getLinkConnectionByDocumentClassIndex( String indexId ){
		log.trace( "******************** getLinkConnectionByDocumentClassIndex( String indexId ) ********************" );
		Session session = null;
		Transaction tx = null;
		String sQuerry ="";
		try
		{
			sQuerry = "select z from LinkConnectionTable as z where indexId = (:indexId)";
			log.debug( "sQuerry: "  + sQuerry);

			session = HibernateUtil.getSession();

			tx = session.beginTransaction();
			Query query = session.createQuery(sQuerry);
			query.setParameter( "indexId", indexId );
			List<LinkConnectionTable> records = query.list();
	        session.flush();
	        tx.commit();
	        return records;
		}
		catch( Exception e )
		{
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}

		return null;
	}


	public void deleteLinkConnection( String id ) {
		log.trace( "******************** deleteLinkConnection( String id ) ********************" );
		Session session = null;
		Transaction tx =  null;
		try{
			String sQuerry = "select z from LinkConnectionTable as z where id = (:id)";
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery(sQuerry);
			query.setParameter( "id", id );
			List<LinkConnectionTable> records = query.list();
			for( LinkConnectionTable linkConnectionTable : records ){
				session.delete( linkConnectionTable );
			}
			session.flush();
	        tx.commit();
		}catch( Exception e ){
		log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}

	}

	/**
	 * Deletes given link connections from link. Works in given session.
	 * @param session session to works in
	 * @param linkId link id which connections we want to delete
	 */
	public void deleteConnectionsForLink( Session session, String linkId ){
		log.trace( "************************* deleteConnectionsForLink( Session session, String linkId ) ********************" );
		String sQuerry = "select z from LinkConnectionTable as z" +
			" where linkId = (:linkId)";
			Query query = session.createQuery(sQuerry);
			query.setParameter( "linkId", linkId );
			List<LinkConnectionTable> records = query.list();
			for( LinkConnectionTable linkConnectionTable : records ){
				session.delete( linkConnectionTable );
			}
	}

	/**
	 * Deletes connections from link. Works with own session.
	 * @param linkId link id which connections we want to delete
	 */
	public void deleteConnectionsForLink( String linkId ){
		log.trace( "******************** deleteConnectionsForLink( String linkId ) ********************" );
		Session session = null;
		Transaction tx = null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			deleteConnectionsForLink( session , linkId );
			session.flush();
	        tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}
	}

	/**
	 * Deletes link connections from document class. Works in given session.
	 * @param session session to works in
	 * @param docclassId document class id
	 */
	public void deleteLinkConnectionForDocClass( Session session, String docclassId ){
		log.trace( "************************* deleteLinkConnectionForDocClass( Session session, String docclassId ) ********************" );
			final String sQuerry = "select z from LinkConnectionTable as z" +
			" where docClassId = (:docClassId)";
			Query query = session.createQuery(sQuerry);
			query.setParameter( "docClassId", docclassId );
			List<LinkConnectionTable> records = query.list();
			for( LinkConnectionTable linkConnectionTable : records ){
				session.delete( linkConnectionTable );
			}
	}

	/**
	 * Deletes link connections from document class. Works in its own session.
	 * @param docclassId document class id which connections we want to delete.
	 */
	public void deleteLinkConnectionForDocClass( String docclassId ){
		log.trace( "******************** deleteLinkConnectionForDocClass( String docclassId ) ********************" );
		Session session = null;
		Transaction tx = null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			deleteLinkConnectionForDocClass( session , docclassId );
			session.flush();
	        tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}
	}

	/**
	 * Deletes given link connections from link index. Works in given session.
	 * @param session session to works in
	 * @param linkIndexId link index id which connections we want to delete
	 */
	public void deleteLinkConnectionForLinkIndex( Session session, String linkIndexId ){
		log.trace( "******************** deleteLinkConnectionForLinkIndex( Session session, String linkIndexId ) ********************" );
			final String sQuerry = "select z from LinkConnectionTable as z where linkIndexId = (:linkIndexId)";
			Query query = session.createQuery(sQuerry);
			query.setParameter( "linkIndexId", linkIndexId );
			List<LinkConnectionTable> records = query.list();
			if( records.size() > 0 ){
				for( LinkConnectionTable linkConnectionTable : records ){
					session.delete( linkConnectionTable );
				}
			}
	}
	/**
	 * Deletes link connections from link index. Works in its own session.
	 * @param linkIndexId link index id which connections we want to delete.
	 */
	public void deleteLinkConnectionForLinkIndex( String linkIndexId ){
		log.trace( "******************** deleteLinkConnectionForLinkIndex( String linkIndexId ) ********************" );
		Session session = null;
		Transaction tx = null;
		try{
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			deleteLinkConnectionForLinkIndex( session , linkIndexId );
			session.flush();
	        tx.commit();
		}catch( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			}catch(HibernateException he){
				log.error( he.getMessage(), he );
			}
		}
	}
	
	//***************************************DOC CLASS CONDITION PROTECTION FUNCTIONS **********************************

	/**
	 * Function is obsolete.     	 
	 * @deprecated   
	 */
	@Deprecated
	public long addDocClassConditionProtection( DocClassConditionProtectionTable docClassConditionProtectionTable ){
		DocumentProtectionService dps = (DocumentProtectionService) SpringContext.getBean(DocumentProtectionService.class);
		DocumentProtection dp = this.buildDocumentProtection(docClassConditionProtectionTable);
		dps.createDocumentProtection(dp);
		return dp.getId();
	}
		
	private DocumentProtection buildDocumentProtection(DocClassConditionProtectionTable docClassConditionProtectionTable) {
		@SuppressWarnings("unused")
		DocumentProtectionService dps = (DocumentProtectionService) SpringContext.getBean(DocumentProtectionService.class);
		DocumentProtection dp = new DocumentProtection();
		dp.setCondition(docClassConditionProtectionTable.getCondition());
		dp.setConditionType(docClassConditionProtectionTable.getConditionType());
		DocumentClass dc = new DocumentClass(Long.valueOf(docClassConditionProtectionTable.getDocClassId()));
		dp.setDocumentClass(dc);
		dp.setIsGroup(Boolean.valueOf(docClassConditionProtectionTable.getIsGroup()));
		dp.setProtector(docClassConditionProtectionTable.getProtector());
		dp.setUserId(docClassConditionProtectionTable.getUserId());
		return dp;

	}


}
