// Shows the server-drawn graphs: graphMap holds the key of each graph image by the id of its img.
var graphMap = new Array();
function UpdateGraphImage(id)
{
	var img = document.getElementById(id);
	img.useMap = "#map" + id;
	img.src = "commonjsp/server_image.jsp?graphKey=" + encodeURIComponent(graphMap[id]);
}
