<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://displaytag.sf.net" prefix="display" %>
<html><body>
<h1>Zastępstwa</h1>
<p class="${messageType}"><bean:write name="message" ignore="true"/></p>
<form action="AddDelegation.do" method="post">
    Proces <select name="processName"><option value="*">*</option><logic:present name="procTypes"><logic:iterate id="p" name="procTypes">
        <option value="<bean:write name="p" property="processDefId"/>"><bean:write name="p" property="name"/></option></logic:iterate></logic:present></select>
    Rola <input name="participantName" value="*"/> Zastępowany <input name="usernameId"/> Zastępca <input name="delegatedUserName"/>
    <a href="ShowGetsUsers.do?userType=allUsers&destination=delegatedUserName">wybierz</a>
    Od <input name="startDate"/> Do <input name="finishDate"/> (RRRR-MM-DD) <input type="submit" value="Dodaj"/>
</form>
<form action="SearchDelegation.do" method="post">
    <input type="hidden" name="processName" value="*"/> <input type="hidden" name="participantName" value="*"/>
    Zastępowany <input name="usernameId"/> Zastępca <input name="delegatedUserName"/> Od <input name="startDate"/> Do <input name="finishDate"/>
    <input type="submit" value="Szukaj"/>
</form>
<display:table name="alDelegations" id="delegation" requestURI="${requestURI}" pagesize="${pageSize}">
    <display:column property="substituted" title="Zastępowany"/>
    <display:column property="substituteFullName" title="Zastępca"/>
    <display:column property="processDefId" title="Proces"/>
    <display:column property="roleId" title="Rola"/>
    <display:column property="startDate" title="Od"/>
    <display:column property="finishDate" title="Do"/>
</display:table>
</body></html>
