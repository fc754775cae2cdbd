// Shows the server-built SVG graphs: graphMap holds the key of each graph by the id of its embed.
var graphMap = new Array();
function UpdateGraphImage(id)
{
	document.getElementById(id).src = "commonjsp/server_image.jsp?graphKeySvg=" + encodeURIComponent(graphMap[id]);
}
