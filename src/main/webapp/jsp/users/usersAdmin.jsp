<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>
<%@ taglib uri="http://struts.apache.org/tags-bean" prefix="bean" %>
<%@ taglib uri="http://struts.apache.org/tags-logic" prefix="logic" %>
<%@ taglib uri="http://displaytag.sf.net" prefix="display" %>
<html><body>
<h1>Użytkownicy</h1>
<html:form action="/UsersAdmin">
    Login <html:text property="searchUserName"/> Imię <html:text property="searchUserFirstName"/>
    Nazwisko <html:text property="searchUserLastName"/> E-mail <html:text property="searchUserEmail"/>
    Numer <html:text property="searchUserNumber"/> Grupa <html:text property="searchUserGroupName"/>
    Stanowisko <html:text property="searchUserPosition"/> Symbol <html:text property="searchUserPositionSymbol"/>
    Nieaktywni <html:checkbox property="onlyInactive"/> <html:submit value="Szukaj"/>
</html:form>
<a href="UsersAdmin.do?clearForm=true">Wszyscy</a>

<h2>Dodaj użytkownika</h2>
<form action="AddUser.do" method="post">
    Login <input name="userName"/> Domena <input name="domainName"/> Hasło <input type="password" name="userPassword"/>
    Powtórz <input type="password" name="userConfPassword"/> Grupa <input name="userGroupName"/>
    Imię <input name="userFirstName"/> Nazwisko <input name="userLastName"/> E-mail <input name="userEmail"/>
    Numer <input name="userNumber"/> Stanowiska (id;id) <input name="userPositionsId"/> <input type="submit" value="Dodaj"/>
</form>

<h2>Zmień użytkownika</h2>
<form action="ChangeUser.do" method="post">
    Login <input name="userName"/> Domena <input name="domainName"/> Imię <input name="userFirstName"/>
    Nazwisko <input name="userLastName"/> E-mail <input name="userEmail"/> Numer <input name="userNumber"/>
    Hasło <input type="password" name="userPassword"/> Powtórz <input type="password" name="userConfPassword"/>
    Usuń hasło <input type="checkbox" name="removePassword" value="true"/>
    Nowy login <input name="userNewName"/> Powtórz <input name="userConfNewName"/> Nowa domena <input name="newDomainName"/>
    Usuń domenę <input type="checkbox" name="removeDomain" value="true"/>
    Dodaj stanowisko (id) <input name="positionId"/> <input type="submit" value="Zapisz"/>
</form>

<h2>Grupy</h2>
<form action="AddUserToGroup.do">Login <input name="userId"/> Grupa <input name="groupId"/> <input type="submit" value="Dodaj do grupy"/></form>
<form action="DeleteGroupFromUser.do">Login <input name="userId"/> Grupa <input name="groupId"/>
    Usuń prywatne widoki <input type="checkbox" name="withViews" value="true"/> <input type="submit" value="Usuń z grupy"/></form>
<a href="ShowGetsUsers.do?userType=allUsers">Wybierz użytkownika</a>

<jsp:include page="usersList.jsp"/>
</body></html>
