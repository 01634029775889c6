<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head><title>Zadanie</title></head>
<body>
<p><bean:write name="message" ignore="true"/></p>
<a href="ShowWorkList.do">Moja skrzynka</a>
</body>
</html>
