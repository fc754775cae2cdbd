<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="/WEB-INF/clfy.tld" prefix="clfy" %>
<html><body>
<input id="title">
<clfy:BindElement>
<xml id="DataBinding"><root>
<BindElement name="titleBE" type="Text"><HtmlInfo htmlId="title"/><CdoInfo name="TagCdo" field="title"/><AuthInfo/></BindElement>
</root></xml>
</clfy:BindElement>
<clfy:DataCommElement>
<xml id="DataCommBinding"><root>
<DataCommElement name="saveTag" type="Submit"><WorkerBean>com.dalvatec.webframework.NextJspWB</WorkerBean></DataCommElement>
</root></xml>
</clfy:DataCommElement>
<clfy:cdo><JSPPage><CDOCdo name="TagCdo"><Field name="title" dataType="string"/></CDOCdo></JSPPage></clfy:cdo>
</body></html>
