<%@ page trimDirectiveWhitespaces="true" import="com.dalvatec.webframework.*,com.dalvatec.jsptags.*" %>
<%-- The image of a chart or graph (JPEG) or the SVG graph a page drew, by its pool key, once. --%>
<%
String[] keys = {ChartBEParserTag.CHARTKEY, GraphBEParserTag.GRAPHKEY, GraphBEParserTag.GRAPHKEYSVG};
String[] pools = {ChartPool.NAME, GraphPool.NAME, SvgGraphPool.NAME};
for (int i = 0; i < 3; i++)
{
	String key = request.getParameter(keys[i]);
	ObjectPoolBase pool = (ObjectPoolBase)application.getAttribute(pools[i]);
	Object drawn = key == null ? null : pool.lookupCache(key);
	if (drawn == null)
		continue;
	response.setContentType(i < 2 ? "image/jpeg" : "image/svg+xml");
	try
	{
		if (i == 0)
			((ChartProcessor)drawn).outputImage(response.getOutputStream());
		else if (i == 1)
			((GraphProcessor)drawn).outputImage(response.getOutputStream());
		else
			((SvgGraphProcessor)drawn).outputImage(response.getOutputStream());
	}
	finally
	{
		pool.release(key);
	}
}
%>
