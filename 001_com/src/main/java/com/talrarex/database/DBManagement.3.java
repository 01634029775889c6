package com.talrarex.database;

import com.talrarex.database.dbspecific.NativeDatabase;
import com.talrarex.database.hibernate.HibernateUtil;
import com.talrarex.database.hibernate.query.SimpleQuery;
import com.valdador.pwfl.persistence.docclasses.DocClassDAO;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

public class DBManagement{
	
	public static Logger log = Logger.getLogger(DBManagement.class);
	
    public boolean moveDocClassUp(Long nDocClassId){
    	
		log.trace("************** moveDocClassUp(Long nDocClassId) **************"); 
    	
    	Session session = null;
    	Transaction transaction = null;
    	boolean bSuccessMove = false;
    	try{
    		
    		session = HibernateUtil.getSession();
    		transaction = session.beginTransaction();
    		
    		DocClassTable docClassToMoveUp = (DocClassTable)session.get(DocClassTable.class, nDocClassId);
    		
    		//tworzenie zapytania
    		//1. pobranie nastêpnego DocClass do zamiany
    		String sHqlQuery1 = "select max(docClassOrderId) as maxOrderId from DocClassTable where docClassOrderId < :docClassOrderId_ToMoveUp ";  
    		Query query1 = session.createQuery(sHqlQuery1.toString());
    		query1.setLong("docClassOrderId_ToMoveUp", docClassToMoveUp.getDocClassOrderId().longValue());
    		Long nDocClassOrderId_ToMoveDown = (Long)query1.uniqueResult();
    		if(nDocClassOrderId_ToMoveDown!=null){
	    		//2. pobranie nastêpnego DocClass do zamiany
	    		//tworzenie zapytania
	    		String sHqlQuery2 = "from DocClassTable where docClassOrderId = :docClassOrderId_ToMoveDown ";
	    		Query query2 = session.createQuery(sHqlQuery2.toString());
	    		query2.setLong("docClassOrderId_ToMoveDown", nDocClassOrderId_ToMoveDown.longValue());
	    		DocClassTable docClassToMoveDown = (DocClassTable)query2.uniqueResult();
	    		
	    		//zamiana
	    		docClassToMoveDown.setDocClassOrderId(docClassToMoveUp.getDocClassOrderId());
	    		docClassToMoveUp.setDocClassOrderId(nDocClassOrderId_ToMoveDown);
	    		
	    		session.update(docClassToMoveUp);
	    		session.update(docClassToMoveDown);
	    		
	    		bSuccessMove = true;
    		}
    		
    		session.flush();
    		transaction.commit();

    	} catch (Exception e) {
    		bSuccessMove = false;
    		log.error(e.getMessage(), e);
    		try{
    			transaction.rollback();
    		} catch(HibernateException he){
    			log.error(he.getMessage(), he);
    		}
    	}
    	
    	return bSuccessMove;
    }
    
    @Deprecated 
    public ArrayList<DocClassTable> GetAllDocClasses()
    {
        return DocClassDAO.getAllDocClasses();
    }
    
    public ArrayList GetAllDocClassesForDirectory( String directoryId )
    {
    	log.trace("******************** GetAllDocClassesForDirectory( String directoryId ) ********************"); 
     
		Session session = null;
		Transaction tx = null;

		try {
			
			String sQuerry = "select z from DocClassTable as z WHERE docClassDirectoryId = '" + String.valueOf(directoryId).replace("'", "''") + "'";

			log.debug("sQuerry: " + sQuerry);
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			List<DocClassTable> records = (List<DocClassTable>)session.createQuery(sQuerry).list();

			session.flush();
			tx.commit();

			return (ArrayList)records;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		} 

		return null;
    }

	@Deprecated 
    public static DocClassTable getDocClass(String id){
		return DocClassDAO.getDocClass(id);
    }

    public Long getMaxOrderDocClass() {
    	log.trace("******************** getMaxOrderDocClass() ********************"); 
		Long id = null; 
		Session session = null;
		Transaction tx = null;

		try {
			
			String sQuerry = "select max(z.docClassOrderId) from DocClassTable as z ";

			log.debug("sQuerry: " + sQuerry);
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			List<Long> records = (List<Long>)session.createQuery(sQuerry).list();
			if(records.size()>0){
				id = records.get(0);
			}
			
			session.flush();
			tx.commit();

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		} 

		return id;
    }

	public DocClassTable getPrevOrderDocClass(String orderId) {
		log.trace("******************** getPrevOrderDocClass( String orderId ) ********************"); 
		Long id = null; 
		Session session = null;
		Transaction tx = null;

		try {
			
			String sQuerry = "select max(z.docClassOrderId) from DocClassTable as z " 
							+ "where docClassOrderId < '" + String.valueOf(orderId).replace("'", "''") + "'";

			log.debug("sQuerry: " + sQuerry);
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			List<Long> records = (List<Long>)session.createQuery(sQuerry).list();
			if(records.size()>0){
				id = records.get(0);
			}
			
			session.flush();
			tx.commit();

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		}
		
		if(id!=null){
			return getDocClassByOrderId(id.toString());
			
		}else{
			return null;
		}
	}

