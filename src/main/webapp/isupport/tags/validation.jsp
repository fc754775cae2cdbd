<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/clfy.tld" prefix="clfy" %>
<html><body>
<input id="qty">
<clfy:Validation>
<xml id="Validation"><root>
<ValElem htmlId="qty"><Required/><DataInfo><Integer/></DataInfo></ValElem>
<NumberCondition htmlId="qty" min="1" max="99"/>
</root></xml>
</clfy:Validation>
</body></html>
