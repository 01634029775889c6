<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://displaytag.sf.net" prefix="display" %>
<p class="${messageType}"><bean:write name="message" ignore="true"/></p>
<% request.setAttribute("total", Integer.valueOf((String) request.getAttribute("iMaxPageSize"))); %>
<display:table name="usersInfo" id="group" requestURI="UsersAdmin.do" pagesize="${iPageSize}" partialList="true" size="total" sort="external">
    <display:column property="m_sUserName" title="Login" sortable="true"/>
    <display:column property="m_sUserFirstName" title="Imię" sortable="true"/>
    <display:column property="m_sUserLastName" title="Nazwisko" sortable="true"/>
    <display:column property="m_sUserNumber" title="Numer" sortable="true"/>
    <display:column property="m_sUserEmail" title="E-mail" sortable="true"/>
    <display:column property="m_sUserGroups" title="Grupy"/>
    <display:column property="m_sUserPosition" title="Stanowiska"/>
    <display:column property="active" title="Aktywny"/>
</display:table>
