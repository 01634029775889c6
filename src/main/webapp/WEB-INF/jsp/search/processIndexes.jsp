<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html><body>
<h1><bean:write name="archiveName"/> (<bean:write name="procsessId"/>)</h1>
<ul><logic:iterate name="variableList" scope="session" id="v">
    <li><bean:write name="v" property="m_sVariableName"/>: <bean:write name="v" property="m_sVariableViewName"/> (<bean:write name="v" property="m_sVariableType"/>)</li>
</logic:iterate></ul>
</body></html>
