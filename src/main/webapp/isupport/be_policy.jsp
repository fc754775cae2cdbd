<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/clfy.tld" prefix="clfy" %>
<html><head><title>Policy</title></head><body>
<clfy:cdo><JSPPage><xinclude:include href="/isupport/be_policy.xml"/></JSPPage></clfy:cdo>
</body></html>
