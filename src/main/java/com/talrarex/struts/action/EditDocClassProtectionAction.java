/*
 * Builds the screen for changing one user's or group's access to a document class. execute reads
 * the class id, the user or group name and the group flag from the request, then asks
 * Authorization for seven rights on that class. It turns the results into ProtectionForm flags and
 * a single right level. It then loads the conditional protections for that user and class,
 * replaces each condition type with its message text and each condition with readable text from
 * getIndexName, and forwards to showChangeDocClassProtection. An SQLException sends an error
 * message to showNewDocClassProtections instead.
 */
package com.talrarex.struts.action;

import com.talrarex.database.DBManagement;
import com.talrarex.database.IndexTable;
import com.talrarex.i18n.I18N;
import com.talrarex.struts.form.ProtectionForm;
import com.talrarex.util.Authorization;
import com.valdador.pwfl.archive.DocumentProtection;
import com.valdador.pwfl.archive.DocumentProtectionService;
import com.valdador.pwfl.i18n.MessageHelper;
import com.valdador.pwfl.util.SpringContext;

import java.sql.SQLException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * Wyœwietla ogólne prawa dostêpu do klas dokumentowych
 * oraz wszystkie warunkowe zabezpieczenia zdefinowane do klasy dokumentowej
 * 
 */
public class EditDocClassProtectionAction extends Action {

    //log4j logger
    public static Logger log = Logger.getLogger(EditDocClassProtectionAction.class);

    /**
     * Metoda wywo³ywana w celu zmiany zabezpieczenia klas dokumentowych
	 * Pobierane dane to:
	 * - Docclass Id -> id klasy dla ktorej bedzie wywolywana fomatka
	 * - Archive user id -> PW user, lub PW group name, jesli grupa
	 * - Is group -> czy u¿ytkownik jest grup¹
     *
     * Wyœwietla uprawnienia w formatce ProtectionForm czyli uprawnienia
     * ogólne oraz wszystkie zdefiniowane dla klasy uprawnienia warunkowe
     * Przekazuje dalej formatke showChangeDocClassProtection w ktorej bedzie mozna zmienic
     * te uprawnienia
     * 
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {

        log.debug("******************************EditDocClassProtectionAction********************");
        ProtectionForm protectionForm = (ProtectionForm) form;

        // Each right starts at 0, which the checks below treat as granted, but every one is
        // overwritten inside the try before it is read.
        int iUserDeleteRights = 0;
        int iUserModifyRights = 0;
        int iUserReadRights = 0;
        int iUserReleaseArchiveRights = 0;
        int iUserReleaseProcessRights = 0;
        int iUserPrintingRights = 0;
        int iUserAllDocumentsRight = 0;

        /*
         * id klasy dla ktorej bedzie dzialac formatka
         * dla jakiej klasy bedzie zmieniane zabezpieczenie
         */
        String docclassId = request.getParameter("docclassId");

        /*
         * Jesli userId to user
         * jesli grupa to group name
         */
        String userId = request.getParameter("userId");

        String isGroup = request.getParameter("isGroup");
        // new Boolean gives true only for the text "true" in any letter case, so a missing or
        // other value means not a group.
        boolean bGroup = new Boolean(isGroup);

