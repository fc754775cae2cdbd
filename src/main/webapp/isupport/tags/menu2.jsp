<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/clfy.tld" prefix="clfy" %>
<html><body>
<clfy:param name="menuFileName" value="/isupport/tags/menubars.xml"/>
<clfy:param name="MENU_BE" value="/isupport/tags/menu2.jsp"/>
<clfy:menu id="mainMenu" name="mainMenu"> </clfy:menu>
<clfy:BindElement>
<xml id="DataBinding"><root>
<BindElement name="miFind" type="MenuSearch" _xppIgnoreNode="true"><LookupInfo><ListJspPage>/isupport/tags/controls.jsp</ListJspPage></LookupInfo></BindElement>
</root></xml>
</clfy:BindElement>
</body></html>
