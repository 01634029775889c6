/*
 * Holds one advanced-search hit: process and activity identifiers, the user, a link and a list of
 * AdvanceVariable column values. Each AdvanceVariable renders its value as HTML through
 * formatValue. That method walks a list of distinguishing rules and takes the first rule for the
 * field whose range contains the value. It then wraps the escaped value in that rule's font, style
 * or image markup. The comparison is numeric, date-based or textual, chosen from the shapes of the
 * value and the rule bounds.
 */
package com.talrarex.util;

import com.talrarex.database.DBManagement;
import com.talrarex.database.variableDistinguish.VariableDistinguishTable;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.time.DateUtils;

public class AdvanceSearchResult {
	
	private String processId;
	private String processDefinitionId;
	private String searchLink;
	private String activityId;
	private String activityDefinitionId;
	private String userName;
	
	/**
	 * Non-static inner class, so each instance needs an enclosing AdvanceSearchResult, e.g.
	 * result.new AdvanceVariable(name, value).
	 */
	public class AdvanceVariable{
		private String name;
		private String value;
		private String displayValue;
		private String viewname;
		private String type;	//typ danej
		private Object parameter; //parametr do konstrukcji dowolnego typu danej
		private String position;
		
		
		public String getViewname() {
			return viewname;
		}
		public void setViewname(String viewname) {
			this.viewname = viewname;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		public String getDisplayValue() {
			return displayValue;
		}
		public void setDisplayValue(String displayValue) {
			this.displayValue = displayValue;
		}
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		/**
		 * Unchecked cast: the caller's target type decides, and a mismatch only shows up as a
		 * ClassCastException where the result is assigned.
		 */
		public <T extends Object> T getParameter() {
			return (T) parameter;
		}
		public void setParameter(Object parameter) {
			this.parameter = parameter;
		}
		public String getPosition() {
			return position;
		}
		public void setPosition(String position) {
			this.position = position;
		}
		
		/**
		 * Konstruktor
		 * @param name
		 * @param value
		 */
		public AdvanceVariable(String name, String value){
			// displayValue starts equal to the raw value; type, viewname and position stay null
			// until their setters run.
			this.name=name;
			this.value=value;
			this.displayValue=value;
		}
		
		/**
		 * W tej funkcji sprawdzane jest czy danej wartości z tabeli wyników trzeba zmienić czcionkę, kolor tła itd.
		 * @param sFieldName
		 * @param sViewId
		 * @param variableDistinguishList - Lista obiektów klasy VariableDistinguishTable, które zawierają wszystkie niezbędne informacje
		 * wymienionej wyżej klasy
		 * @return
		 */
		public String formatValue(String sFieldName, String sViewId, List<VariableDistinguishTable> variableDistinguishList)
		{
			// The HTML-escaped value is the starting result and is returned unchanged when no rule
			// for this field matches.
			String sReturnString = StringEscapeUtils.escapeHtml(this.value);
			for(int i = 0; i < variableDistinguishList.size(); i++)
			{
				// Rules are tried in list order; null entries and rules whose variableId differs
				// from the field name, compared ignoring case, are skipped.
				VariableDistinguishTable variableDistinguish = variableDistinguishList.get(i);
				if(variableDistinguish != null && variableDistinguish.getVariableId().compareToIgnoreCase(sFieldName) == 0)
				{
					String sValue = variableDistinguish.getVariableValue();
					String sValue2 = variableDistinguish.getVariableValue2();
					// Set when either bound starts with one of the four date macros; every branch
					// below has the same effect, so their order does not matter.
					Boolean bDistinguishDate = false;
					
					//Jeżeli w wartościach pojawiają się makra daty, to należy wyliczyć wartości tych makr, a następnie porównać obie daty
					if(sValue.trim().startsWith("<CURRENTMONTH>") || (sValue2 != null && sValue2.trim().startsWith("<CURRENTMONTH>")))
					{
						bDistinguishDate = true;
					}
					else if(sValue.trim().startsWith("<CURRENTYEAR>") || (sValue2 != null && sValue2.trim().startsWith("<CURRENTYEAR>")))
					{
						bDistinguishDate = true;
					}
					else if(sValue.trim().startsWith("<CURRENTDATETIME>") || (sValue2 != null && sValue2.trim().startsWith("<CURRENTDATETIME>")))
					{
						bDistinguishDate = true;
					}
					else if(sValue.trim().startsWith("<CURRENTDATE>") || (sValue2 != null && sValue2.trim().startsWith("<CURRENTDATE>")))
					{
						bDistinguishDate = true;
					}
					if(bDistinguishDate)
					{
						// Both bounds are re-read from the rule and expanded, so a literal bound
						// paired with a macro bound also goes through SetValuesForDefaults.
						sValue = Tools.SetValuesForDefaults(variableDistinguish.getVariableValue(),null);
						sValue2 = Tools.SetValuesForDefaults(variableDistinguish.getVariableValue2(),null);					
					}
					
					String tempValue = value;
					// For deadline fields only the text before the first space is typed and parsed
					// for the numeric test; the date and text branches still use the full value.
					if("taskDeadline".equals(sFieldName) || "processDeadline".equals(sFieldName)){
						tempValue = tempValue.split(" ")[0];
					}
					// Each call yields a Class or null; a numeric comparison needs all three
					// results to be present and equal.
					Class cValue = Tools.getStringNumericType(tempValue);
					Class cSValue = Tools.getStringNumericType(sValue);
					Class cSValue2 = sValue2 != null ? Tools.getStringNumericType(sValue2) : null;
					String sValueType = "";
					if(cValue != null)
						sValueType = cValue.getSimpleName();
					String sSValueType = "";
					if(cSValue != null)
						sSValueType = cSValue.getSimpleName();
					
					// A decimal value with an integer lower bound, e.g. value "2.5" with bounds
					// "1" and "3", gives both bounds the value's class, so 1 <= 2.5 <= 3 is tested
					// on decimals; the upper bound takes that class without its own type being
					// looked at.
					if((sValueType.compareTo("Double") == 0 || sValueType.compareTo("Float") == 0) && sSValueType.compareTo("Integer") == 0)
					{
						cSValue = cValue;
						cSValue2 = sValue2 != null ? cValue : null;
					}
					
					boolean bValueCompareResult = false;
					// Numeric branch: inclusive at both ends, so a value equal to either bound
					// matches.
					if(cValue != null && cSValue != null && cSValue2 != null 
						&& cValue.equals(cSValue)
						&& cValue.equals(cSValue2)
						)
					{
						Object oN_Value = Tools.parseStringToObject(tempValue, cValue);
						Object oN_SValue = Tools.parseStringToObject(sValue, cSValue);
						Object oN_SValue2 = Tools.parseStringToObject(sValue2, cSValue2);
						
						Class<? extends Comparable<Object>> cCompare = cValue;
						bValueCompareResult = cCompare.cast(oN_Value).compareTo(cCompare.cast(oN_SValue)) >= 0 && cCompare.cast(oN_Value).compareTo(cCompare.cast(oN_SValue2)) <= 0;
					}
					else if(bDistinguishDate && type.equalsIgnoreCase("date"))
					{
						// Date branch, used only when a macro was present and the variable type is
						// "date"; each string is tried against these five patterns in turn.
						String datePatterns[] = new String[]{
								DBManagement.CONST_DATEFORMAT,
								DBManagement.CONST_DATETIMEFORMAT,
								DBManagement.CONST_ONLYDATEFORMAT,
								DBManagement.CONST_YEARFORMAT,
								DBManagement.CONST_YEARMONTHFORMAT
								};
						try
						{
							
							Date dValue1 = null;
							Date dValue2 = null;
							Boolean bValue1Correct = false;
							Boolean bValue2Correct = false;
							// An unparseable value reaches the outer catch and the rule does not
							// match.
							Date dValue = DateUtils.parseDate(value, datePatterns);
							try
							{
								dValue1 = DateUtils.parseDate(sValue, datePatterns);
								// The lower bound is strict, and an unparseable lower bound counts
								// as satisfied.
								bValue1Correct = dValue1.before(dValue);
							}catch (ParseException e) {
								bValue1Correct = true;
							}
							try
							{
								dValue2 = sValue2 != null ? DateUtils.parseDate(sValue2, datePatterns) : null;
								// The upper bound is strict too; a missing or unparseable upper
								// bound counts as satisfied.
								bValue2Correct = dValue2 == null || dValue.before(dValue2);
							}catch (ParseException e) {
								bValue2Correct = true;
							}
							
							
							bValueCompareResult = bValue1Correct && bValue2Correct;
						} catch (ParseException e) {
							bValueCompareResult = false;
						}
					}
					else
					{
						// Text branch: inclusive case-insensitive lexical range that fails without
						// an upper bound; e.g. value "b" with bounds "a" and "C" matches, since
						// "b" >= "a" and "b" <= "c".
						bValueCompareResult = value.compareToIgnoreCase(sValue) >= 0 && (sValue2 != null && value.compareToIgnoreCase(sValue2) <= 0);
					}
					
					//Jeżeli warunek z wyróżnienia został spełniony
					if(bValueCompareResult)
					{
						// Colour is applied before style, so bold and italic tags end up outside
						// the font tag.
						if(Tools.isNullOrEmpty(variableDistinguish.getColor()) == false)
						{
							//Zmiana koloru czcionki			    			
				    		sReturnString = "<font color=\""+variableDistinguish.getColor()+"\">"+sReturnString+"</font>";
						}
						if(Tools.isNullOrEmpty(variableDistinguish.getVariableFormat()) == false)
						{
							//Zmiana stylu czcionki
				    		if(variableDistinguish.getVariableFormat().compareToIgnoreCase("Wytluszczony") == 0)
				    		{
				    			sReturnString = "<B>"+sReturnString+"</B>";
				    		}
				    		if(variableDistinguish.getVariableFormat().compareToIgnoreCase("Pochylony") == 0)
				    		{
				    			sReturnString = "<I>"+sReturnString+"</I>";
				    		}
				    		if(variableDistinguish.getVariableFormat().compareToIgnoreCase("Wytluszczony_i_pochylony") == 0)
				    		{
				    			sReturnString = "<I><B>"+sReturnString+"</B></I>";
				    		}
						}
						if(Tools.isNullOrEmpty(variableDistinguish.getVariableViewType()) == false)
						{
				    		if(variableDistinguish.getVariableViewType().compareToIgnoreCase("Tekst") == 0)
				    		{
				    			//Do we want to do anything ?
				    		}
				    		if(variableDistinguish.getVariableViewType().compareToIgnoreCase("Ikonka") == 0)
				    		{
				    			// The icon view replaces everything built so far with an image
				    			// whose alt text is the escaped value, which drops the colour and
				    			// style markup.
				    			sReturnString = "<IMG SRC=\""+variableDistinguish.getImagePath()+"\" ALT=\""+StringEscapeUtils.escapeHtml(value)+"\">";
				    		}
				    		if(variableDistinguish.getVariableViewType().compareToIgnoreCase("Tekst_i_ikonka") == 0)
				    		{
				    			// The text-and-icon view puts the image above the already
				    			// formatted text, separated by a line break.
				    			sReturnString = "<IMG SRC=\""+variableDistinguish.getImagePath()+"\" align=\"top\" ALT=\""+StringEscapeUtils.escapeHtml(value)+"\"><BR>"+sReturnString+"";
				    		}
						}
						// Pierwsze pasujące wyróżnienie kończy formatowanie
						return sReturnString;
					}
					
				}
			}
			
		    // Reached when the list is empty or no rule for the field matched.
		    return sReturnString;
		}
		
	}	
	/**
	 * getAlVariables returns this list itself, so callers fill it in place; setAlVariables swaps
	 * in another list.
	 */
	private ArrayList <AdvanceVariable> alVariables = new ArrayList<AdvanceVariable>();
	
	
	
	public String getProcessId() {
		return processId;
	}
	public void setProcessId(String processId) {
		this.processId = processId;
	}
	public String getProcessDefinitionId() {
		return processDefinitionId;
	}
	public void setProcessDefinitionId(String processDefinitionId) {
		this.processDefinitionId = processDefinitionId;
	}
	public String getActivityId() {
		return activityId;
	}
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}
	public String getActivityDefinitionId() {
		return activityDefinitionId;
	}
	public void setActivityDefinitionId(String activityDefinitionId) {
		this.activityDefinitionId = activityDefinitionId;
	}
	
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public ArrayList<AdvanceVariable> getAlVariables() {
		return alVariables;
	}
	public void setAlVariables(ArrayList<AdvanceVariable> alVariables) {
		this.alVariables = alVariables;
	}
	public String getSearchLink() {
		return searchLink;
	}
	public void setSearchLink(String searchLink) {
		this.searchLink = searchLink;
	}
	
}
