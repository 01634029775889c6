package com.talrarex.database;
import com.talrarex.database.hibernate.HibernateUtil;
import com.valdador.pwfl.persistence.comments.CommentDAO;
import java.util.ArrayList;
import java.util.List;
import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class DBManagement {

	public static Logger log = Logger.getLogger(DBManagement.class);

	public ArrayList<NotificationDefTable> getNotificationDefByProcessDefIdAndActivityDefId( String processDefId, String activityDefId ){
		log.trace( "******************** getNotificationDefByProcessDefIdAndActivityDefId( String processDefId, String activityDefId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select DISTINCT z.notificationDefId from NotificationProcActTable as z where processDefId = :processDefId ";
			if( activityDefId == null ){
				sQuerry += "and (activityDefId = '' or activityDefId is null)";
			}else{
				sQuerry += "and activityDefId = :activityDefId";
			}
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "processDefId", processDefId );
			if( activityDefId != null ){
				query.setParameter( "activityDefId", activityDefId );
			}
			List<String> records = query.list();
			log.debug( "size: " + records.size() );
			List<NotificationDefTable> records2 = null;
			if ( records.size() > 0 ) {
				String sQuerry2 = "select z from NotificationDefTable as z WHERE z.id IN (:notificationDefIds) ";
				log.debug( "sQuerry2: " + sQuerry2 );
				Query query2 = session.createQuery( sQuerry2 );
				query2.setParameterList( "notificationDefIds", records );
				records2 = query2.list();
				log.debug( "size: " + records2.size() );
			}
			session.flush();
			tx.commit();
			return (ArrayList<NotificationDefTable>) records2;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			
			return null;
		}
	}
	
	public void deleteNotificationDef( String notificationDefId ){
		log.trace( "******************** deleteNotificationDef( String notificationDefId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			String sQuerry = "select z from NotificationDefTable as z where id = :id";
			Query query = session.createQuery( sQuerry );
			query.setParameter( "id", notificationDefId );
			List<NotificationDefTable> records = query.list();
			if ( records.size() > 0 ) {
				for ( NotificationDefTable notificationDefTable : records ){
					deleteNotificationProcActByNotificationDefId( session, notificationDefId );
					deleteNotificationRecipientByNotificationDefId( session, notificationDefId );
					deleteNotificationsByNotificationDefId( session, notificationDefId );
					session.delete( notificationDefTable );
				}
			}
			session.flush();
			tx.commit();
		} catch ( Exception e ) {
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		} 
	}
	
	/******************** NotificationProcAct ********************/
	
	public long addNotificationProcAct( NotificationProcActTable notificationProcActTable ){
		log.trace( "******************** addNotificationProcAct( NotificationProcActTable notificationProcActTable ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.save( notificationProcActTable );
			long id = notificationProcActTable.getId();
			session.flush();
			tx.commit();
			
			return id;
		} catch ( Exception e ) {
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return -1;
		} 
	}

    public void transferNotifications( Session hs, String sourceUser, String targetUser ) throws Exception
    {
    	final String hql = "update NotificationRecipientTable set recipientVal=:targetUser where recipientVal=:sourceUser";

        Query q = hs.createQuery( hql );
        q.setParameter("sourceUser", sourceUser);
        q.setParameter("targetUser", targetUser);
        q.executeUpdate();
    }

	@SuppressWarnings( "unchecked" )
	public ArrayList<NotificationProcActTable> GetAllNotificationProcAct(){
		log.trace( "******************** GetAllNotificationProcAct() ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationProcActTable as z ORDER BY notificationDefId ";
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			List<NotificationProcActTable> records = session.createQuery( sQuerry ).list();
			log.debug( "size: " + records.size() );
			session.flush();
			tx.commit();
			return (ArrayList<NotificationProcActTable>) records;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			
			return null;
		}
	}
	
	@SuppressWarnings( "unchecked" )
	public ArrayList<NotificationProcActTable> getNotificationProcActByNotificationDefId( String notificationDefId ){
		log.trace( "******************** getNotificationProcActByNotificationDefId( String notificationDefId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationProcActTable as z where notificationDefId = :notificationDefId";
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "notificationDefId", notificationDefId );
			List<NotificationProcActTable> records = query.list();
			log.debug( "size: " + records.size() );
			session.flush();
			tx.commit();
			return (ArrayList<NotificationProcActTable>) records;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			
			return null;
		}
	}
	
	@SuppressWarnings( "unchecked" )
	public ArrayList<NotificationProcActTable> getNotificationProcActByProcessDefId( String processDefId ){
		log.trace( "******************** getNotificationProcActByProcessDefId( String processDefId )********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationProcActTable as z where processDefId = :processDefId";
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "processDefId", processDefId );
			List<NotificationProcActTable> records = query.list();
			log.debug( "size: " + records.size() );
			session.flush();
			tx.commit();
			return (ArrayList<NotificationProcActTable>) records;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			
			return null;
		}
	}
	
	public void deleteNotificationProcActByNotificationDefId( Session session, String notificationDefId ){
		log.trace( "************************* deleteNotificationProcActByNotificationDefId( Session session, String notificationDefId ) ********************" );
		
		String sQuerry = "select z from NotificationProcActTable as z where notificationDefId = :notificationDefId";
		Query query = session.createQuery( sQuerry );
		query.setParameter( "notificationDefId", notificationDefId );
		List<NotificationProcActTable> records = query.list();
		if ( records.size() > 0 ) {
			for ( NotificationProcActTable notificationProcActTable : records ){
				session.delete( notificationProcActTable );
			}
		}
	}
	
	public void deleteNotificationProcActByNotificationDefId( String notificationDefId ){
		log.trace( "******************** deleteNotificationProcActByNotificationDefId( String notificationDefId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			deleteNotificationProcActByNotificationDefId( session, notificationDefId );
			session.flush();
			tx.commit();
		} catch ( Exception e ) {
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		}
	}
	
	public void deleteNotificationProcActById( String notificationProcActId ){
		log.trace( "******************** deleteNotificationProcActById( String notificationProcActId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationProcActTable as z where id = :id";
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "id", notificationProcActId );
			List<NotificationProcActTable> records = query.list();
			for ( NotificationProcActTable notificationProcActTable : records ){
				session.delete( notificationProcActTable );
			}
			session.flush();
			tx.commit();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		} 
	}
	
	
	/******************** NotificationRecipient ********************/
	
	public long addNotificationRecipient( NotificationRecipientTable notificationRecipientTable ){
		log.trace( "******************** addNotificationRecipient( NotificationRecipientTable notificationRecipientTable ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.save( notificationRecipientTable );
			long id = notificationRecipientTable.getId();
			session.flush();
			tx.commit();
			
			return id;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return -1;
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<NotificationRecipientTable> GetAllNotificationRecipient(){
		log.trace( "******************** GetAllNotificationRecipient() ********************" );
		
		Session session = null;
		Transaction tx = null;
		try{
			String sQuerry = "select z from NotificationRecipientTable as z ORDER BY notificationDefId ";
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			List<NotificationRecipientTable> records = session.createQuery( sQuerry ).list();
			log.debug( "size: " + records.size() );
			session.flush();
			tx.commit();
			return (ArrayList<NotificationRecipientTable>) records;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<NotificationRecipientTable> getNotificationRecipientByNotificationDefId( String notificationDefId ){
		log.trace( "******************** getNotificationRecipientByNotificationDefId( String notificationDefId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationRecipientTable as z where notificationDefId = :notificationDefId";
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "notificationDefId", notificationDefId );
			List<NotificationRecipientTable> records = query.list();
			log.debug( "size: " + records.size() );
			session.flush();
			tx.commit();
			return (ArrayList<NotificationRecipientTable>) records;
		} catch ( Exception e ) {
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return null;
		}
	}
	
	public void deleteNotificationRecipientByNotificationDefId( Session session, String notificationDefId ){
		log.trace( "************************* deleteNotificationRecipientByNotificationDefId( Session session, String notificationDefId ) ********************" );
		
		String sQuerry = "select z from NotificationRecipientTable as z where notificationDefId = :notificationDefId";
		Query query = session.createQuery( sQuerry );
		query.setParameter( "notificationDefId", notificationDefId );
		List<NotificationRecipientTable> records = query.list();
		if ( records.size() > 0 ) {
			for ( NotificationRecipientTable notificationRecipientTable : records ){
				session.delete( notificationRecipientTable );
			}
		}
	}
	
	public void deleteNotificationRecipientByNotificationDefId( String notificationDefId ){
		log.trace( "******************** deleteNotificationRecipientByNotificationDefId( String notificationDefId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			deleteNotificationRecipientByNotificationDefId( session, notificationDefId );
			session.flush();
			tx.commit();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		}
	}
	
	public void deleteNotificationRecipientById( String notificationRecipientId ){
		log.trace( "******************** deleteNotificationRecipientById( String notificationRecipientId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationRecipientTable as z where id = :id";
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "id", notificationRecipientId );
			List<NotificationRecipientTable> records = query.list();
			for ( NotificationRecipientTable notificationRecipientTable : records ){
				session.delete( notificationRecipientTable );
			}
			session.flush();
			tx.commit();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		}
	}
	
	public void deleteNotificationRecipientById( String notificationRecipientType, String notificationRecipientVal ){
		log.trace( "******************** deleteNotificationRecipientById( String notificationRecipientType, String notificationRecipientVal ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationRecipientTable as z where recipientType = :recipientType and recipientVal = :recipientVal";
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "recipientType", notificationRecipientType );
			query.setParameter( "recipientVal", notificationRecipientVal );
			List<NotificationRecipientTable> records = query.list();
			for ( NotificationRecipientTable notificationRecipientTable : records ){
				session.delete( notificationRecipientTable );
			}
			session.flush();
			tx.commit();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		} 
	}
	
	
	/******************** Notifications ********************/
	
	public long addNotification( NotificationsTable notificationsTable ){
		log.trace( "******************** addNotification( NotificationsTable notificationsTable ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.save( notificationsTable );
			long id = notificationsTable.getId();
			session.flush();
			tx.commit();
			
			return id;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return -1;
		} 
	}
	
	public long changeNotification( NotificationsTable notificationsTable ){
		log.trace( "******************** changeNotification( NotificationsTable notificationsTable ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			session.update( notificationsTable );
			session.flush();
			tx.commit();
			return notificationsTable.getId();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return -1;
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<NotificationsTable> GetAllNotifications(){
		log.trace( "******************** GetAllNotifications() ********************" );
		
		Session session = null;
		Transaction tx = null;
		try{
			String sQuerry = "select z from NotificationsTable as z ORDER BY notificationDefId ";
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			List<NotificationsTable> records = session.createQuery( sQuerry ).list();
			log.debug( "size: " + records.size() );
			session.flush();
			tx.commit();
			return (ArrayList<NotificationsTable>) records;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<NotificationsTable> getNotificationsByProcessId( String processId ){
		log.trace( "******************** getNotificationsByProcessId( String processId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationsTable as z where processId = :processId";
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "processId", processId );
			List<NotificationsTable> records = query.list();
			log.debug( "size: " + records.size() );
			session.flush();
			tx.commit();
			return (ArrayList<NotificationsTable>) records;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return null;
		}
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<NotificationsTable> getNotificationsByActivityId( String activityId ){
		log.trace( "******************** getNotificationsByActivityId( String activityId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationsTable as z where activityId = :activityId";
			log.debug( "sQuerry: " + sQuerry );
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "activityId", activityId );
			List<NotificationsTable> records = query.list();
			log.debug( "size: " + records.size() );
			session.flush();
			tx.commit();
			return (ArrayList<NotificationsTable>) records;
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
			return null;
		} 
	}
	
	public void deleteNotificationsById( String notificationId ){
		log.trace( "******************** deleteNotificationsById( String notificationId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationsTable as z where id = :id";
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "id", notificationId );
			List<NotificationsTable> records = query.list();
			for ( NotificationsTable notificationsTable : records ){
				session.delete( notificationsTable );
			}
			session.flush();
			tx.commit();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		}
	}
	
	public void deleteNotificationsByProcessId( String processId ){
		log.trace( "******************** deleteNotificationsByProcessId( String processId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			String sQuerry = "select z from NotificationsTable as z where processId = :processId and activityId = ''";
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "processId", processId );
			List<NotificationsTable> records = query.list();
			for ( NotificationsTable notificationsTable : records ){
				session.delete( notificationsTable );
			}
			session.flush();
			tx.commit();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		} 
	}
	
	public void deleteNotificationsByActivityId( String activityId ){
		log.trace( "******************** deleteNotificationsByActivityId( String activityId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try  {
			String sQuerry = "select z from NotificationsTable as z where activityId = :activityId";
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			Query query = session.createQuery( sQuerry );
			query.setParameter( "activityId", activityId );
			List<NotificationsTable> records = query.list();
			for ( NotificationsTable notificationsTable : records ){
				session.delete( notificationsTable );
			}
			session.flush();
			tx.commit();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		} 
	}
	
	public void deleteNotificationsByNotificationDefId( Session session, String notificationDefId ){
		log.trace( "************************* deleteNotificationsByNotificationDefId( Session session, String notificationDefId ) ********************" );
		
		String sQuerry = "select z from NotificationsTable as z where notificationDefId = :notificationDefId";
		Query query = session.createQuery( sQuerry );
		query.setParameter( "notificationDefId", notificationDefId );
		List<NotificationsTable> records = query.list();
		if ( records.size() > 0 ){
			for ( NotificationsTable notificationsTable : records ){
				session.delete( notificationsTable );
			}
		}
	}
	
	public void deleteNotificationsByNotificationDefId( String notificationDefId ){
		log.trace( "******************** deleteNotificationsByNotificationDefId( String notificationDefId ) ********************" );
		
		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateUtil.getSession();
			tx = session.beginTransaction();
			deleteNotificationsByNotificationDefId( session, notificationDefId );
			session.flush();
			tx.commit();
		} catch ( Exception e ){
			log.error( e.getMessage(), e );
			try{
				tx.rollback();
			} catch ( HibernateException he ) {
				log.error( he.getMessage(), he );
			}
		}
	}
	
	/******************** Comments ***********************/
	
	@Deprecated
	public long addComments( CommentsTable commentsTable ){
		return CommentDAO.addComment(commentsTable);
	}
	@Deprecated
	public long changeComment( CommentsTable commentsTable ){
		return CommentDAO.changeComment(commentsTable);
	}
	@Deprecated
	public ArrayList GetAllCommentsForProcess( String sProcessId ){
		return CommentDAO.getAllCommentsForProcess(sProcessId);
	}
	@Deprecated
	public CommentsTable getComment( String id ){
		return CommentDAO.getComment(id);
	}
	@Deprecated
	public CommentsTable getCommentForTime( String sProcessId, Long LTime ){
		return CommentDAO.getCommentForTime(sProcessId, LTime);
	}
	@Deprecated
	public void deleteComment( String id ){
		CommentDAO.deleteComment(Long.valueOf(id));
	}
}
