<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<logic:present name="message"><p class="<bean:write name="messageType" ignore="true"/>"><bean:write name="message"/></p></logic:present>
<table>
<logic:iterate id="idx" name="alIndexes">
<tr><td><bean:write name="idx" property="id"/></td><td><bean:write name="idx" property="indexName"/></td><td><bean:write name="idx" property="indexType"/></td></tr>
</logic:iterate>
</table>
