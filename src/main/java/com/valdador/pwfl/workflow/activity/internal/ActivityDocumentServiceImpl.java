/*
 * Manages the links between archive files and workflow activities, stored as ActivityDocument
 * rows. Most methods build Hibernate criteria over the process, activity and file associations,
 * then delete or return the matching links inside a Spring transaction. rewriteProcessDocuments
 * works instead on entities pending in a Shark transaction, copying documents onto a newly started
 * activity. Those documents come from the previous activities, or, when there are none, from
 * entries that name no activity. For previous activities, getDocumentsFromActivity merges the
 * pending entries with links already stored, reading the stored links in a programmatic
 * transaction on the Hibernate manager.
 */
package com.valdador.pwfl.workflow.activity.internal;

import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.FileFinder;
import com.valdador.pwfl.archive.WfDocument;
import com.valdador.pwfl.shark.ActivityDocumentDo;
import com.valdador.pwfl.transaction.ExtendedSharkTransaction;
import com.valdador.pwfl.transaction.InternalSharkTransactionManager;
import com.valdador.pwfl.transaction.support.SharkTransactionInternalUtils;
import com.valdador.pwfl.util.EditableServiceImpl;
import com.valdador.pwfl.util.exception.ServiceException;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityDocument;
import com.valdador.pwfl.workflow.activity.ActivityDocumentDao;
import com.valdador.pwfl.workflow.activity.ActivityDocumentService;
import com.valdador.pwfl.workflow.activity.ActivityEntity;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.enhydra.shark.api.SharkTransaction;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.orm.hibernate4.HibernateTransactionManager;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

@Service("activityDocumentService")
public class ActivityDocumentServiceImpl extends EditableServiceImpl<ActivityDocument, Long, ActivityDocumentDao> implements ActivityDocumentService {

	/**
	 * Backs the TransactionTemplate in getDocumentsFromActivity, which needs its own transaction
	 * for the database read.
	 */
	@Autowired
	HibernateTransactionManager htm;
	
	@Autowired
    private InternalSharkTransactionManager txManager;
	
	@Autowired
	private FileFinder ff;
	
	@Autowired
	private ActivityService as;
	
	@Autowired
	private ActivityFinder af;
	
	@Autowired
	private ProcessService ps;
	
	@Autowired
	private DocumentService ds;
	
	/**
	 * Setter injection fills the dao field inherited from EditableServiceImpl, which
	 * updateActivityDocument writes through.
	 */
	@Autowired
	public void setDao(ActivityDocumentDao dao) {
		this.dao = dao;
	}
	
	public void updateActivityDocument(ActivityDocument ad) {
		this.dao.update(ad);
	}
	