	public DocClassTable getDocClassByOrderId(String orderId) {
		log.trace("******************** getDocClassByOrderId( String orderId ) ********************"); 
		DocClassTable docClassTable = null; 
		Session session = null;
		Transaction tx = null;

		try {
			String sQuerry = "select z from DocClassTable as z " 
							+ "where docClassOrderId = '" + String.valueOf(orderId).replace("'", "''") + "'";
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			List<DocClassTable> records = (List<DocClassTable>)session.createQuery(sQuerry).list();
			if(records.size()>0){
				docClassTable = records.get(0);
			}
			session.flush();
			tx.commit();

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		}
		
		return docClassTable;
	}
	
	public DocClassTable getDocClassByName(String sDocClassName) {
		log.trace("******************** getDocClassByName( String sDocClassName ) ********************"); 
		DocClassTable docClassTable = null; 
		Session session = null;
		Transaction tx = null;

		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			String sQuerry = "select z from DocClassTable as z where  ";
			Query query = session.createQuery(sQuerry + " docClassName = (:docClassName)");
			query.setParameter("docClassName", sDocClassName);

			List<DocClassTable> records = (List<DocClassTable>)query.list();
			if(records.size()>0){
				docClassTable = records.get(0);
			}
			session.flush();
			tx.commit();

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		}
		
