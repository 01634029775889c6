/*
 * Runs a paged, sortable position search for a logged-in user and hands the converted rows to the
 * result view. execute reads the search criteria, calls setupPages to turn the display-tag request
 * parameters into the shared start, limit, sorter and bExport fields, then queries the position
 * finder with them. Because the paging state lives in instance fields, setupPages must run before
 * the find call in the same request, and both methods are synchronized on the one action instance.
 */
package com.talrarex.struts.action;

import com.talrarex.i18n.I18NCustom;
import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.struts.form.SearchPositionForm;
import com.talrarex.util.PositionInfo;
import com.talrarex.util.UsersManagement;
import com.valdador.pwfl.administration.structure.Position;
import com.valdador.pwfl.administration.structure.PositionFinder;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;
import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.displaytag.util.ParamEncoder;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Obsługa wyszukiwania stanowisk
 *
 */
public class SearchPositionAction extends Action
{
	//log
	public static Logger log = Logger.getLogger(SearchPositionAction.class);
	
	/**
	 * Offset of the first row to fetch and page size; both are recomputed by setupPages on every
	 * request.
	 */
	private int start;
    private int limit;
    /**
     * Remains the previous request's sorter if parsing the sort parameter names fails before a
     * column name is chosen.
     */
    private Sorter sorter = null;
	
    /**
     * Total number of matching positions, published to the view so the table can compute its page
     * count.
     */
    private int iMaxPageSize;
    private boolean bExport;
		
    @Override
    public synchronized ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
    {      
    	log.debug("******************************SearchPositionAction********************");
    	new I18Nxpdl(request);
    	I18NCustom customi18n = new I18NCustom(LocaleContextHolder.getLocale());
        try
        {
        	// Without a session or a logged-in username the user is sent back to the welcome page
        	// instead of searching.
        	HttpSession session = request.getSession(false); 
        	if(session == null || session.getAttribute("username")==null)
        	{
        		return mapping.findForward("welcome");
        	}
        	String sUserName = (String)session.getAttribute("username"); 
        		
        	SearchPositionForm searchPositionForm = (SearchPositionForm)form;
        	
        	//wypełnienie danych formularza szukającego, wczytanie danych przy sortowaniu, ustawieniu liczby rekordów na stronie
        	if(request.getParameter("sourceDisplayTag")!=null&&request.getParameter("sourceDisplayTag").trim().compareTo("true")==0)
        		searchPositionForm = (SearchPositionForm)session.getAttribute("searchPositionForm");
        	else
        		session.setAttribute("searchPositionForm", searchPositionForm);
        	
        	// ustawienie stron
        	PositionFinder ps = FinderFactory.getPositionFinder();      
        	ServiceFactory.getStructureService();
        	setupPages(request, sUserName);

        	CountedResult<Position> positions = null;
        	
        	String positionName = null;
        	String positionSymbol = null;
        	String higherPositionName = null;
        	String ouName = null;
        	
        	if (searchPositionForm != null) {
        		// Users type * as a wildcard and it becomes %, so "dyr*" is passed as "dyr%". A
        		// null field stays null.
        		positionName = StringUtils.replace(searchPositionForm.getSearchPositionName(), "*", "%");
        		positionSymbol = StringUtils.replace(searchPositionForm.getSearchPositionSymbol(), "*", "%");
        		higherPositionName = StringUtils.replace(searchPositionForm.getSearchPositionHigherPosition(), "*", "%");
        		ouName = StringUtils.replace(searchPositionForm.getSearchPositionOrganizationalUnit(), "*", "%");        		
        	}
        	
        	// A normal view fetches only the current page, for example start 40 and limit 20 for
        	// page 3.
        	if (!bExport) {
        		positions = ps.find(positionName, positionSymbol, higherPositionName, ouName, start, limit, sorter);
    			iMaxPageSize = (int)positions.getTotal();
			}
        	else{//export
        		// Export passes null offset and limit to fetch every match. The page size is then
        		// set to the total so the exported table is not cut to one page.
        		positions = ps.find(positionName, positionSymbol, higherPositionName, ouName, null, null, sorter);
        		iMaxPageSize = (int)positions.getTotal();
    			limit = iMaxPageSize;
    		}
           
        	List<PositionInfo> positionsInfo = PositionInfo.convertFromPositions(positions.getData(), customi18n);
            request.setAttribute("iPageSize", String.valueOf(limit));
            request.setAttribute("iMaxPageSize", String.valueOf(iMaxPageSize));
            request.setAttribute("positionsInfo", positionsInfo);
            request.setAttribute("auditSuccess", true);
        }
        catch (Exception e) {
            log.error(e.getMessage(),e);
        }
        
        return mapping.findForward("showNewPositions");
    }

    
   
