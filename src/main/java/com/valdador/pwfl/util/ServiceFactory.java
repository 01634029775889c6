/*
 * Static getters for the service beans of processes, activities, comments, archive, users,
 * structure, substitutions and sequences, each resolved by type from SpringContext on every call,
 * plus a factory for generic entity services. The generic service does not come from the context:
 * getCustomService builds a new CustomServiceImpl for the given entity class on each call and has
 * the context's bean factory inject its dependencies. Two calls therefore give two separate
 * instances, and each lives only as long as the caller keeps it.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.administration.structure.RoleService;
import com.valdador.pwfl.administration.structure.StructureService;
import com.valdador.pwfl.administration.substitution.SubstitutionService;
import com.valdador.pwfl.administration.user.UserService;
import com.valdador.pwfl.administration.user.UserSettingsService;
import com.valdador.pwfl.archive.ArchiveStorageService;
import com.valdador.pwfl.archive.DocumentClassActionService;
import com.valdador.pwfl.archive.DocumentClassService;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.archive.DocumentService;
import com.valdador.pwfl.archive.DocumentTemplateService;
import com.valdador.pwfl.archive.FileService;
import com.valdador.pwfl.database.sequence.SequenceService;
import com.valdador.pwfl.support.CustomService;
import com.valdador.pwfl.support.CustomServiceImpl;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.CommentService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.io.Serializable;

/**
 * Statyczny dostęp do usług (beanów Springa).
 */
public class ServiceFactory {

	public static ProcessService getProcessService() {
		return SpringContext.getBean(ProcessService.class);
	}

	public static ActivityService getActivityService() {
		return SpringContext.getBean(ActivityService.class);
	}

	public static DocumentClassService getDocumentClassService() {
		return SpringContext.getBean(DocumentClassService.class);
	}

	public static UserService getUserService() {
		return SpringContext.getBean(UserService.class);
	}

	public static DocumentService getDocumentService() {
		return SpringContext.getBean(DocumentService.class);
	}

	public static RoleService getRoleService() {
		return SpringContext.getBean(RoleService.class);
	}

	public static FileService getFileService() {
		return SpringContext.getBean(FileService.class);
	}

	/**
	 * Same lookup as CoreServiceFactory offers for this service and for the protection service
	 * below.
	 */
	public static DocumentClassActionService getDocumentClassActionService() {
		return SpringContext.getBean(DocumentClassActionService.class);
	}

	public static DocumentProtectionService getDocumentProtectionService() {
		return SpringContext.getBean(DocumentProtectionService.class);
	}

	public static SubstitutionService getSubstitutionService() {
		return SpringContext.getBean(SubstitutionService.class);
	}

	public static CommentService getCommentService() {
		return SpringContext.getBean(CommentService.class);
	}

	public static UserSettingsService getUserSettingsService() {
		return SpringContext.getBean(UserSettingsService.class);
	}

	public static DocumentTemplateService getDocumentTemplateService() {
		return SpringContext.getBean(DocumentTemplateService.class);
	}

	public static ArchiveStorageService getArchiveStorageService() {
		return SpringContext.getBean(ArchiveStorageService.class);
	}

	public static StructureService getStructureService() {
		return SpringContext.getBean(StructureService.class);
	}

	public static SequenceService getSequenceService() {
		return SpringContext.getBean(SequenceService.class);
	}

	/**
	 * Usługa zapisu/odczytu dowolnej encji (bez własnej klasy usługi).
	 */
	public static <E, ID extends Serializable> CustomService<E, ID> getCustomService(Class<E> entityClass, Class<ID> idClass) {
		// The entity class given to the constructor is what binds the generic service to one
		// entity type.
		CustomServiceImpl<E, ID> service = new CustomServiceImpl<E, ID>(entityClass);
		// autowireBean injects dependencies into the existing object without registering it in the
		// context, so the context never hands this instance to anyone else.
		SpringContext.getInstance().getAutowireCapableBeanFactory().autowireBean(service);
		return service;
	}
}
