<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/clfy.tld" prefix="clfy" %>
<html><body>
<clfy:param name="menuFileName" value="/isupport/tags/menubars.xml"/>
<clfy:param name="MENU_BE" value="/isupport/tags/menu.jsp"/>
<clfy:menu id="mainMenu" name="mainMenu"> </clfy:menu>
<clfy:BindElement>
<xml id="DataBinding"><root>
<BindElement name="miSearch" type="MenuSearch" _xppIgnoreNode="true"><LookupInfo><ListJspPage>/isupport/tags/links.jsp</ListJspPage></LookupInfo></BindElement>
</root></xml>
</clfy:BindElement>
<clfy:MenuBindElement><clfy:includePreProcess page="/isupport/tags/inc.jsp"> </clfy:includePreProcess></clfy:MenuBindElement>
</body></html>
