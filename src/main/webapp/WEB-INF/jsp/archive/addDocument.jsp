<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<logic:present name="message"><p class="<bean:write name="messageType" ignore="true"/>"><bean:write name="message"/></p></logic:present>
<html:form action="/UploadFile" method="post" enctype="multipart/form-data">
<input type="hidden" name="activityId" value="<bean:write name="activityId"/>"/>
<input type="hidden" name="processKey" value="<bean:write name="processId"/>"/>
Klasa: <select name="docclassId"><logic:iterate id="dc" name="alDocClasses"><option value="<bean:write name="dc" property="id"/>"><bean:write name="dc" property="name"/></option></logic:iterate></select>
Indeksy (id%3Dwartosc%26id%3Dwartosc...): <input type="text" name="values"/> Opis: <input type="text" name="description"/>
Nowa wersja: <input type="checkbox" name="asNewVersion"/> Plik: <input type="file" name="theFile"/>
<html:submit/>
</html:form>
