/*
 * Creates, updates and deletes access conditions of document classes, and lists them per class,
 * optionally for one user or group.
 */
package com.valdador.pwfl.archive;

import java.util.List;

public interface DocumentProtectionService {

	void createDocumentProtection(DocumentProtection protection);

	void updateDocumentProtection(DocumentProtection protection);

	void deleteDocumentProtection(Long id);

	int deleteByResource(String resourceId, boolean isGroup);

	List<DocumentProtection> getDocumentProtection(Long documentClassId);

	List<DocumentProtection> getDocumentProtectionForUser(String userId, boolean isGroup, Long documentClassId);

	List<DocumentProtection> getDocumentProtectionForGroup(String groupId, Long documentClassId);
}
