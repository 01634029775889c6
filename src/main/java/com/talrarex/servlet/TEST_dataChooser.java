/*
 * Supplies fixed sample data through the DataChooser interface. The size method always reports 2.
 * The result method ignores paging, sorting and criteria and returns 30 rows, each with three keys
 * holding the same sample string. A separate check reports whether the query criterion equals one
 * of the sample strings.
 */
package com.talrarex.servlet;

import com.talrarex.util.form.datachooser.DataChooser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TEST_dataChooser implements DataChooser{
	/**
	 * Result rows use only indices 0 to 7 because of i % 8, while the validation loop checks all
	 * ten strings.
	 */
	String[] tab={" ","a","as","asd","asdf","asdfg","asdfgh","asdfghj","asdfghjk","asdfghjkl"};
	
	public int getDataChooserResultSize(Map<String, String> mCriteria, Map<String, String> mCustomKeys) {
		return 2;
	}

	@Override
	public List<Map<String, String>> getDataChooserResult(
			int nStartItem,
			int nLimit,
			String sOrderProperty,
			String sOrderType,
			Map<String, String> mCriteria,
			Map<String, String> mCustomKeys) 
	{
		List<Map<String, String>> results = new ArrayList<Map<String, String>>();
		for(int i = 0; i < 30; i++) 
		{
			Map map = new HashMap();
			// Row i gets tab[i % 8], so row 9 holds tab[1], "a", under all three keys.
			map.put("test0ID", this.tab[i % 8]);
			map.put("test1ID", this.tab[i % 8]);
			map.put("test2ID", this.tab[i % 8]);
			results.add(map);
		}
		return results;
	}

	public boolean validateResultssss(Map<String, String> mCriteria, Map<String, String> mCustomKeys, Map<String, String> mMappings) 
	{
		String rootValue = mCriteria.get("GetDataChooserContentServlet_parameter_query");
		for(String word:tab) 
		{
			if(word.equals(rootValue))
				return true;
		}
		return false;
	}
}
