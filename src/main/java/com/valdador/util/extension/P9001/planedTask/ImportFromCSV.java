package com.valdador.util.extension.P9001.planedTask;

import au.com.bytecode.opencsv.CSVReader;

import com.talrarex.database.hibernate.HibernateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Loads a tab-separated file into a table with native SQL. Parsing happens first, then the delete
 * and all inserts run in one transaction.
 */
public class ImportFromCSV {

    public static Logger log = Logger.getLogger(ImportFromCSV.class);
    public static String deleteQuery = "Delete from %s";
    public static String insertQuery = "INSERT INTO %s %s VALUES %s";
    /**
     * Default number of leading rows, header included, skipped when the caller passes a negative
     * count.
     */
    public static int emptyLine = 4;

    /***
     * Metoda wrzuca dane z CSV do bazy. Baza musi byc wyczyszczona a dane do
     * zapisania opsiane odpowiednim indeksem. Typ Parametrów powinien zaczynać
     * się zaraz po ID
     * 
     * @param sPath
     *            - Ścieżk oddozapisywania
     * @param sTableName
     *            - Tabela bazodanowa, która ma byc
     * @param sTableColumnNames
     *            - Tabela nazw kolumn w bazie
     * @param sRowIndexes
     *            - Indeksy cśb które są nas zainteresowane
     * @param sRowTypes
     *            - Typy kolumn
     */
    public static void updateCsvData(String sPath, String sTableName,
	    String sTableColumnNames, String sRowIndexes, String sRowTypes) {
	// No extra column, default rows skipped, and the table is cleared first.
	updateCsvData(sPath, sTableName, sTableColumnNames, sRowIndexes,
		sRowTypes, null, null, -1, true);
    }

