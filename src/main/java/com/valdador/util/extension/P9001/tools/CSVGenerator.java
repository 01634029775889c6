package com.valdador.util.extension.P9001.tools;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds a grid of iLineNo rows and iColumnNo columns, filled one column at a time. Cells are not
 * escaped; each one is only wrapped in the chosen quote.
 */
public class CSVGenerator {

	private String[][] values;
	private int iLineNo;
	private int iColumnNo;
	private String sSeparator;
	private String sQuote;
	private Map<String, Object> mProcessMap;
	public boolean setOnlyFirstWhenOneValue; //gdy wartość nie zawiera ';', ustawia ją tylko w pierwszym wierszu
	
	
	public String[][] getValues() {
		return values;
	}
	public void setValues(String[][] values) {
		this.values = values;
	}
	
	public void setSetOnlyFirstWhenOneValue(boolean setOnlyFirstWhenOneValue) {
		this.setOnlyFirstWhenOneValue = setOnlyFirstWhenOneValue;
	}


	/**
	 * @param iLineNo - ilość wierszy
	 * @param iColumnNo - ilość kolumn
	 * @param mProcessMap - mapa z mapą procesu
	 * @param sStandardQuote - znak cytowania zwykłej zawartości
	 * @param sSeparator - separator
	 */
	public CSVGenerator(int iLineNo, int iColumnNo, Map<String, Object> mProcessMap, String sStandardQuote
						,String sSeparator) {
		this.sSeparator = sSeparator;
		this.iColumnNo = iColumnNo;
		this.iLineNo = iLineNo;
		// With the five-argument constructor, a cell that is never set stays null and is written
		// out as "null".
		values = new String[iLineNo][iColumnNo];
		this.mProcessMap = mProcessMap;
		sQuote = sStandardQuote;
		setOnlyFirstWhenOneValue = false;
	}
	
	/**
	 * @param iLineNo - ilość wierszy
	 * @param iColumnNo - ilość kolumn
	 * @param mProcessMap - mapa z mapą procesu
	 * @param sStandardQuote - znak cytowania zwykłej zawartości
	 * @param sSeparator - separator
	 * @param defaultValue - wartość, jaką mają mieć wszystkie pola
	 */
	public CSVGenerator(int iLineNo, int iColumnNo, Map<String, Object> mProcessMap, String sStandardQuote
						,String sSeparator, String defaultValue) {
		this(iLineNo, iColumnNo, mProcessMap, sStandardQuote, sSeparator);
		
		for (int i=0;i<iLineNo;i++) {
			for (int j=0;j<iColumnNo;j++) {
				values[i][j] = defaultValue;
			}
		}
	}
	
	/**
	 * Metoda ustawia wartości zapisana na podstawie zawartości pola w mapi procesu
	 * @param iThisColumnNo - numer ustawianej kolumny
	 * @param sMapId - id pola zawierającego wartość
	 */
	public void setColumnValues(int iThisColumnNo, String sMapId) {
		setColumnValues(iThisColumnNo, sMapId, sQuote);	
	}
	
	/**
	 * Metoda ustawia wartości zapisana na podstawie zawartości pola w mapi procesu
	 * @param iThisColumnNo - numer ustawianej kolumny
	 * @param sMapId - id pola zawierającego wartość
	 * @param sQuo - znak cytowania
	 */
	public void setColumnValues(int iThisColumnNo, String sMapId, String sQuo) {
		String value = (String)mProcessMap.get(sMapId);
		setConstColumnValues(iThisColumnNo, value, sQuo);		
	}
	
	
	/**
	 * Metoda ustawia podaną wartość w wybranej kolumnie
	 * @param iThisColumnNo - numer kolumny
	 * @param value - wartość do wprowadzenia
	 */
	public void setConstColumnValues(int iThisColumnNo, String value) {
		setConstColumnValues(iThisColumnNo, value, sQuote);
	}
	
	/**
	 * Metoda ustawia podaną wartość w wybranej kolumnie
	 * @param iThisColumnNo - numer kolumny
	 * @param value - wartość do wprowadzenia
	 * @param sQuo - znak cytowania
	 */
	public void setConstColumnValues(int iThisColumnNo, String value, String sQuo) {
		// A value containing ';' is split into rows and must give at least iLineNo parts; extra
		// parts are ignored. With limit -1, trailing empties are kept, so "a;" gives ["a", ""]. A
		// null value is not accepted.
		String [] aValue = new String[iLineNo];
		if(value.indexOf(";") > -1) {
			aValue = value.split(";", -1);
		} else {
			for (int i=0;i<iLineNo;i++) {
				aValue[i] = value;
				// Row 0 keeps the value and later rows get an empty string, so they are still
				// written as quoted empties, e.g. "".
				if(setOnlyFirstWhenOneValue && i>0) {
					aValue[i] = "";
				}
			}
		}
		for (int i=0;i<iLineNo;i++) {
			// Example with 2 rows, quote " and value "x;y": row 0 becomes "x" and row 1 becomes
			// "y", each with its quotes.
			values[i][iThisColumnNo] = sQuo+aValue[i]+sQuo;
		}
	}
	
	public List<String> generateAllLines() {
		List<String> resultList = new ArrayList<String>();
		StringBuilder line = new StringBuilder();
		for (int i=0;i<iLineNo;i++) {
			for (int j=0;j<iColumnNo;j++) {
				if(j == 0) {
					line.append(values[i][j]);
				} else {
					// The separator goes only between cells, so columns "a","b" with ';' give a;b
					// and no trailing separator.
					line.append(sSeparator + values[i][j]);
				}
			}
			resultList.add(line.toString());
			line = new StringBuilder();
		}
		return resultList;
	}
	
	@Override
	public String toString() {
		String sLineSeparator = System.getProperty("line.separator");
		StringBuilder sb = new StringBuilder();
		List <String> resultList = generateAllLines();
		for (String line : resultList) {
			// Every line, the last one included, ends with the platform line separator.
			sb.append(line + sLineSeparator);
		}
		
		return sb.toString();
	}
	
	public InputStream generateCSV(){
		// getBytes() without arguments encodes with the platform default charset.
		InputStream is = new ByteArrayInputStream( toString().getBytes() );
		return is;
	}
	
	
}
