/*
 * Builds the lists behind document-class protection screens. getAllDocClassProtectors finds
 * protector classes on the classpath by annotation and interface, and names each one through a
 * translator that the annotation picks. getUserRightList turns either authorization rights or
 * stored condition protections for one document class into DocClassProtection rows. It then gives
 * each row an I18N bound to the current request, so the row labels are translated.
 */
package com.talrarex.util;

import com.talrarex.database.DBManagement;
import com.talrarex.database.DocClassConditionProtectionTable;
import com.talrarex.i18n.AbstractI18N;
import com.talrarex.i18n.I18N;
import com.talrarex.i18n.I18NCustom;
import com.talrarex.util.form.protection.docclass.DocClassProtectorAnno;
import com.talrarex.util.form.protection.docclass.DocClassProtectorDef;
import com.valdador.pwfl.archive.DocumentProtection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.context.i18n.LocaleContextHolder;

public class DocClassProtectorUtils {
	
	public static Logger log = Logger.getLogger(DocClassProtectorUtils.class);

	/**
	 * A class is listed only if it carries this annotation and implements this interface.
	 */
	private static final Class<DocClassProtectorAnno> ANNOTATION_TYPE = DocClassProtectorAnno.class;
	private static final Class<?> INTERFACE = DocClassProtectorDef.class;
	
