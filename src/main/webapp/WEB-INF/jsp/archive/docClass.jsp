<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<html:form action="/AddDocClass">
<html:hidden property="docclassId"/>
Nazwa: <html:text property="docclassName"/> Opis: <html:text property="docclassDescr"/>
Katalog: <html:select property="directoryName"><html:optionsCollection name="alDirectories" value="id" label="directoryName"/></html:select>
Maks. rozmiar (kB): <html:text property="maxFileSize"/> Wygasanie: <html:text property="expireDocumentType"/> <html:text property="docclassExpiretion"/>
Szyfrowanie: <html:text property="docclassEncoding"/> <html:text property="cipherAlgorithm"/> <html:text property="keyLenght"/>
Kompresja: <html:text property="docclassComperssing"/> Indeksowanie: <html:text property="docclassIndexing"/>
</html:form>
<form action="AddIndex.do" method="post">
<input type="hidden" name="docclassId" value="<bean:write name="addDocClassesForm" property="docclassId"/>"/>
Indeks: <input type="text" name="indexName"/> Typ: <select name="indexType"><option>string</option><option>integer</option><option>float</option><option>date</option><option>dateTime</option><option>list</option></select>
<input type="submit"/>
</form>
