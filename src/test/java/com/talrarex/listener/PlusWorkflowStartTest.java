package com.talrarex.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrarex.PlusWorkflowTestBase;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class PlusWorkflowStartTest extends PlusWorkflowTestBase {

    @Test
    public void startCreatesSchemaAndEngineTables() throws Exception {
        Connection connection = DriverManager.getConnection(System.getProperty("db.url"), "postgres", "");
        try {
            for (String table : new String[] { "pm_querydatachooser", "processes", "activities", "usertable" }) {
                ResultSet rs = connection.getMetaData().getTables(null, null, table, null);
                assertTrue(table, rs.next());
            }
        } finally {
            connection.close();
        }
    }

    @Test
    public void protectedPageWithoutSessionIsForwardedToLogin() throws Exception {
        MockHttpServletResponse response = dispatch(request("GET", "/ShowWorkList.do"));
        assertEquals("/Login.do", response.getForwardedUrl());
    }

    @Test
    public void apiWithoutSessionAnswers401() throws Exception {
        MockHttpServletResponse response = dispatch(request("GET", "/api/activities/my"));
        assertEquals(401, response.getStatus());
    }
}
