<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://displaytag.sf.net" prefix="display" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head><title>Moja skrzynka</title></head>
<body>
<p><bean:write name="realusername" ignore="true"/></p>
<% request.setAttribute("total", Integer.valueOf((String) request.getAttribute("iMaxPageSize"))); %>
<display:table name="assignments" id="task" requestURI="ShowWorkList.do" size="total"
        pagesize="${iPageSize}" partialList="true">
    <display:column title="Proces" property="processName" escapeXml="true"/>
    <display:column title="Opis" property="processDescription" escapeXml="true"/>
    <display:column title="Zadanie">
        <a href="ProcesActivity.do?processKey=${task.processId}&amp;activityId=${task.activityId}&amp;redirect=${task.redirect}"><bean:write name="task" property="activityName"/></a>
    </display:column>
    <display:column title="Rozpoczęte" property="activityStarted" format="{0,date,yyyy-MM-dd HH:mm}"/>
</display:table>
</body>
</html>
