<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://displaytag.sf.net" prefix="display" %>
<html><body>
<h1>Stanowiska</h1>
<form action="SearchPosition.do" method="post">
    Nazwa <input name="searchPositionName"/> Symbol <input name="searchPositionSymbol"/>
    Nadrzędne <input name="searchPositionHigherPosition"/> Jednostka <input name="searchPositionOrganizationalUnit"/>
    <input type="submit" value="Szukaj"/>
</form>
<% request.setAttribute("total", Integer.valueOf((String) request.getAttribute("iMaxPageSize"))); %>
<display:table name="positionsInfo" id="group" requestURI="SearchPosition.do?sourceDisplayTag=true" pagesize="${iPageSize}" partialList="true" size="total" sort="external">
    <display:column property="m_sPositionId" title="Id"/>
    <display:column property="m_sPositionName" title="Nazwa" sortable="true"/>
    <display:column property="m_sPositionSymbol" title="Symbol" sortable="true"/>
    <display:column property="m_sUserName" title="Użytkownik"/>
    <display:column property="m_sHigherPositionName" title="Nadrzędne" sortable="true"/>
    <display:column property="m_sOrganizationalUnitName" title="Jednostka"/>
</display:table>
</body></html>
