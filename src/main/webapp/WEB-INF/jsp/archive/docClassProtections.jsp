<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<logic:present name="message"><p class="<bean:write name="messageType" ignore="true"/>"><bean:write name="message"/></p></logic:present>
<table>
<logic:iterate id="p" name="alDocClassProtection">
<tr><td><a href="EditDocClassProtection.do?docclassId=<bean:write name="docclassId"/>&amp;userId=<bean:write name="p" property="userName"/>&amp;isGroup=<bean:write name="p" property="isGroup"/>"><bean:write name="p" property="userName"/></a></td>
<td><bean:write name="p" property="rightLevel"/></td><td><bean:write name="p" property="addDocumentInArchive"/></td><td><bean:write name="p" property="addDocumentInProcess"/></td></tr>
</logic:iterate>
</table>
<html:form action="/AddDocClassProtection">
<input type="hidden" name="docclassId" value="<bean:write name="docclassId"/>"/>
<input type="hidden" name="protectionSource" value="standardProtection"/>
Uzytkownik/grupa: <html:text property="userName"/> Grupa: <html:select property="isGroup"><html:option value="false">nie</html:option><html:option value="true">tak</html:option></html:select>

Poziom: <html:select property="rightLevel"><html:option value="read">read</html:option><html:option value="modify">modify</html:option><html:option value="delete">delete</html:option></html:select>
Dodawanie w archiwum: <html:select property="addDocumentInArchive"><html:option value="false">nie</html:option><html:option value="true">tak</html:option></html:select>
Dodawanie w procesie: <html:select property="addDocumentInProcess"><html:option value="false">nie</html:option><html:option value="true">tak</html:option></html:select>
Drukowanie: <html:select property="printingRight"><html:option value="false">nie</html:option><html:option value="true">tak</html:option></html:select>
Wszystkie dokumenty: <html:select property="showAllDocumentsRight"><html:option value="false">nie</html:option><html:option value="true">tak</html:option></html:select>
Warunkowe: <html:select property="conditionRight"><html:option value="false">nie</html:option><html:option value="true">tak</html:option></html:select>
Typ warunku: <html:text property="conditionType"/> Indeks (id): <html:text property="indexId"/> Operator: <html:text property="varOperator"/> Wartosci: <html:textarea property="indexValues"/>
<html:submit/>
</html:form>
