<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/clfy.tld" prefix="clfy" %>
<html><body>
<a id="mapped" href="<clfy:geturl src="/isupport/tags/inc.jsp" usepageclass="true"/>">mapped</a>
<a id="plain" href="<clfy:geturl src="/isupport/tags/inc.jsp"/>">plain</a>
<clfy:pageclasslookup><a id="looked" href="/isupport/tags/inc.jsp"></clfy:pageclasslookup>looked up</a>
<clfy:include page="/isupport/tags/inc.jsp"><clfy:param name="greeting" value="Hello"/></clfy:include>
<clfy:checklicense licenses="UNIV_CSUPT"><p>licensed</p></clfy:checklicense>
<clfy:checklicense licenses="UNIV_CSUPT" evalIfNoLicense="true"><p>not licensed</p></clfy:checklicense>
<clfy:cache><p>cached</p></clfy:cache>
<clfy:hash><p>held</p></clfy:hash>
</body></html>
