/*
 * Builds one page of the logged-in user's assigned activities for a displaytag table whose id is
 * "task". Page number, export flag and sort column/order are read from request parameters whose
 * names ParamEncoder derives for that table, and the sort is turned into an SQL ORDER BY fragment.
 * ActivityMisc is asked first for the total count and then for the page rows, both filtered by the
 * same start date, process definition and activity definition; each row map becomes an
 * ActivityAssignment. The total, page size, the user's real name from Shark and the list are set
 * as request attributes before forwarding to "assignmentList".
 */
package com.talrarex.struts.action;

import com.talrarex.database.workflow.activities.ActivityMisc;
import com.talrarex.util.ActivityAssignment;
import com.talrarex.util.UsersManagement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.displaytag.util.ParamEncoder;
import org.enhydra.shark.Shark;

public class ShowWorkListAction extends Action {
    public static final Logger log = Logger.getLogger(ShowWorkListAction.class);

       public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
       throws Exception
       {
           log.trace("******************** ShowWorkListAction ********************");

           ActionForward af;
           HttpSession session = request.getSession(false);
           // With no session the response is already a redirect to the context root, and returning
           // null tells Struts not to forward anywhere.
           if (session == null) {
               response.sendRedirect(request.getContextPath() + "/");
               return null;
           }

           // The externalClick flag is cleared only when it names this action, ignoring case; any
           // other value is left in the session.
           String sExternalClick = (String)session.getAttribute("externalClick");
           if (sExternalClick != null) {
               if (sExternalClick.compareToIgnoreCase("ShowWorkList") == 0) {
                   session.setAttribute("externalClick", null);
               }
           }
           //zmienne sa potrzebne do stronnicowania
           String userName = (String) session.getAttribute("username");

//         pobieramy wielkosc strony uzytkownika
           boolean  bExport = false;
           // The user's own page size drives both the number of rows fetched and the offset
           // computed below.
           int iPageSize = UsersManagement.getUserDefinedPageSize(userName);
           int iMaxPageSize = 0;
           // When no valid page parameter arrives, both stay -1 and that offset is passed on to
           // the query as is.
           int iOffset = -1, iPageNr = -1;
           int iSortColumnNr = 0, iSortOrderType = 0;
           String sOrderBy = "";

           List<ActivityAssignment> assignments;

           log.debug("Assignment list starts");
           
           String activityDefId = request.getParameter("activityId");
           log.debug("activityDefId: " + activityDefId);
           String processDefId = request.getParameter("processKey");
           log.debug("processDefId: " + processDefId);
           String processName = request.getParameter("procName");
           log.debug("processName: " + processName);
           String sDate = request.getParameter("date");
           log.debug("date: " + sDate);


           //pobieramy numer strony
           try {//cztaby nie zgubic wyjatku null pochodzacego od ParamEncoder
            // ParamEncoder builds the table-specific parameter name displaytag uses for the page
            // number, so it is tied to the table id "task".
            String p = new ParamEncoder("task").encodeParameterName("p");
            log.debug("pageNr:"+p);
            String sVal = request.getParameter(p);
            log.debug("sVal:"+sVal);
               // A missing or non-numeric value makes parseInt throw and keeps the -1 defaults;
               // page 3 with size 20 gives offset 40, while page 0 gives -20, clamped to 0.
               iPageNr = Integer.parseInt(sVal);
               iOffset = (iPageNr-1) * iPageSize;
               if (iOffset < 0)
                   iOffset = 0;
           } catch (Exception e) {
               log.debug("Blad, Brak paging");
           }

           //czy export
           try {//cztaby nie zgubic wyjatku null pochodzacego od ParamEncoder
            String p = new ParamEncoder("task").encodeParameterName("e");
            log.debug("exportType:"+p);
            String sVal = request.getParameter(p);
            log.debug("sVal:"+sVal);
               // Export is detected by the presence of the parameter alone; its value is not read.
               if (sVal != null)
                   bExport = true;
           } catch (Exception e) {
               log.debug("Blad, brak exportu");
           }


           //pobieramy numer kolumny sortowania
           try {//cztaby nie zgubic wyjatku null pochodzacego od ParamEncoder
            String sOrder = new ParamEncoder("task").encodeParameterName("o");
               String sSortColumnNr = new ParamEncoder("task").encodeParameterName("s");
               log.debug("sOrder:"+sOrder);
            String sOrderVal = request.getParameter(sOrder);
               String sSortColumnNrVal = request.getParameter(sSortColumnNr);
            log.debug("sOrderVal:"+sOrderVal);
               // If an order is given but the column is missing, parseInt(null) throws and the
               // catch sets the same default as the else branch.
               if (sOrderVal != null) {
                   iSortOrderType = Integer.parseInt(sOrderVal);
                   iSortColumnNr = Integer.parseInt(sSortColumnNrVal);
               } else {
                   iSortOrderType = 1;
                   iSortColumnNr = 3;
               }
           } catch (Exception e) {
               //domyslnie sortowanie malejaco po czasie rozpoczecia czynnosci
               iSortOrderType = 1;
               // Order type 1 on column 3 means newest activities first, by actstarttime
               // descending.
               iSortColumnNr = 3;
               log.warn("Blad, brak sort"); 
           }
           //generujemy wyrazenie sortowania
           if (iSortOrderType != 0) {
               //w zaleznosci od kolumny generujemy mozliwy sort
               switch (iSortColumnNr) {
                   // Column numbers 0 to 3 follow the table's column order: process name, process
                   // description, activity name, start time.
                   case 0:
                       sOrderBy = " ORDER BY procname ";
                       break;
                   case 1:
                       sOrderBy = " ORDER BY procdescr ";
                       break;
                       case 2:
                       sOrderBy = " ORDER BY actname ";
                       break;
                   case 3:
                       sOrderBy = " ORDER BY actstarttime ";
                       break;
               }
               // Order type 2 adds ASC and 1 adds DESC, so o=2 with s=0 gives " ORDER BY procname
               // ASC "; order type 0 skips this block and leaves no ORDER BY.
               if (iSortOrderType == 2)
                   sOrderBy = sOrderBy + "ASC ";
               else if (iSortOrderType == 1)
                   sOrderBy = sOrderBy + "DESC ";
           }


            //pobraaanie listy zadan, a w zasadzie czynnosci
            assignments = new ArrayList<ActivityAssignment>();
            // Any failure here, such as a non-numeric date or a query error, is only logged: the
            // page then shows whatever was built so far, possibly an empty list and a total of 0.
            try {

             // Without a date parameter the filter value is 0; the same value goes to the count
             // and the fetch.
             long startDate = 0L;
             if(StringUtils.isNotEmpty(sDate)){
                 startDate = Long.parseLong(sDate);
             }
             //pobraanie liczby czynnosci
             iMaxPageSize = ActivityMisc.countActivitiesAssignedToUser(userName,startDate,processDefId,activityDefId);
             //gdy exportujemy, pobieramy wszystkie rekordy od poczatku

             if (bExport) {
                    // For an export the offset is reset and the page size becomes the total count,
                    // so one call returns every matching row.
                    iOffset = 0;
                    iPageSize = iMaxPageSize;
                }
                
                //pobraanie czynnosci w zakladce moja skrzynka
                List<Map<String,Object>> result = ActivityMisc.getActivitiesAssignedToUser(
                        userName, sOrderBy, iOffset, iPageSize,startDate,processDefId,activityDefId
                        );

                //konwersja z listy mapHash do listy ActivityAssignment
                assignments = new ArrayList<ActivityAssignment>(result.size());
                // Each row's keys must match the query's column names; this action's path is
                // passed to every assignment built.
                for(Map<String, Object> resultElement : result){
                	String assgid = (String) resultElement.get("activid");
                    String procid = (String) resultElement.get("procid");
                    String procname = (String) resultElement.get("procname");
                    String procdescr = (String) resultElement.get("procdescr");
                    String actname = (String) resultElement.get("actname");
                    Long actstarttime = (Long) resultElement.get("actstarttime");                      
                    assignments.add(new ActivityAssignment(procid, procname, procdescr, assgid, actname, new Date(actstarttime), "ShowWorkListAction.do"));
                }          
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            log.debug("Assignment list complete");
           
           // The real name is looked up through Shark's user administration for display next to
           // the list.
           String sRealName = Shark.getInstance().getAdminInterface().getUserGroupAdministration().getUserRealName(userName);
           // Both numbers are stored as strings, not as Integer objects.
           request.setAttribute("iMaxPageSize", (new Integer(iMaxPageSize)).toString());
           request.setAttribute("iPageSize", (new Integer(iPageSize)).toString());
           request.setAttribute("realusername", sRealName);
           request.setAttribute("assignments", assignments);

           af = mapping.findForward("assignmentList");

           return af;

       }
   }