        // Each right is named System.Archive.DocClasses.<id>.<action>, e.g.
        // System.Archive.DocClasses.42.read for class 42. Every check is passed both the group
        // flag and its negation.
        try {
            // pobierz prawa dla klasy dokumentowej
            iUserDeleteRights = Authorization.checkRight("System.Archive.DocClasses." + docclassId + ".delete", userId, bGroup, !bGroup);
            iUserModifyRights = Authorization.checkRight("System.Archive.DocClasses." + docclassId + ".modify", userId, bGroup, !bGroup);
            iUserReadRights = Authorization.checkRight("System.Archive.DocClasses." + docclassId + ".read", userId, bGroup, !bGroup);
            iUserReleaseArchiveRights = Authorization.checkRight("System.Archive.DocClasses." + docclassId + ".release.archive", userId, bGroup, !bGroup);
            iUserReleaseProcessRights = Authorization.checkRight("System.Archive.DocClasses." + docclassId + ".release.process", userId, bGroup, !bGroup);
            iUserPrintingRights = Authorization.checkRight("System.Archive.DocClasses." + docclassId + ".printing", userId, bGroup, !bGroup);
            iUserAllDocumentsRight = Authorization.checkRight("System.Archive.DocClasses." + docclassId + ".tasks", userId, bGroup, !bGroup);

            // A check result of 1 or 0 counts as granted; any other value clears the flag.
            if (iUserReleaseArchiveRights == 1 || iUserReleaseArchiveRights == 0) {
                protectionForm.setAddDocumentInArchive(true);
            } else {
                protectionForm.setAddDocumentInArchive(false);
            }

            if (iUserReleaseProcessRights == 1 || iUserReleaseProcessRights == 0) {
                protectionForm.setAddDocumentInProcess(true);
            } else {
                protectionForm.setAddDocumentInProcess(false);
            }

            if (iUserPrintingRights == 1 || iUserPrintingRights == 0) {
                protectionForm.setPrintingRight(true);
            } else {
                protectionForm.setPrintingRight(false);
            }
            if (iUserAllDocumentsRight == 1 || iUserAllDocumentsRight == 0) {
                protectionForm.setShowAllDocumentsRight(true);
            } else {
                protectionForm.setShowAllDocumentsRight(false);
            }


            // Only the strongest granted level is kept, tested in the order delete, modify, read.
            // If none of the three is granted, the form's right level is left as it was.
            if (iUserDeleteRights == 1 || iUserDeleteRights == 0) {
                protectionForm.setRightLevel("delete");
            } else if (iUserModifyRights == 1 || iUserModifyRights == 0) {
                protectionForm.setRightLevel("modify");
            } else if (iUserReadRights == 1 || iUserReadRights == 0) {
                protectionForm.setRightLevel("read");
            }

            protectionForm.setUserName(userId);
            protectionForm.setIsGroup(isGroup);
            DocumentProtectionService dps = SpringContext.getBean(DocumentProtectionService.class);
            // Long.valueOf throws NumberFormatException on a missing or non-numeric id, which the
            // SQLException handler below does not catch.
            Long dcId = Long.valueOf(docclassId);
            // Boolean.valueOf follows the same parsing rule as bGroup, so both flags always agree.
            boolean bIsGroup = Boolean.valueOf(isGroup);
            List<DocumentProtection> lConditionalProtectionTables 
            		= dps.getDocumentProtectionForUser(userId, bIsGroup, dcId);
                    
            // Each protection in the returned list is changed in place, and that same list is then
            // put on the request. Its condition type key becomes the message text for that key,
            // and its condition becomes the text from getIndexName.
            for (DocumentProtection docClassConditionProtectionTable : lConditionalProtectionTables) {
                docClassConditionProtectionTable.setConditionType(
                		MessageHelper.getMessage(docClassConditionProtectionTable.getConditionType()));
                docClassConditionProtectionTable.setCondition(getIndexName(docClassConditionProtectionTable));
            }

            request.setAttribute("docclassId", docclassId);
            request.setAttribute("lConditionalProtectionTables", lConditionalProtectionTables);
            
            // przekazuje dalej parametr conditionalEditOnly
            request.setAttribute("conditionalEditOnly", request.getParameter("conditionalEditOnly"));

            return mapping.findForward("showChangeDocClassProtection");
        } catch (SQLException e) {
            // An SQLException raised anywhere in the try lands here. The page gets the generic
            // unknown-error text with message type error, and control goes to
            // showNewDocClassProtections.
            I18N oMessage = new I18N(request);
            request.setAttribute("message", oMessage.getString("Nieznany_blad"));
            request.setAttribute("messageType", "error");
            log.error(e.getLocalizedMessage(), e);
            return mapping.findForward("showNewDocClassProtections");
        }
    }

    /**
     * Metoda pobiera nazwê indeksu na podstawie warunku do którego siê
     * odwo³uje
     * @param docClassConditionProtectionTable - obiekt zabezpieczenia warunkowego
     * @return zwraca warunek z wstawonymi nazwami indeksów
     */
    private String getIndexName(DocumentProtection docClassConditionProtectionTable) {
        DBManagement db = new DBManagement();
        String eq = docClassConditionProtectionTable.getCondition();
        // A null condition yields an empty string rather than null.
        if (eq == null) {
            return "";
        }
        // The pattern matches idx000 followed by one or more digits, taking as many digits as it
        // can, so in idx00012>5 the whole token idx00012 is one match.
        Pattern patter = Pattern.compile("[i][d][x][0][0][0]\\d+");
        Matcher m = patter.matcher(eq);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String idxName = m.group();
            log.debug(idxName);
            // Stripping idx000 leaves the index id, e.g. idx00012 gives 12, which is passed as a
            // string to DBManagement.getIndex.
            String idxid = idxName.replace("idx000", "");
            log.debug(idxid);
            db = new DBManagement();
            IndexTable it = DBManagement.getIndex(idxid);
            String name = it.getIndexName();
            // appendReplacement copies the text before the match and then the index name. For
            // example, idx00012>5 with index name Amount ends as Amount>5. quoteReplacement keeps
            // any $ or \ in the name literal.
            m.appendReplacement(sb, Matcher.quoteReplacement(name));
        }
        // appendTail copies everything after the last match, or the whole condition when nothing
        // matched.
        m.appendTail(sb);
        return sb.toString();
    }

}
