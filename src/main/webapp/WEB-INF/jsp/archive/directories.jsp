<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<logic:present name="message"><p class="<bean:write name="messageType" ignore="true"/>"><bean:write name="message"/></p></logic:present>
<table>
<logic:iterate id="dir" name="alDirectories">
<tr><td><bean:write name="dir" property="id"/></td><td><bean:write name="dir" property="directoryName"/></td><td><bean:write name="dir" property="device.deviceName"/></td></tr>
</logic:iterate>
</table>
<form action="AddDirectory.do" method="post">
Urzadzenie (id): <input type="text" name="deviceName"/> Katalog nadrzedny (id): <input type="text" name="rootDirectory"/>
Nazwa: <input type="text" name="directoryName"/> Rozmiar: <input type="text" name="directorySize"/> Prog: <input type="text" name="directoryTreshold"/>
<input type="submit"/>
</form>
