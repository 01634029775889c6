<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<html>
<head><title>Zadanie</title></head>
<body>
<p><bean:write name="realusername" ignore="true"/></p>
<p><bean:write name="message" ignore="true"/></p>
<form method="post" action="api/form/accept" id="task" data-form="<bean:write name="valdadorForm"/>">
    <input type="hidden" name="processId" value="<bean:write name="processId"/>"/>
    <input type="hidden" name="activityId" value="<bean:write name="activityId"/>"/>
    <input type="hidden" name="#redirect" value="<bean:write name="redirect"/>"/>
    <div id="fields"></div>
    <button type="submit" formaction="api/form/save">Zapisz</button>
    <span id="actions"></span>
</form>
<a href="ShowProcessHistory.do?ProcessId=<bean:write name="processId"/>">Historia procesu</a>
<script>
var f = document.getElementById('task'), def = JSON.parse(f.getAttribute('data-form'));
def.fields.forEach(function (d) {
    var i = document.createElement('input'), p = document.createElement('p');
    i.value = d.value == null ? '' : d.value; i.readOnly = d.mode == 'VIEW';
    if (d.mode != 'VIEW') { i.name = d.id; }
    if (d.mode == 'HIDDEN') { i.type = 'hidden'; f.appendChild(i); return; }
    p.textContent = d.name + ' '; p.appendChild(i);
    document.getElementById('fields').appendChild(p);
});
def.actions.forEach(function (a) {
    var b = document.createElement('button');
    b.name = 'actionName'; b.value = a; b.textContent = a;
    document.getElementById('actions').appendChild(b);
});
</script>
</body>
</html>
