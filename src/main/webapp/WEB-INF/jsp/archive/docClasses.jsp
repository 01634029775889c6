<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<logic:present name="message"><p class="<bean:write name="messageType" ignore="true"/>"><bean:write name="message"/></p></logic:present>
<logic:present name="errorMessage"><p class="error"><bean:write name="errorMessage"/></p></logic:present>
<table>
<logic:iterate id="dc" name="alDocClasses">
<tr><td><bean:write name="dc" property="id"/></td><td><bean:write name="dc" property="name"/></td>
<td><a href="EditDocClass.do?docClassId=<bean:write name="dc" property="id"/>">Edytuj</a></td>
<td><a href="AddDocClassProtection.do?docclassId=<bean:write name="dc" property="id"/>&amp;protectionSource=standardProtection">Uprawnienia</a></td></tr>
</logic:iterate>
</table>
<html:form action="/AddDocClass">
Nazwa: <html:text property="docclassName"/> Opis: <html:text property="docclassDescr"/> Katalog (id): <html:text property="directoryName"/>
Maks. rozmiar (kB): <html:text property="maxFileSize"/> Wygasanie: <html:text property="expireDocumentType"/> <html:text property="docclassExpiretion"/>
Szyfrowanie: <html:text property="docclassEncoding"/> <html:text property="cipherAlgorithm"/> <html:text property="keyLenght"/>
Kompresja: <html:text property="docclassComperssing"/> Indeksowanie: <html:text property="docclassIndexing"/>
<html:submit/>
</html:form>
