<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head><title>PlusWorkflow - <bean:message key="Licencja"/></title></head>
<body>
<h1><bean:message key="Licencja"/></h1>
<p class="<bean:write name="messageType" ignore="true"/>"><bean:write name="message" ignore="true"/></p>
<logic:equal name="license" property="allBlocked" value="true">
    <p><bean:message key="Brak_waznej_licencji_system_jest_zablokowany"/></p>
</logic:equal>
<logic:equal name="license" property="allBlocked" value="false">
    <table>
        <tr><td><bean:message key="Data_wystawienia"/></td><td><bean:write name="license" property="createdDate"/></td></tr>
        <tr><td><bean:message key="Maksymalna_liczba_uzytkownikow"/></td><td><bean:write name="license" property="maxUsers"/></td></tr>
        <tr><td><bean:message key="Maksymalna_liczba_aktywnych_sesji"/></td><td><bean:write name="license" property="maxActiveSessions"/></td></tr>
        <tr><td><bean:message key="Maksymalna_liczba_procesow"/></td><td><bean:write name="license" property="maxProcesses"/></td></tr>
    </table>
</logic:equal>
<form method="post" enctype="multipart/form-data" action="<%= request.getContextPath() %>/com.valdador.pwfl.servlet.LicenseLoad.customServlet">
    <label><bean:message key="Plik_licencji"/> <input type="file" name="licenseFile"/></label>
    <input type="submit" value="<bean:message key="Wgraj_licencje"/>"/>
</form>
<a href="<%= request.getContextPath() %>/Logout.do"><bean:message key="Wyloguj"/></a>
</body>
</html>