		return docClassTable;
	}
	
	public void deleteDocClass( String id ) {
		log.trace("******************** deleteDocClass( String id ) ********************"); 
		Session session = null;
		Transaction tx = null;

		try {
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
    		
    			//usuniêcie powi¹zanych indexów, akcji docClass
    			deleteIndeciesForDocClass( session, id );
    			deleteActionsForDocClass( session, id );
    			deleteLinkConnectionForDocClass( session, id );
    			
    			//pobranie rekordu
    			String sQuerry = "select z from DocClassTable as z where id = '" + String.valueOf(id).replace("'", "''") + "'";
    			List<DocClassTable> records = (List<DocClassTable>)session.createQuery(sQuerry).list();
    			for(DocClassTable docClassTable:records){
    				session.delete(docClassTable);
    			}
    			session.flush();
        		tx.commit();
        		//usuniêcie docklasstabela
        		DeleteDocClassTable( id );

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		}
	}
	
	public List<Map<String,Object>> getAllPositionsList( boolean bExport, String sOrderBy, int iOffset, int iPageSize ){
		
		log.trace("******************** getAllPositionsList() ********************"); 
		
		try{
			Map<String,Type> scalars = new HashMap<String,Type>();
			
			String selectStatement = "select ";
			selectStatement += "pos.id as id, pos.positionname as name, pos.positionsymbol as symbol, ";
			scalars.put( "id", StandardBasicTypes.LONG );
			scalars.put( "name", StandardBasicTypes.STRING );
			scalars.put( "symbol", StandardBasicTypes.STRING );
			
			selectStatement += "hp.id as hpId, hp.positionsymbol as hpSymbol, hp.positionname as hpName, ";
			scalars.put( "hpId", StandardBasicTypes.LONG );
			scalars.put( "hpSymbol", StandardBasicTypes.STRING );
			scalars.put( "hpName", StandardBasicTypes.STRING );
			
			selectStatement += "ou.id as ouId, ou.organizationalunitsymbol as ouSymbol, ou.organizationalunitname as ouName ";
			scalars.put( "ouId", StandardBasicTypes.LONG );
			scalars.put( "ouSymbol", StandardBasicTypes.STRING );
			scalars.put( "ouName", StandardBasicTypes.STRING );
			
			String fromStatement = "from pm_positions pos left outer join pm_positions hp on ";
			fromStatement += "(pos.higherpositionid = " + NativeDatabase.getImplementation().convertedToCharStatement("hp.id") + ") ";
			fromStatement += "left outer join pm_organizationalunits ou on ";
			fromStatement += "(pos.organizationalunitid = " + NativeDatabase.getImplementation().convertedToCharStatement("ou.id") + ") ";
			
			String sQuerry = selectStatement + fromStatement + sOrderBy;
			
			SimpleQuery posSQ = new SimpleQuery(sQuerry, scalars);
			
			List<Map<String,Object>> usersResultList = null;
			if( false == bExport ){
				usersResultList = posSQ.list(iOffset,iPageSize);
			}
			else{
				usersResultList = posSQ.list(-1,-1);
			}
			
			return usersResultList;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		
		return null;
	}

	public int getCountPositionsByParams(String positionName, String positionSymbol, ArrayList<String> positionHigherPositionIds
			, ArrayList<String> positionOrganizationalUnitIds ) {
		
		log.trace("******************** GetCountPositionsByParams( String positionName, "
				+ "String positionSymbol, ArrayList<String> positionHigherPositionIds, ArrayList<String> positionOrganizationalUnitIds ) ********************"); 
		
		try{
			ArrayList<String> sQuerryWhere = new ArrayList<String>();
			
			if(positionName!=null && positionName.trim().compareToIgnoreCase("")!=0){
				//obs³uga gwiazdek
				positionName = positionName.trim().replace("'", "''");
				if(positionName.startsWith("*") && positionName.endsWith("*")){
					positionName = positionName.replaceAll("\\*", "");
					positionName = "%"+positionName.toUpperCase()+"%";
					sQuerryWhere.add("upper(pos.positionname) LIKE '"+positionName+"'");
				}else if(positionName.startsWith("*")){
					positionName = positionName.replaceAll("\\*", "");
					positionName = "%"+positionName.toUpperCase();
					sQuerryWhere.add("upper(pos.positionname) LIKE '"+positionName+"'");
				}else if(positionName.endsWith("*")){
					positionName = positionName.replaceAll("\\*", "");
					positionName = positionName.toUpperCase()+"%";
					sQuerryWhere.add("upper(pos.positionname) LIKE '"+positionName+"'");
				}else{
					positionName = positionName.replaceAll("\\*", "");
					positionName = positionName.toUpperCase();
					sQuerryWhere.add("upper(pos.positionname) = '"+positionName+"'");
				}	
			}
			
			if(positionSymbol!=null && positionSymbol.trim().compareToIgnoreCase("")!=0){
				//obs³uga gwiazdek
				positionSymbol = positionSymbol.trim().replace("'", "''");
				if(positionSymbol.startsWith("*") && positionSymbol.endsWith("*")){
					positionSymbol = positionSymbol.replaceAll("\\*", "");
					positionSymbol = "%"+positionSymbol.toUpperCase()+"%";
					sQuerryWhere.add("upper(pos.positionsymbol) LIKE '"+positionSymbol+"'");
				}else if(positionSymbol.startsWith("*")){
					positionSymbol = positionSymbol.replaceAll("\\*", "");
					positionSymbol = "%"+positionSymbol.toUpperCase();
					sQuerryWhere.add("upper(pos.positionsymbol) LIKE '"+positionSymbol+"'");
				}else if(positionSymbol.endsWith("*")){
					positionSymbol = positionSymbol.replaceAll("\\*", "");
					positionSymbol = positionSymbol.toUpperCase()+"%";
					sQuerryWhere.add("upper(pos.positionsymbol) LIKE '"+positionSymbol+"'");
				}else{
					positionSymbol = positionSymbol.replaceAll("\\*", "");
					positionSymbol = positionSymbol.toUpperCase();
					sQuerryWhere.add("upper(pos.positionsymbol) = '"+positionSymbol+"'");
				}	
			}
			
			if(positionHigherPositionIds!=null && positionHigherPositionIds.size()>0){
				String tmp = "(";
				for(int i = 0; i < positionHigherPositionIds.size(); i++){
					if(i!=positionHigherPositionIds.size()-1){
						tmp += NativeDatabase.getImplementation().convertedToCharStatement("hp.id") 
									+ " = '" + String.valueOf(positionHigherPositionIds.get(i)).replace("'", "''")+"' or ";
					}else{
						tmp += NativeDatabase.getImplementation().convertedToCharStatement("hp.id") 
									+ " = '" + String.valueOf(positionHigherPositionIds.get(i)).replace("'", "''")+"'";
					}
				}
				tmp += ")";
				sQuerryWhere.add(tmp);
			}
			
			if(positionOrganizationalUnitIds!=null && positionOrganizationalUnitIds.size()>0){
				String tmp = "(";
				for(int i = 0; i < positionOrganizationalUnitIds.size(); i++){
					if(i!=positionOrganizationalUnitIds.size()-1){
						tmp += NativeDatabase.getImplementation().convertedToCharStatement("ou.id") 
									+ " = '" + String.valueOf(positionOrganizationalUnitIds.get(i)).replace("'", "''")+"' or ";
					}else{
						tmp += NativeDatabase.getImplementation().convertedToCharStatement("ou.id") 
									+ " = '" + String.valueOf(positionOrganizationalUnitIds.get(i)).replace("'", "''")+"'";
					}
				}
				tmp += ")";
				sQuerryWhere.add(tmp);
			}
			
			String selectStatement = "select count(*) as count ";
			String fromStatement = "from pm_positions pos left outer join pm_positions hp on ";
			fromStatement += "(pos.higherpositionid = " + NativeDatabase.getImplementation().convertedToCharStatement("hp.id") + ") ";
			fromStatement += "left outer join pm_organizationalunits ou on ";
			fromStatement += "(pos.organizationalunitid = " + NativeDatabase.getImplementation().convertedToCharStatement("ou.id") + ") ";
			
			String sQuerry = selectStatement + fromStatement;
			
			if(sQuerryWhere!=null && sQuerryWhere.size()>0){
				sQuerry+="where ";
				for(int i = 0; i < sQuerryWhere.size(); i++){
					if(i!=sQuerryWhere.size()-1){
						sQuerry += sQuerryWhere.get(i)+"and ";
					}else{
						sQuerry += sQuerryWhere.get(i)+" ";
					}
				}
			}
			SimpleQuery query = new SimpleQuery(sQuerry, new Object[][]{{"count", StandardBasicTypes.INTEGER}});
			
			log.debug("sQuerry: " + sQuerry);
			
			int count = ((Integer)query.uniqueResult()).intValue();
			
			log.debug("cunt: " + count);
			
			return count;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			return 0;
		}
	}
	
	public long addNotificationDef( NotificationDefTable notificationDefTable ){
		
		log.trace("******************** addNotificationDef( NotificationDefTable notificationDefTable ) ********************"); 
		
		Session session = null;
		Transaction tx = null;

		try {
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			session.save(notificationDefTable);
			long id = notificationDefTable.getId();
			
			session.flush();
			tx.commit();
			
			return id;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		}
		return -1;
	}
	
	public long changeNotificationDef( NotificationDefTable notificationDefTable ){
		
		log.trace("******************** changeNotificationDef( NotificationDefTable notificationDefTable ) ********************"); 
		
		Session session = null;
		Transaction tx = null;

		try {
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			session.merge(notificationDefTable);

			session.flush();
			tx.commit();
			
			return notificationDefTable.getId();

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		}
		return -1;
	}
	
	public  ArrayList<NotificationDefTable> GetAllNotificationDefs(){
		
		log.trace("******************** GetAllNotificationDefs() ********************"); 
	     
		Session session = null;
		Transaction tx = null;

		try {
			
			String sQuerry = "select z from NotificationDefTable as z ORDER BY name ";

			log.debug("sQuerry: " + sQuerry);
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			List<NotificationDefTable> records = (List<NotificationDefTable>)session.createQuery(sQuerry).list();
			
			log.debug("size: " + records.size());
			
			session.flush();
			tx.commit();

			return (ArrayList)records;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		} 

		return null;

	}
	
	public NotificationDefTable getNotificationDefById( String notificationDefId ){
	    
		log.trace("******************** getNotificationDefById( String notificationDefId ) ********************"); 
	    
		Session session = null;
		Transaction tx = null;
		NotificationDefTable notificationDefTable = null;

		try {
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			
			notificationDefTable = (NotificationDefTable)session.get(NotificationDefTable.class, new Long(notificationDefId));

    		session.flush();
    		tx.commit();

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		}
		return notificationDefTable;
	}
	
	public ArrayList<NotificationDefTable> getNotificationDefByProcessDefId( String processDefId ){
	    
		log.trace("******************** getNotificationDefByProcessDefId( String processDefId ) ********************"); 
		
		Session session = null;
		Transaction tx = null;

		try {
			
			String sQuerry = "select DISTINCT z.notificationDefId from NotificationProcActTable as z where processDefId = '"+String.valueOf(processDefId).replace("'", "''")+"'";

			log.debug("sQuerry: " + sQuerry);
			
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();

			List<String> records = (List<String>)session.createQuery(sQuerry).list();
			log.debug("size: " + records.size());
			
			String notificationDefIds = "";
			for(int i = 0; i < records.size(); i++){
				if(i==records.size()-1){
					notificationDefIds += records.get(i);
				}else{
					notificationDefIds += records.get(i)+", ";
				}
			}
			List<NotificationDefTable> records2 = new ArrayList<NotificationDefTable>();
			if(!notificationDefIds.equals("")){
				String sQuerry2 = "select z from NotificationDefTable as z ";
				
				sQuerry2 += "  WHERE z.id IN ("+notificationDefIds+") ";
				
				log.debug("sQuerry2: " + sQuerry2);	
				records2 = (List<NotificationDefTable>)session.createQuery(sQuerry2).list();
				log.debug("size:"+records2.size());
			}
			session.flush();
			tx.commit();

			return (ArrayList)records2;

		} catch (Exception e) {
			log.error(e.getMessage(), e);
			try{
				tx.rollback();
			} catch(HibernateException he){
				log.error(he.getMessage(), he);
			}
		}

		return null;
	}
}
