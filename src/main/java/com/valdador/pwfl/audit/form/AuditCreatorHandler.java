package com.valdador.pwfl.audit.form;

import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.audit.util.AuditUrls;

import javax.servlet.http.HttpServletRequest;

/**
 * Tworzy audyt dla żądania o podanym adresie (null - żądanie nie jest audytowane).
 */
public interface AuditCreatorHandler {

	Audit createAudit(HttpServletRequest request, AuditUrls auditUrl);
}