	@Transactional
	public boolean hasDocuments(ActivityEntity act) {
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityDocument.class);
		dc.add(Restrictions.eq("activity", act));
		if (findByCriteria(dc).isEmpty()) 
			return false;
		else 
			return true;
	}
	
	@Transactional
	@Override
	public void detachDocument(Long fileId, String processId) {
		final WfDocument doc = this.ds.getDocument(fileId);
		this.detachDocument(doc, processId);
	}
	
	@Transactional
	@Override
	public void detachDocument(WfDocument document, String processId) {
		List<Activity> opened = this.af.findOpenedActivities(processId);
		for (Activity activity : opened) {
			DetachedCriteria dc = DetachedCriteria.forClass(ActivityDocument.class);
			dc.createAlias("activity", "activity");
			dc.add(Restrictions.eq("activity.activityId", activity.getActivityId()));
			dc.createAlias("file", "file");
			dc.add(Restrictions.eq("file.id", document.getFile().getId()));
			List<ActivityDocument> ads = findByCriteria(dc);
			for (ActivityDocument ad : ads) {
				delete(ad); 
			}
		}
	}
	
	@Transactional
	@Override
	public void detachDocumentFromActivity(Long fileId, String processId, String activityId) {
		final WfDocument doc = ds.getDocument(fileId);
		this.detachDocumentFromActivity(doc, processId, activityId);
	}
	
	@Transactional
	@Override
	public void detachDocumentsFromActivity(List<Long> fileIds, String processId, String activityId) {
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityDocument.class);
		dc.createAlias("process", "process");
		dc.add(Restrictions.eq("process.processId", processId));
		dc.createAlias("activity", "activity");
		dc.add(Restrictions.eq("activity.activityId", activityId));
		dc.createAlias("file", "file");
		dc.add(Restrictions.in("file.id", fileIds));
		List<ActivityDocument> ads = findByCriteria(dc);
		for (ActivityDocument ad : ads) {
			delete(ad); 
		}
	}
	
	@Transactional
	@Override
	public void detachDocumentFromActivity(WfDocument document, String processId, String activityId) {
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityDocument.class);
		dc.createAlias("process", "process");
		dc.add(Restrictions.eq("process.processId", processId));
		dc.createAlias("activity", "activity");
		dc.add(Restrictions.eq("activity.activityId", activityId));
		dc.createAlias("file", "file");
		dc.add(Restrictions.eq("file.id", document.getFile().getId()));
		ActivityDocument ad = findOne(dc);
		if (null != ad)
			delete(ad); 
	}
	
	/**
	 * REQUIRES_NEW runs the deletion in a separate transaction that commits on its own, so the
	 * removal of all the process's links stands even if the caller's transaction later rolls back.
	 */
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	@Override
	public void detachAllDocumentsFromProcess(String processId) {
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityDocument.class);
		dc.createAlias("process", "process");
		dc.add(Restrictions.eq("process.processId", processId));
		List<ActivityDocument> ads = findByCriteria(dc);
		for (ActivityDocument ad : ads) {
			delete(ad); 
		}
	}
	
	@Transactional
	@Override
	public List<ActivityDocument> getActivityDocuments(Long fileId) {
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityDocument.class);
		dc.createAlias("file", "file");
		dc.add(Restrictions.eq("file.id", fileId));
		return findByCriteria(dc);
	}

	@Override
	public void rewriteProcessDocuments(final String processId, final String newActivityId, final List<String> prevActivities, SharkTransaction st) {
		
		ExtendedSharkTransaction tx = (ExtendedSharkTransaction) st;
		
		// jak nie ma wczesniejszej aktywnosci zeby wziac doc
		if(prevActivities.isEmpty()) {
			// Only pending entries with a blank activity id, such as documents attached to the
			// process before any activity ran, are copied here. There is no file-id check, so two
			// such entries for one file give two copies.
			List<ActivityDocumentDo> docs = tx.getEntities(ActivityDocumentDo.class);
			for (ActivityDocumentDo ado : docs) {
				if(StringUtils.isBlank(ado.getActivityId())) {
					try {
						ActivityDocumentDo add = new ActivityDocumentDo(processId, newActivityId, ado.getUserId(), ado.getFileId(), 
								ado.getFileVersionId(), ado.getDate(), false);
						// The new entity needs the Shark object ids of the process and the new
						// activity, resolved through the transaction; a failure there aborts the
						// call as a ServiceException.
						add.setProcId(SharkTransactionInternalUtils.getProcessObjectId(processId, tx));
						add.setActId(SharkTransactionInternalUtils.getActivityObjectId(processId, newActivityId, tx));
						tx.addEntity(add);
					} catch (Exception e) {
						throw new ServiceException(e);
					}
				}
			}
		}
		// jest wczesniejsza aktywnosc zeby wziac z niej doc
		else {
			// Tracks copied file ids so that a file held by several previous activities is linked
			// once. It takes user, version and date from the first activity in prevActivities
			// order that has the file: for [A, B] both holding file 7, the copy comes from A.
			Set<Long> fileIds = new HashSet<Long>(); 
			for (String activityId : prevActivities) {
				for (ActivityDocumentDo doc : getDocumentsFromActivity(processId, activityId, tx)) {
					Long fileId = doc.getFileId();
					if(!fileIds.contains(fileId)) {
						fileIds.add(fileId);
						try {
							ActivityDocumentDo add = new ActivityDocumentDo(processId, newActivityId, doc.getUserId(), fileId, 
									doc.getFileVersionId(), doc.getDate(), false);
							add.setProcId(SharkTransactionInternalUtils.getProcessObjectId(processId, tx));
							add.setActId(SharkTransactionInternalUtils.getActivityObjectId(processId, newActivityId, tx));
							tx.addEntity(add);
						} catch (Exception e) {
							throw new ServiceException(e);
						}
					}
				}
			}
		}
		
	}

	/**
	 * Starts from all pending entities and drops those bound to a different activity. It keeps
	 * those bound to this activity and those with a blank activity id, so blank entries are copied
	 * in this branch too. It then adds stored links from the database for files not yet in the
	 * list.
	 */
	private List<ActivityDocumentDo> getDocumentsFromActivity(final String processId, final String activityId, ExtendedSharkTransaction st) {
		List<ActivityDocumentDo> docs = st.getEntities(ActivityDocumentDo.class);
		List<ActivityDocumentDo> toRemove = new ArrayList<ActivityDocumentDo>();
		for (ActivityDocumentDo activityDocumentDo : docs) {
			if(StringUtils.isNotBlank(activityDocumentDo.getActivityId()) && !activityDocumentDo.getActivityId().equals(activityId)) {
				toRemove.add(activityDocumentDo);
			}
		}
		docs.removeAll(toRemove);
		// This method has no @Transactional, so the template wraps the criteria query and the
		// association getters used in mergeDocs in one Hibernate transaction.
		TransactionTemplate tt = new TransactionTemplate(htm);
		List<ActivityDocumentDo> documents = tt.execute(new TransactionCallback<List<ActivityDocumentDo>>() {
			@Override
			public List<ActivityDocumentDo> doInTransaction(TransactionStatus status) {
				List<ActivityDocument> aDocs = getActivityDocuments(processId, activityId);
				mergeDocs(aDocs, docs);
				return docs;
			}
		});
		return documents;
	}
	
	/**
	 * Lists the stored links of one activity within one process; it relies on the caller's
	 * transaction.
	 */
	private List<ActivityDocument> getActivityDocuments(String processId, String activityId) {
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityDocument.class);
		dc.createAlias("process", "process");
		dc.createAlias("activity", "activity");
		dc.add(Restrictions.eq("process.processId", processId));
		dc.add(Restrictions.eq("activity.activityId", activityId));
		
		List<ActivityDocument> docs = findByCriteria(dc);
		return docs;
	}
	
	/**
	 * Pending entries take precedence: if file 5 is both pending and stored, only the pending
	 * entry stays. The set is filled once before the loop and never updated, so two stored links
	 * for the same file both get added.
	 */
	private void mergeDocs(List<ActivityDocument> aDocs, List<ActivityDocumentDo> docs) {
		Set<Long> fileIds = new HashSet<Long>();
		for (ActivityDocumentDo doc : docs) {
			fileIds.add(doc.getFileId());
		}
		for (ActivityDocument doc : aDocs) {
			if(!fileIds.contains(doc.getFile().getId())) {
				try {
					ActivityDocumentDo ad = new ActivityDocumentDo(doc.getProcess().getProcessId(), doc.getActivity().getActivityId(), doc.getUser().getObjectId(), 
							doc.getFile().getId(), doc.getVersion().getId(), doc.getDate(), false);
					docs.add(ad);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
	
	@Transactional
	public ActivityDocument getActivityDocument(long fileId, String activityId) {
		DetachedCriteria dc = DetachedCriteria.forClass(ActivityDocument.class);
		dc.createAlias("file", "file");
		dc.createAlias("activity", "activity");
		dc.add(Restrictions.eq("file.id", fileId));
		dc.add(Restrictions.eq("activity.activityId", activityId));
		List<ActivityDocument> docs = findByCriteria(dc);
		if(docs.isEmpty()) 
			return null;
		else 
			return docs.get(0);
	}

}
