<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://displaytag.sf.net" prefix="display" %>
<p class="${messageType}"><bean:write name="message" ignore="true"/></p>
<ul><logic:iterate id="g" name="groupInfo"><li><bean:write name="g" property="m_sGroupName"/> <bean:write name="g" property="m_sGroupDescription" ignore="true"/></li></logic:iterate></ul>
