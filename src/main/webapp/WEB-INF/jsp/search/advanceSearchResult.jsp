<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://displaytag.sf.net" prefix="display" %>
<html><body>
<h1><bean:write name="viewName" ignore="true"/></h1>
<p><bean:write name="errorMessage" ignore="true"/></p>
<a href="UseUserSearchViewVariables.do?viewId=${viewId}">Formularz</a>
<% request.setAttribute("total", Integer.valueOf((String) request.getAttribute("iMaxPageSize"))); %>
<display:table name="alResult" id="task" requestURI="AdvanceProcessSearch.do?source=displaytag" pagesize="${iPageSize}"
        partialList="true" size="total" sort="external" export="true" decorator="com.talrarex.util.TableDecoratorWrapper">
    <logic:equal name="acceptManyTasks" value="TRUE"><display:column property="checkBoxForAcceptManyTasks" title="" media="html"/></logic:equal>
    <logic:iterate name="variableList" id="column" indexId="k">
        <display:column title="${column.m_sVariableViewName}" sortable="true" sortName="${column.m_sVariableName}">${task.alVariables[k].displayValue}</display:column>
    </logic:iterate>
    <display:column property="searchLink" title="" media="html"/>
</display:table>
</body></html>
