<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://displaytag.sf.net" prefix="display" %>
<html><body>
<form action="ShowGetsUsers.do">
    <input type="hidden" name="destination" value="<bean:write name="destination" ignore="true"/>"/>
    Login <input name="searchUserName"/> Imię <input name="searchUserFirstName"/> Nazwisko <input name="searchUserLastName"/>
    <input type="submit" value="Szukaj"/>
</form>
<ul><logic:present name="userList"><logic:iterate id="u" name="userList">
    <li><bean:write name="u" property="m_sUserName"/> <bean:write name="u" property="m_sUserFirstName" ignore="true"/>
        <bean:write name="u" property="m_sUserLastName" ignore="true"/></li>
</logic:iterate></logic:present></ul>
</body></html>
