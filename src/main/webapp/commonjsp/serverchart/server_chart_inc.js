// Shows the server-drawn charts: chartMap holds the key of each chart image by the id of its img.
var chartMap = new Array();
function UpdateChartImage(id)
{
	var img = document.getElementById(id);
	img.useMap = "#map" + id;
	img.src = "commonjsp/server_image.jsp?chartKey=" + encodeURIComponent(chartMap[id]);
}
