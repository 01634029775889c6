<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>Historia procesu</title></head>
<body>
<h1><bean:write name="procName" scope="session" ignore="true"/></h1>
<table>
    <tr><th>Zadanie</th><th>Stan</th><th>Wykonawca</th><th>Rozpoczęte</th><th>Ostatnia zmiana</th></tr>
    <logic:iterate id="h" name="activitiesHistory" scope="session" type="com.talrarex.util.HistoryVariable">
    <tr>
        <td><bean:write name="h" property="activityName"/></td>
        <td><bean:write name="h" property="activityState"/></td>
        <td><bean:write name="h" property="performer" ignore="true"/></td>
        <td><bean:write name="h" property="startTime"/></td>
        <td><bean:write name="h" property="lastStateTime"/></td>
    </tr>
    </logic:iterate>
</table>
</body>
</html>
