<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://displaytag.sf.net" prefix="display" %>
<html><body>
<h1>Ustawienia</h1>
<html:form action="/ShowViewSettings?change=true">
    Język <html:text property="language"/> (<bean:write name="supportedLangs" ignore="true"/>)
    Wierszy na stronie <html:text property="pageSize"/> Szablon <html:text property="template"/>
    Powiadomienia <html:text property="notifs"/> E-maile <html:text property="emails"/>
    Widok domyślny <html:text property="defaultView"/> <bean:write name="userViewConfForm" property="defaultViewName" ignore="true"/>
    <html:submit value="Zapisz"/>
</html:form>
</body></html>
