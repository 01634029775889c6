<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head><title>PlusWorkflow - <bean:message key="Logowanie"/></title></head>
<body>
<h1><bean:message key="Logowanie"/></h1>
<p class="<bean:write name="messageType" ignore="true"/>"><bean:write name="message" ignore="true"/></p>
<form method="post" action="<%= request.getContextPath() %>/Login.do">
    <input type="hidden" name="redirectUrl" value="<bean:write name="redirectUrl" ignore="true"/>"/>
    <label><bean:message key="Nazwa_uzytkownika"/> <input type="text" name="userName" value="<bean:write name="userName" ignore="true"/>"/></label><br/>
    <label><bean:message key="Haslo"/> <input type="password" name="password"/></label><br/>
    <input type="submit" value="<bean:message key="Zaloguj"/>"/>
</form>
</body>
</html>
