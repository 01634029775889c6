<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://displaytag.sf.net" prefix="display" %>
<html><body>
<h1>Moje konto</h1>
<p class="${messageType}"><bean:write name="message" ignore="true"/></p>
<p><bean:write name="userDataForm" property="userName"/>: <bean:write name="userDataForm" property="userFirstName" ignore="true"/>
    <bean:write name="userDataForm" property="userLastName" ignore="true"/>, <bean:write name="userDataForm" property="userNumber" ignore="true"/>,
    <bean:write name="userDataForm" property="userEmail" ignore="true"/></p>
<form action="ShowUserInfo.do?change=true" method="post">
    Obecne hasło <input type="password" name="userOldPassword"/> Nowe hasło <input type="password" name="userPassword"/>
    Powtórz <input type="password" name="userConfPassword"/> <input type="submit" value="Zmień hasło"/>
</form>
</body></html>
