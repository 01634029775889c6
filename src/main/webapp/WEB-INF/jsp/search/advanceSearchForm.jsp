<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><body>
<h1><bean:write name="viewName" ignore="true"/></h1>
<p><bean:write name="viewDescription" ignore="true"/></p>
<form action="AdvanceProcessSearch.do?viewId=${viewId}" method="post">
<table>
<%  String[] names = {"processType", "procName", "procDescr", "procInitiator", "procStateSelect", "realizationPercent",
            "procStart", "procFinish", "processDeadline", "taskName", "taskStateSelect", "taskUser", "taskStart", "taskFinish",
            "taskDeadline", "onlyActiveTask", "onlyLoggedUserTask", "procDefId"};
    Object[] saved = (Object[]) request.getAttribute("searchVariable");
    for (int i = 0; i < names.length; i++) {
        com.talrarex.struts.form.AdvanceVariableForm v = saved != null && saved[i] != null ? (com.talrarex.struts.form.AdvanceVariableForm) saved[i] : new com.talrarex.struts.form.AdvanceVariableForm(); %>
    <tr><td><%= names[i] %><input type="hidden" name="variable[<%= i %>].name" value="<%= names[i] %>"/></td>
        <td><% if (i != 17) { %><input name="variable[<%= i %>].value" value="<%= v.getValue() == null ? "" : v.getValue() %>"/><% } else { %>
            <select name="variable[17].value"><option value="<%= v.getValue() == null ? "" : v.getValue() %>"><%= v.getValue() == null ? "" : v.getValue() %></option>
            <logic:iterate name="procTypes" scope="session" id="pt"><option value="${pt.SProcTypeId}"><bean:write name="pt" property="SProcTypeName"/></option></logic:iterate></select><% } %></td>
        <td><input name="variable[<%= i %>].value2" value="<%= v.getValue2() == null ? "" : v.getValue2() %>"/></td>
        <td><input type="checkbox" name="variable[<%= i %>].active" <%= "on".equals(v.getActive()) ? "checked" : "" %>/></td></tr>
<%  } %>
<logic:present name="variableList"><logic:iterate name="variableList" id="var" indexId="k">
    <tr><td><bean:write name="var" property="m_sVariableViewName"/><input type="hidden" name="variable[${k + 18}].name" value="${var.m_sVariableName}"/></td>
        <td><input name="variable[${k + 18}].value"/></td><td><input name="variable[${k + 18}].value2"/></td>
        <td><input type="checkbox" name="variable[${k + 18}].active"/></td></tr>
</logic:iterate></logic:present>
</table>
<input type="submit" value="Szukaj"/>
</form>
</body></html>
