<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<html>
<head>
<title>PlusWorkflow</title>
<script type="text/javascript" src="<%= request.getContextPath() %>/resources/fragments/main.js?v=<%= com.valdador.pwfl.web.ui.UrlCacheParameter.get().getValue("main") %>"></script>
</head>
<body>
<ul>
<logic:iterate id="item" name="alMenuItems">
    <li><a href="<bean:write name="item" property="link"/>"><bean:message name="item" property="label"/></a></li>
</logic:iterate>
</ul>
<tiles:insert attribute="body"/>
</body>
</html>