	/**
	 * An error while reading one class is logged and that class is skipped; the method returns a
	 * list, never null, and the list is empty if the scan itself fails.
	 */
	public static List<DocClassProtector> getAllDocClassProtectors() {
		List<DocClassProtector> docClassProtectors = new ArrayList<DocClassProtector>();
		try {
			List<Class<?>> cs = ClasspathScanner.getAllClassesWithAnnotationAndInterface(
					ANNOTATION_TYPE, INTERFACE);
			for (Class<?> c : cs) {
				try {
					DocClassProtectorAnno anno = c.getAnnotation(ANNOTATION_TYPE);
					if (anno == null) continue;
					AbstractI18N i18n = null;
					// The annotation chooses between standard and custom message bundles; both use
					// the locale held by Spring for the current thread.
					if (anno.translator() == DocClassProtectorAnno.Translator.I18N) {
						i18n = (AbstractI18N)new I18N(LocaleContextHolder.getLocale());
					} else {
						i18n = (AbstractI18N)new I18NCustom(LocaleContextHolder.getLocale());
					}
					DocClassProtector dcp = new DocClassProtector();
					dcp.setClasspath(c.getName());
					// An empty annotation name falls back to the literal label DocClassProtector;
					// otherwise the name is used as a translation key.
					dcp.setName(anno.name().isEmpty()?"DocClassProtector":i18n.getString(anno.name()));
					docClassProtectors.add(dcp);
				} catch (Exception e) {
					log.error(e.getMessage(), e);
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
		return docClassProtectors;
	}
	
	/**
	 * protectionSource selects the mode: standardProtection reads authorization rights,
	 * interfaceProtection reads protector names from stored condition protections, and any other
	 * value yields an empty list. User rows come before group rows, and within each group the
	 * order follows HashMap key order, which is unspecified.
	 */
	public static ArrayList<DocClassProtection> getUserRightList(HttpServletRequest request, String docclassId, String protectionSource)
	{
		ArrayList<DocClassProtection> alDocClassProtection = new ArrayList<>();
		DocClassProtection docClassProtection = null;
		DBManagement dbm = new DBManagement();
		if(protectionSource.equalsIgnoreCase("standardProtection"))
		{
			// Each right is listed under the key System.Archive.DocClasses.<id>.<right>; false
			// here asks for users, and true below asks for groups.
			HashMap hmUserDeleteRights = (HashMap) Authorization.ListRight("System.Archive.DocClasses."+docclassId+".delete", false);
			HashMap hmUserModifyRights = (HashMap) Authorization.ListRight("System.Archive.DocClasses."+docclassId+".modify", false);
			HashMap hmUserReadRights = (HashMap) Authorization.ListRight("System.Archive.DocClasses."+docclassId+".read", false);
			HashMap hmUserReleaseArchiveRights = (HashMap) Authorization.ListRight("System.Archive.DocClasses."+docclassId+".release.archive", false);
			HashMap hmUserReleaseProcessRights = (HashMap) Authorization.ListRight("System.Archive.DocClasses."+docclassId+".release.process", false);
			HashMap hmUserPrintingRights = (HashMap) Authorization.ListRight("System.Archive.DocClasses."+docclassId+".printing", false);
			HashMap hmUserShowAllDocumentsRights = (HashMap) Authorization.ListRight("System.Archive.DocClasses."+docclassId+".tasks", false);
			HashMap hmUserRights = new HashMap();
			// The seven maps are merged into one map keyed by name, with each call passing that
			// right's suffix; the loop below relies on every value being a DocClassProtection.
			hmUserRights = Tools.AddUserToHashMap(hmUserRights, hmUserReadRights, "read");
			hmUserRights = Tools.AddUserToHashMap(hmUserRights, hmUserModifyRights, "modify");
			hmUserRights = Tools.AddUserToHashMap(hmUserRights, hmUserDeleteRights, "delete");
			hmUserRights = Tools.AddUserToHashMap(hmUserRights, hmUserReleaseArchiveRights, "release.archive");
			hmUserRights = Tools.AddUserToHashMap(hmUserRights, hmUserReleaseProcessRights, "release.process");
			hmUserRights = Tools.AddUserToHashMap(hmUserRights, hmUserPrintingRights, "printing");
			hmUserRights = Tools.AddUserToHashMap(hmUserRights, hmUserShowAllDocumentsRights, "tasks");
			Object[] aObj = hmUserRights.keySet().toArray();
			for(int y = 0; y < aObj.length; y++)
			{
				String sUserName = (String)aObj[y];
				docClassProtection = (DocClassProtection) hmUserRights.get(sUserName);
				// These rows describe users, so isGroup is fixed to false and the condition lookup
				// is asked for user entries.
				docClassProtection.setIsGroup("false");
				docClassProtection.setDocclassId(docclassId);
				List<DocumentProtection> alDocClassConditionProtectionTable = dbm.GetDocClassConditionProtectionForUser(sUserName, "false", docclassId);
				// Any stored condition protection for this name and class marks the row as having
				// conditional rights; a null or empty result means none.
				if(alDocClassConditionProtectionTable != null && alDocClassConditionProtectionTable.size() != 0)
				{
					docClassProtection.setConditionalRights("true");
				}
				else
				{
					docClassProtection.setConditionalRights("false");
				}
				alDocClassProtection.add(docClassProtection);
			}
			// The same pass for groups, where true selects group rights and group condition
			// protections.
			HashMap hmGroupDeleteRights = (HashMap) Authorization.ListRight("System.Archive.DocClasses."+docclassId+".delete", true);
			HashMap hmGroupModifyRights = (HashMap) Authorization.ListRight("System.Archive.DocClasses."+docclassId+".modify", true);
			HashMap hmGroupReadRights = (HashMap) Authorization.ListRight("System.Archive.DocClasses."+docclassId+".read", true);
			HashMap hmGroupReleaseArchiveRights = (HashMap) Authorization.ListRight("System.Archive.DocClasses."+docclassId+".release.archive", true);
			HashMap hmGroupReleaseProcessRights = (HashMap) Authorization.ListRight("System.Archive.DocClasses."+docclassId+".release.process", true);
			HashMap hmGroupPrintingRights = (HashMap) Authorization.ListRight("System.Archive.DocClasses."+docclassId+".printing", true);
			HashMap hmGroupShowAllDocumentsRights = (HashMap) Authorization.ListRight("System.Archive.DocClasses."+docclassId+".tasks", true);
			HashMap hmGroupRights = new HashMap();
			hmGroupRights = Tools.AddUserToHashMap(hmGroupRights, hmGroupReadRights, "read");
			hmGroupRights = Tools.AddUserToHashMap(hmGroupRights, hmGroupModifyRights, "modify");
			hmGroupRights = Tools.AddUserToHashMap(hmGroupRights, hmGroupDeleteRights, "delete");
			hmGroupRights = Tools.AddUserToHashMap(hmGroupRights, hmGroupReleaseArchiveRights, "release.archive");
			hmGroupRights = Tools.AddUserToHashMap(hmGroupRights, hmGroupReleaseProcessRights, "release.process");
			hmGroupRights = Tools.AddUserToHashMap(hmGroupRights, hmGroupPrintingRights, "printing");
			hmGroupRights = Tools.AddUserToHashMap(hmGroupRights, hmGroupShowAllDocumentsRights, "tasks");
			Object[] aGroupObj = hmGroupRights.keySet().toArray();
			for(int y = 0; y < aGroupObj.length; y++)
			{
				String sUserName = (String)aGroupObj[y];
				docClassProtection = (DocClassProtection) hmGroupRights.get(sUserName);
				docClassProtection.setIsGroup("true");
				docClassProtection.setDocclassId(docclassId);
				if(dbm.GetDocClassConditionProtectionForUser(sUserName, "true", docclassId) != null && dbm.GetDocClassConditionProtectionForUser(sUserName, "true", docclassId).size() != 0)
				{
					docClassProtection.setConditionalRights("true");
				}
				else
				{
					docClassProtection.setConditionalRights("false");
				}
				alDocClassProtection.add(docClassProtection);
			}
		}
		else if(protectionSource.equalsIgnoreCase("interfaceProtection"))
		{
			ArrayList<DocClassConditionProtectionTable> allProtections = dbm.GetAllDocClassConditionProtection(docclassId);
			for(DocClassConditionProtectionTable protectionTable : allProtections)
			{
				String protector = protectionTable.getProtector();
				// Rows without a protector name are skipped, giving one row per stored protection
				// that names a protector.
				if(Tools.isNullOrEmpty(protector) == false)
				{
					docClassProtection = new DocClassProtection(protector);
					alDocClassProtection.add(docClassProtection);
				}
			}
		}
		
		for(DocClassProtection object : alDocClassProtection)
		{
			// A request-bound translator replaces the default one in both modes, so getRightLevel
			// labels follow the request.
			object.setoMessage(new I18N(request));
		}
		return alDocClassProtection;
	}
}
