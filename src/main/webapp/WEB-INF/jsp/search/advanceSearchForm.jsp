<%@ page contentType="text/html; charset=UTF-8" import="com.talrarex.struts.form.AdvanceVariableForm,com.talrarex.util.ActivityVariable,java.util.*" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><body>
<h1><bean:write name="viewName" ignore="true"/></h1>
<p><bean:write name="viewDescription" ignore="true"/></p>
<form action="AdvanceProcessSearch.do?viewId=${viewId}" method="post">
<table>
<%  List<String> names = new ArrayList<String>(Arrays.asList("processType", "procName", "procDescr", "procInitiator",
            "procStateSelect", "realizationPercent", "procStart", "procFinish", "processDeadline", "taskName", "taskStateSelect",
            "taskUser", "taskStart", "taskFinish", "taskDeadline", "onlyActiveTask", "onlyLoggedUserTask", "procDefId"));
    List<String> labels = new ArrayList<String>(names);
    if (request.getAttribute("variableList") != null) {
        for (Object o : (List<?>) request.getAttribute("variableList")) {
            names.add(((ActivityVariable) o).getM_sVariableName());
            labels.add(((ActivityVariable) o).getM_sVariableViewName());
        }
    }
    Object[] saved = (Object[]) request.getAttribute("searchVariable");
    for (int i = 0; i < names.size(); i++) {
        AdvanceVariableForm v = saved != null && saved[i] != null ? (AdvanceVariableForm) saved[i] : new AdvanceVariableForm();
        String value = v.getValue() == null ? "" : v.getValue(); %>
    <tr><td><%= labels.get(i) %><input type="hidden" name="variable[<%= i %>].name" value="<%= names.get(i) %>"/>
        <input type="hidden" name="variable[<%= i %>].viewname" value="<%= labels.get(i) %>"/></td>
        <td><% if (i != 17) { %><input name="variable[<%= i %>].value" value="<%= value %>"/><% } else { %>
            <select name="variable[17].value"><option value="<%= value %>"><%= value %></option>
            <logic:iterate name="procTypes" scope="session" id="pt"><option value="${pt.SProcTypeId}"><bean:write name="pt" property="SProcTypeName"/></option></logic:iterate></select><% } %></td>
        <td><input name="variable[<%= i %>].value2" value="<%= v.getValue2() == null ? "" : v.getValue2() %>"/></td>
        <td><input type="checkbox" name="variable[<%= i %>].active" <%= "on".equals(v.getActive()) ? "checked" : "" %>/></td></tr>
<%  } %>
</table>
<input type="submit" value="Szukaj"/>
</form>
</body></html>