    /***
     * Metoda wrzuca dane z CSV do bazy. Baza musi byc wyczyszczona a dane do
     * zapisania opsiane odpowiednim indeksem. Typ Parametrów powinien zaczynać
     * się zaraz po ID
     * 
     * @param sPath
     *            - Ścieżk oddozapisywania
     * @param sTableName
     *            - Tabela bazodanowa, która ma byc
     * @param sTableColumnNames
     *            - Tabela nazw kolumn w bazie
     * @param sRowIndexes
     *            - Indeksy cśb które są nas zainteresowane
     * @param sRowTypes
     *            - Typy kolumn
     * @param extraCoulmnName
     *            - Nazwa dodatkowej kolumny
     * @param extraColumnValue
     *            - wartość dodatkowej kolumny
     * @param emptyLineLoc
     *            - Numer wiersza od którego zacząć - poczatkowy wiersz w tym
     *            dane nagłówkowe - domyślnie 4
     */
    public static void updateCsvData(String sPath, String sTableName,
	    String sTableColumnNames, String sRowIndexes, String sRowTypes,
	    String extraCoulmnName, String extraColumnValue, int emptyLineLoc,
	    boolean cleanTable) {
	log.debug("Rozpoczynam wczytywanie elementów z plików do BD dla następujących parametrów");
	log.debug("sPath: " + sPath);
	log.debug("sTableName: " + sTableName);
	log.debug("sTableColumnNames: " + sTableColumnNames);
	log.debug("sRowIndexes: " + sRowIndexes);
	Session session = null;
	Transaction tr = null;
	CSVReader csvReader = null;
	// A negative count means 4 rows are skipped. Zero skips none.
	emptyLineLoc = emptyLineLoc < 0 ? emptyLine : emptyLineLoc;
	try {
	    File file = new File(sPath);
	    // Tab is the separator and '@' the quote character.
	    csvReader = new CSVReader(new InputStreamReader(
		    new FileInputStream(file), "UTF-8"), '\t', '@');
	    StringBuilder insertFieldDef = new StringBuilder();
	    // For example "a,b" gives "(a,b)", or "(a,b,extra)" when an extra value is set. The extra
	    // column is added only for a non-empty value, matching the value check in the row loop.
	    String[] columnList = sTableColumnNames.split(",");
	    for (String fieldName : columnList) {
		if (insertFieldDef.length() == 0) {
		    insertFieldDef.append("(" + fieldName);
		} else {
		    insertFieldDef.append("," + fieldName);
		}
	    }
	    if (extraCoulmnName != null && extraColumnValue != null
		    && !extraColumnValue.isEmpty()) {
		insertFieldDef.append("," + extraCoulmnName);
	    }
	    insertFieldDef.append(")");
	    String[] aRowIndexes = sRowIndexes.split(",");
	    Integer[] iRowIndexes = new Integer[aRowIndexes.length];
	    for (int i = 0; i < aRowIndexes.length; i++) {
		// Indexes must be plain integers with no spaces, so "1, 2" fails. That ends the import
		// before the database is touched.
		iRowIndexes[i] = Integer.parseInt(aRowIndexes[i]);
	    }
	    String[] aRowTypes;
	    // With no types given, every column is a string. Otherwise types pair with indexes by
	    // position. Any type other than "string" is parsed as BigDecimal.
	    if (sRowTypes.isEmpty()) {
		aRowTypes = new String[aRowIndexes.length];
		for (int i = 0; i < aRowTypes.length; i++) {
		    aRowTypes[i] = "string";
		}
	    } else {
		aRowTypes = sRowTypes.split(",");
	    }
	    // Dziala dla jednoczesnego tworzenia
	    log.debug("Rozpoczynam tworzenie zapytań");
	    String[] csvRow = null;
	    StringBuilder insertValueDef = new StringBuilder();
	    List<String> lQueries = new ArrayList<String>();
	    List<Object[]> lQueryParams = new ArrayList<Object[]>();
	    List<Object> rowParams = new ArrayList<Object>();
	    int lineNo = 0;
	    String sToDBValue = "";
	    for (int i = 0; i < emptyLineLoc; i++) {
		csvReader.readNext();
	    }
	    while ((csvRow = csvReader.readNext()) != null) {
		try {
		    for (int i = 0; i < iRowIndexes.length; i++) {
			sToDBValue = csvRow[iRowIndexes[i]];
			if (aRowTypes[i].equalsIgnoreCase("string")) {
			    rowParams.add(sToDBValue);
			} else {
			    // "12,50" becomes 12.50. A malformed number is not caught per row: it aborts the
			    // whole import, and nothing is written.
			    rowParams.add(new BigDecimal(sToDBValue.replace(",",
				    ".").trim()));
			}
			if (insertValueDef.length() == 0) {
			    insertValueDef.append("(?");
			} else {
			    insertValueDef.append(",?");
			}
		    }
		    if (extraColumnValue != null && !extraColumnValue.isEmpty()) {
			insertValueDef.append(",?");
			rowParams.add(extraColumnValue);
		    }
		    insertValueDef.append(")");
		    lQueries.add(String.format(insertQuery, sTableName,
			    insertFieldDef.toString(), insertValueDef
				    .toString()));
		    lQueryParams.add(rowParams.toArray());
		} catch (ArrayIndexOutOfBoundsException ex) {
		    log.debug("Dla lini: " + lineNo
			    + " mamy ArrayOfBoundEX (Błędne dane)");
		}
		// Reset for every row, including skipped ones, so a partly built row never carries into
		// the next.
		insertValueDef = new StringBuilder();
		rowParams = new ArrayList<Object>();
		lineNo++;
	    }
	    csvReader.close();
	    log.debug("Rozpoczynam wstawianie danych do BD");
	    // Dziala dla wstawiania jednoczesnego
	    session = HibernateUtil.getSessionFactory().openSession();
	    // The delete runs in the same transaction as the inserts, so a failed insert rolls back
	    // the delete too.
	    tr = session.beginTransaction(); // Początek transakcji
	    // Usuwanie elementów z bazy
	    if (cleanTable) {
		String sQuery = String.format(deleteQuery, sTableName);
		log.debug("Wykonuję zapytanie usuwające dane z Tabeli: "
			+ sQuery);
		session.createSQLQuery(sQuery).executeUpdate();
	    }
	    // Wstawiamy wszystko za jednym zamachem do bazy
	    for (int q = 0; q < lQueries.size(); q++) {
		String sInsertQuery = lQueries.get(q);
		log.debug(sInsertQuery);
		SQLQuery insert = session.createSQLQuery(sInsertQuery);
		Object[] params = lQueryParams.get(q);
		for (int p = 0; p < params.length; p++) {
		    insert.setParameter(p, params[p]);
		}
		insert.executeUpdate();
	    }
	    tr.commit();// zapisanie bazy
	} catch (Exception ex) {
	    if (tr != null)
		tr.rollback();
	    log.error("Nie powiódł się import do BD");
	    log.error(ex.getMessage());
	    return;
	} finally {
	    if (session != null && session.isOpen()) {
		session.close();
	    }
	}
    }
}
