/*
 * Serves one page of data chooser records as ExtJS store JSON. doGet, which doPost also calls,
 * reads paging, sorting, free-text query, criteria, filter and custom-key parameters from the
 * request. It then loads the named class through PlusClassLoader and checks that it is a
 * DataChooser. Next it reflectively calls getDataChooserResult for the page and
 * getDataChooserResultSize for the total. The page is stored in the CacheDC singleton under the
 * activity and chooser ids before the JSON with fields, sort info and total is written. Any
 * exception is only logged, and no JSON is written.
 */
package com.talrarex.servlet;

import com.talrarex.util.classLoader.PlusClassLoader;
import com.talrarex.util.dcValidator.CacheValidator.CacheDC;
import com.talrarex.util.dcValidator.CacheValidator.DcServletResultForActivityId;
import com.talrarex.util.form.datachooser.DataChooser;
import com.talrarex.util.json.extjs.gson.GsonCustomUtils;
import com.talrarex.util.json.extjs.objects.Field;
import com.talrarex.util.json.extjs.objects.JsonStore;
import com.talrarex.util.json.extjs.objects.MetaData;
import com.talrarex.util.json.extjs.objects.SortInfo;
import com.talrarex.util.json.extjs.types.FieldType;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class GetDataChooserContentServlet extends HttpServlet
{
	public static Logger log = Logger.getLogger(GetDataChooserContentServlet.class);
	
	private static final long serialVersionUID = 7888655918110954625L;
	
	/**
	 * Criteria map key under which the value of the request's query parameter is handed to the
	 * chooser class; it is public, so other classes can read it.
	 */
	public static final String S_QUERY_CRITERIA_KEY = "GetDataChooserContentServlet_parameter_query";
	
	/**
	 * <p>
	 * Zwraca w formacie JSON rekordy data choosera pobrane z klasy wskazanej w parametrze sClassFullName.
	 * </p>
	 **/
	public void doGet(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException
	{
		log.debug("****************************** GetDataChooserContentServlet.doGet ********************");
		
		PrintWriter pw = null;
		
		try
		{
			Map<String, String[]> mParameters  = request.getParameterMap();
			
			Map<String, String> mCriteria = new HashMap<String, String>();
			Map<String, String> mCustomKeys = new HashMap<String, String>();
			
			String[] sChooserElementIds = mParameters.get("sChooserElementIds");
			String[] sCriteriaReal_Ids = mParameters.get("sCriteriaReal_Ids");
			String[] sCriteriaReal_Values = mParameters.get("sCriteriaReal_Values");
			
			String[] sCustomKeys_Keys = mParameters.get("sCustomKeys_Keys");
			String[] sCustomKeys_Values = mParameters.get("sCustomKeys_Values");
			
			// sClassFullName, start, limit, sActivityId and sDataChooserId must be present: a
			// missing one gives a null array here, and the resulting exception ends the request in
			// the catch below.
			String sClassFullName = mParameters.get("sClassFullName")[0];
	    	
			String sStart = mParameters.get("start")[0];
	    	String sLimit = mParameters.get("limit")[0];
	    	
	    	String sActivityId = mParameters.get("sActivityId")[0];
	    	String sDataChooserId = mParameters.get("sDataChooserId")[0];
	    	
			String[] sQueryTab = mParameters.get("query");
			
			String[] sOrderPropertyTab = mParameters.get("sort");
			String sOrderProperty = null;
			
			String[] sOrderTab = mParameters.get("dir");
			String sOrder = null;
	    	
			if (sQueryTab != null && sQueryTab.length > 0) {
				mCriteria.put(S_QUERY_CRITERIA_KEY, sQueryTab[0]);
			}
			
			if (sOrderPropertyTab != null && sOrderPropertyTab.length > 0) 
			{
				sOrderProperty = sOrderPropertyTab[0];
			}
			else
			{
				// Without a sort parameter, the first chooser element id becomes the sort column,
				// so sChooserElementIds must be sent; it also defines the output fields further
				// down.
				sOrderProperty = sChooserElementIds[0];
			}
			
			if (sOrderTab != null && sOrderTab.length > 0) 
			{
				sOrder = sOrderTab[0];
			}
			else
			{
				sOrder = "ASC";
			}
	    	
	    	// Ids and values are paired by position and used only when both arrays exist with
	    	// equal length; otherwise all are ignored. Later puts win, so an id can replace the
	    	// query entry, and filters below can replace these.
	    	if(sCriteriaReal_Ids != null && sCriteriaReal_Values != null && sCriteriaReal_Ids.length == sCriteriaReal_Values.length)
			{
	    		for(int i = 0; i < sCriteriaReal_Ids.length; ++i)
				{
	    			String sId = sCriteriaReal_Ids[i];
	    			String sValue = sCriteriaReal_Values[i];
	    			
	    			mCriteria.put(sId, sValue);
				}
			}
	    	
	    	//filtry w postaci filter[n][field] oraz filter[n][data][value]
	    	for(String sKey : mParameters.keySet())
	    	{
	    		if(sKey.startsWith("filter["))
	    		{
	    			// For key filter[2][data][value], sFilter is filter[2], so the field name is
	    			// read from filter[2][field] and the value from filter[2][data][value]. Both
	    			// keys of one filter lead to the same put. If either key is absent, the
	    			// exception ends the request.
	    			String sFilter = sKey.substring(0, sKey.indexOf("]") + 1);
	    			String[] sFilterField = mParameters.get(sFilter.concat("[field]"));
	    			String[] sFilterDataValue = mParameters.get(sFilter.concat("[data][value]"));
	    			
	    			mCriteria.put(sFilterField[0], sFilterDataValue[0]);
	    		}
	    	}
			
			if(sCustomKeys_Keys != null && sCustomKeys_Values != null && sCustomKeys_Keys.length == sCustomKeys_Values.length)
			{
	    		for(int i = 0; i < sCustomKeys_Keys.length; ++i)
				{
	    			String sKey = sCustomKeys_Keys[i];
	    			String sValue = sCustomKeys_Values[i];
	    			
	    			// Only custom-key values are URL-decoded, as UTF-8; criteria values are passed
	    			// as received.
	    			mCustomKeys.put(sKey, URLDecoder.decode(sValue, "UTF8"));
				}
			}
	    	
	    	Object[] oMethodArgs = new Object[6];
	    	
	    	oMethodArgs[0] = Integer.parseInt(sStart);
	    	oMethodArgs[1] = Integer.parseInt(sLimit);
	    	oMethodArgs[2] = sOrderProperty;
	    	oMethodArgs[3] = sOrder;
	    	oMethodArgs[4] = mCriteria;
	    	oMethodArgs[5] = mCustomKeys;
	    	
	    	Class<?>[] cMethodArgs = new Class[6]; 
	    	
	    	cMethodArgs[0] = int.class;
	    	cMethodArgs[1] = int.class;
	    	cMethodArgs[2] = String.class;
	    	cMethodArgs[3] = String.class;
	    	cMethodArgs[4] = java.util.Map.class;
	    	cMethodArgs[5] = java.util.Map.class;
	    	
	    	PlusClassLoader plusClassLoader = new PlusClassLoader();
	    	// With initialize set to false, the class is loaded without running its static
	    	// initializers. Any class that is not a DataChooser is rejected before a method is
	    	// invoked on it.
	    	if (!DataChooser.class.isAssignableFrom(Class.forName(sClassFullName, false, plusClassLoader))) {
	    		throw new IllegalArgumentException("Klasa " + sClassFullName + " nie jest data chooserem");
	    	}
	    	
	    	// oMethodArgs and cMethodArgs must match getDataChooserResult(int, int, String,
	    	// String, Map, Map) on the named class in both order and type.
	    	List<Map<String, String>> records = 
				(java.util.List<Map<String, String>>)
					plusClassLoader.executeClassMethod(sClassFullName, "getDataChooserResult", 
							oMethodArgs, cMethodArgs);
	    	
			CacheDC cacheDC = CacheDC.getInstance();
			
			// The page is cached for this activity together with the criteria and custom keys that
			// produced it.
			DcServletResultForActivityId hm = cacheDC.get(sActivityId);
			
			hm.add(sDataChooserId, mCriteria, mCustomKeys, records);
	    	
	    	oMethodArgs = new Object[2];
	    	
	    	oMethodArgs[0] = mCriteria;
	    	oMethodArgs[1] = mCustomKeys;
	    	
	    	cMethodArgs = new Class[2];
	    	
	    	cMethodArgs[0] = java.util.Map.class;
	    	cMethodArgs[1] = java.util.Map.class;
	    	
	    	// The total uses the same criteria and custom keys without start or limit. The result
	    	// is unboxed, so a null return throws.
	    	int nTotal = (Integer)plusClassLoader.executeClassMethod(sClassFullName, "getDataChooserResultSize", 
	    			oMethodArgs, cMethodArgs);

	    	Field fields[] = new Field[sChooserElementIds.length];
	    	
			for(int j = 0; j < sChooserElementIds.length; ++j)
			{
				// Every column is declared as a string field, one for each chooser element id, in
				// the order sent.
				fields[j] = new Field(sChooserElementIds[j], FieldType.STRING, null, null, null, null);
			}
			
		  	SortInfo sortInfo = new SortInfo(sOrderProperty, sOrder);
			// __internal_id is declared as the id property, so each record map is read for that
			// key.
			MetaData metaData = new MetaData(sortInfo, fields, "__internal_id");
			
			JsonStore jsonStore = new JsonStore();
			jsonStore.setTotal(nTotal);
			jsonStore.setMetaData(metaData);
			jsonStore.setRecords(records);
			
			//wygenerowanie JSON'a z JsonStore.
	    	GsonCustomUtils gsonCustomUtils = new GsonCustomUtils();		
			String sJsonData = gsonCustomUtils.getJsonForExtJsonStore(jsonStore);
			
			response.setContentType("application/json");
			response.setCharacterEncoding("UTF-8");
			pw = response.getWriter();
			
			pw.print(sJsonData);
	  	}
	  	catch(Exception e)
	  	{
	  		log.error(e.getMessage(), e);
	  	}
	  	finally 
	  	{
	  		if(pw != null)
	  		{
	  			// The writer is null when the failure came before getWriter, which is why it is
	  			// checked here.
	  			pw.close();
	  		}
	  	}
		
		return;
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException
	{
		log.debug("****************************** GetDataChooserContentServlet.doPost ********************");
		
		// POST is handled exactly like GET and reads the same parameter map.
		doGet(request, response);
	}
}