    /**
     * Reads the display-tag parameters of the table with id "group" (page "p", export "e", order
     * "o", sort column "s") into the shared paging fields. Each part has its own try block, so a
     * bad value in one keeps the defaults for that part only.
     */
    public synchronized void setupPages(HttpServletRequest request, String userName) {
        start = 0;
        int iPageNr = 0;
    	int iSortColumnNr = 0;
        int iSortOrderType = 0;
        String sSortColumnName = "";
            
        // Page size comes from the user's own setting, not from the request.
        limit = UsersManagement.getUserDefinedPageSize(userName);
        
        //pobranie informacji o który stronie chce zobaczyć użytkownik
        try {	        
	        String pageNr = new ParamEncoder("group").encodeParameterName("p");
            log.debug("pageNr:" + pageNr);
	        String sVal = request.getParameter(pageNr);
            log.debug("sVal:"+sVal);
            
            if(sVal!=null)
            {
            	//jeżeli mamy wybraną stronę
            	iPageNr = Integer.parseInt(sVal);
            }
            //ustawienie pierwszego elementu wyświetlanej strony
            start = (iPageNr - 1) * limit;
            if(start<0)
            	start = 0;
        }
        catch(Exception e)
        {
            log.debug("Blad, Brak paging");
            log.error(e.getLocalizedMessage(),e);
        }
        
        //czy eksport czy wyświetlenie
        bExport = false;
        try {
        	String exportType = new ParamEncoder("group").encodeParameterName("e");
        	 log.debug("exportType:" + exportType);
        	String sVal = request.getParameter(exportType);
        	 log.debug("exportType param. value: "+sVal);
        	// The mere presence of the export parameter selects export, whatever its value.
        	bExport = sVal!=null;
        }
        catch(Exception e)
        {
            log.debug("Blad, brak exportu");
            log.error(e.getLocalizedMessage(),e);
        }
        
        //po jakiej kolumnie nalezy sortowac
    	try
        {
            String sOrder = new ParamEncoder("group").encodeParameterName("o");
            String sSortColumnNr = new ParamEncoder("group").encodeParameterName("s");
       	 log.debug("sOrder:" + sOrder);
            String sOrderVal = request.getParameter(sOrder);
            String sSortColumnNrVal = request.getParameter(sSortColumnNr);
            log.debug("sOrderVal:"+sOrderVal);
            
            // Defaults to sorting by name. Column numbers other than 1, 2, 4 and 6 also keep this
            // default.
            sSortColumnName = "name";
            if(sOrderVal!=null)
            {
            	iSortOrderType = Integer.parseInt(sOrderVal);
            	iSortColumnNr = Integer.parseInt(sSortColumnNrVal);
            	             	
            	if(iSortColumnNr == 1) sSortColumnName = "name";
                if(iSortColumnNr == 2) sSortColumnName = "symbol";
                if(iSortColumnNr == 4) sSortColumnName = "higherPosition.symbol";
                if(iSortColumnNr == 6) sSortColumnName = "organizationalUnit.symbol";
            }
        }
        catch(Exception e)
        {
            log.debug("Blad, brak sort");
            log.error(e.getLocalizedMessage(),e);
        }
        
        log.debug("iPageNr: "+iPageNr + ", iOffset: "+start);
        
    	if (StringUtils.isNotBlank(sSortColumnName)) {
    		SortDirection asc = SortDirection.ASC;
    		
    		// Order type 1 means descending; any other value, including the default 0, sorts
    		// ascending.
    		if(iSortOrderType == 1) {
    			asc = SortDirection.DESC;
    		}
    	
    		sorter = new Sorter(sSortColumnName, asc);
    	}
	}
    
}
