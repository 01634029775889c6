/*
 * Tests the checks on report SQL: a Report is built around a mocked View whose toSQL returns the
 * given text, and it is passed to DBManagement.ReportCreate or straight to ViewQuery. A second
 * statement with DROP must be refused with an IllegalArgumentException and leave the table in
 * place. The same word inside a string literal must pass, and the column types of a query are
 * mapped to INTEGER, FLOAT, DATE and STRING.
 */
package com.talrarex.util.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.talrarex.PlusWorkflowTestBase;
import com.talrarex.database.DBManagement;
import com.talrarex.util.reports.view.View;
import com.talrarex.util.reports.view.ViewQuery;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;

import org.junit.Test;

public class ReportQueryTest extends PlusWorkflowTestBase {

    private static Report report(String sql, String... names) {
        View view = mock(View.class);
        // Only toSQL is stubbed, so the report runs exactly the SQL given to this helper.
        when(view.toSQL()).thenReturn(sql);
        return new Report(view, Arrays.asList(names));
    }

    private static boolean tableExists(String table) throws Exception {
        Connection connection = DriverManager.getConnection(System.getProperty("db.url"), "postgres", "");
        try {
            // Table metadata is used so the check works without querying the table itself.
            return connection.getMetaData().getTables(null, null, table, null).next();
        } finally {
            connection.close();
        }
    }

    @Test
    public void reportQueryWithDropIsRefusedByPostgreSQLValidator() throws Exception {
        Connection connection = DriverManager.getConnection(System.getProperty("db.url"), "postgres", "");
        // The probe table gives the DROP something to remove, so its survival shows the statement
        // never ran.
        connection.createStatement().execute("CREATE TABLE IF NOT EXISTS report_probe (id INT)");
        connection.close();

        try {
            new DBManagement().ReportCreate(report("select 1 as id; drop table report_probe", "id"), "admin", 10, 0, 0, null);
            fail("DROP accepted");
        } catch (IllegalArgumentException e) {
            // The message ends with the refused word exactly as it was written in the query, here
            // lowercase.
            assertTrue(e.getMessage(), e.getMessage().endsWith("drop"));
        }
        try {
            // The same statement in uppercase, given to ViewQuery directly, must be refused before
            // anything runs.
            new ViewQuery("select 1 as id; DROP TABLE report_probe");
            fail("DROP accepted");
        } catch (IllegalArgumentException e) {
            assertTrue(tableExists("report_probe"));
        }
    }

    @Test
    public void readingQueryRunsAndBannedWordsInsideLiteralsPass() throws Exception {
        ReportResults results = new DBManagement().ReportCreate(
                report("select userid, 'drop table' as note from usertable where userid = 'admin'", "userid", "note"),
                "admin", 10, 0, 0, null);

        assertEquals(1, results.getRecords());
        assertEquals("admin", results.getResults().get(0).getValue("userid"));
        assertEquals("drop table", results.getResults().get(0).getValue("note"));
    }

    @Test
    public void columnTypesAreMappedFromValidatorTypes() {
        // The mapping traced here: int8 gives INTEGER, float8 gives FLOAT, the timestamp from
        // now() gives DATE and a text literal gives STRING.
        ViewQuery query = new ViewQuery("select cast(1 as int8) as n, cast(1.5 as float8) as f, now() as d, 'x' as s");

        assertEquals("INTEGER", query.type("n"));
        assertEquals("FLOAT", query.type("f"));
        assertEquals("DATE", query.type("d"));
        assertEquals("STRING", query.type("s"));
    }
}
