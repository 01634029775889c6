<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<a href="com.talrarex.servlet.ShowFileServlet.customServlet?fileId=<bean:write name="fileId"/>&amp;processId=<bean:write name="processId" ignore="true"/>&amp;activityId=<bean:write name="activityId" ignore="true"/>">Pobierz (<bean:write name="extension"/>)</a>
