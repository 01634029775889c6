/*
 * Lists companies from the "spolki" virtual table, showing the symbol and name columns. The search
 * text passed by the servlet parameter filters the records. The full match count is stored in the
 * static size, and then the list is cut to the requested page. If the table or a column is
 * missing, the result is empty and the size is 0.
 */
package com.valdador.util.extension.proceskorespondencjiwychodzacej;

import com.talrarex.util.form.datachooser.DataChooser;
import com.talrarex.util.virtualtables.Record;
import com.talrarex.util.virtualtables.VRecord;
import com.valdador.pwfl.tools.ClientTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DCSpolka implements DataChooser
{
    public static Logger log = Logger.getLogger(DCSpolka.class);
    public static final String COMPANIES_VTABLE = "spolki";
    public static final String VCOLUMNS[] = {"symbol_spolki", "spolka"};	
	public static int size = 0;
	
	@Override
	public int getDataChooserResultSize(Map<String, String> criteria, Map<String, String> customKeys) {
		return size;
	}

	@Override
	public List<Map<String,String>> getDataChooserResult(int startItem, int limit, String orderProperty, String order,
			Map<String,String> criteria, Map<String,String> customKeys)
	{
		log.trace("************************* getDataChooserResult() ********************");
		
		List<Map<String,String>> results = new ArrayList<Map<String,String>>();
		
		try{
			String filter = criteria.get("GetDataChooserContentServlet_parameter_query");

			if(ClientTools.checkIfVTableAndVColumnsExists(COMPANIES_VTABLE, VCOLUMNS))
			{
				List<Record> records = VRecord.getRecords(COMPANIES_VTABLE);
				// The filter and the display columns are passed together with VCOLUMNS; the last
				// argument names only the company name column.
				results = ClientTools.mapVTableRecordsToDataChooserResults(records, VCOLUMNS, VCOLUMNS, filter, new String[]{VCOLUMNS[1]});
			}
			else
			{
				log.debug("Brak tabeli: " + COMPANIES_VTABLE + " lub jednej z kolumn " +
						Arrays.asList(VCOLUMNS).toString() + ".");
			}
			
			// size is the total before paging, which is what the client needs for its page count.
			size = results.size();
			// With startItem 10, limit 20 and 25 results, endItem 30 is clamped to 25, so rows 10
			// to 24 (15 rows) come back.
			int endItem = startItem + limit;
			if(endItem >= results.size())
				endItem = results.size();
			// If startItem is beyond the list, subList throws; the catch logs it and the unpaged
			// list is returned.
			results = results.subList(startItem, endItem);
		} catch (Exception ex) {
			log.error(ex.getMessage(), ex);
		}
		return results;
	}
}
