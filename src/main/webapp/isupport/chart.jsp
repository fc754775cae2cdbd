<%@ page contentType="text/html; charset=UTF-8" import="com.dalvatec.webframework.*" %>
<%@ taglib uri="/WEB-INF/clfy.tld" prefix="clfy" %>
<%-- A chart and two graphs (JViews and SVG) of the posted CDO collections rows (id, label, amount) and links (fromId, toId). --%>
<% CdoManager cdos = ((WorkerBeanImpl)request.getAttribute("WorkerBeanInstance")).getCdoManager();
LoadBeanImpl lb = new LoadBeanImpl();
lb.setAttribute("rows", cdos.getCdoColByName("rows"));
lb.setAttribute("links", cdos.getCdoColByName("links"));
request.setAttribute("LoadBean", lb); %>
<html><head><title>Chart</title></head><body>
<img id="chart1"><clfy:chart width="400" height="300"><BindElement type="Chart"><HtmlInfo htmlId="chart1"/>
<DataSource name="ds"><SeriesSet seriesInfo="amounts"/></DataSource>
<SeriesInfo name="amounts"><Data><ColumnSeriesColInfo cdoColName="rows" dataFields="amount" xLabelField="label"/></Data></SeriesInfo>
<ChartInfo chartType="bar"><DataSourceInfo name="ds"/></ChartInfo></BindElement></clfy:chart>
<img id="graph1"><clfy:graph width="300" height="200"><BindElement type="Graph"><HtmlInfo htmlId="graph1"/>
<GraphInfo graphName="rows"><GraphDataInfo><NodeCdoColInfo cdoColName="rows" idField="id" propFields="label"/>
<LinkCdoColInfo cdoColName="links" fromIdField="fromId" toIdField="toId"/></GraphDataInfo></GraphInfo></BindElement></clfy:graph>
<embed id="graph2"><clfy:graph width="300" height="200"><BindElement type="Graph"><HtmlInfo htmlId="graph2"/><Binding format="SVG"/>
<GraphInfo name="rows"><StyleSheet/><GraphDataInfo><NodeCdoColInfo cdoColName="rows" idField="id" nameField="label"/>
<LinkCdoColInfo cdoColName="links" fromIdField="fromId" toIdField="toId"/></GraphDataInfo></GraphInfo></BindElement></clfy:graph>
</body></html>
