<p id="inc">Demo page class: <%= request.getAttribute("greeting") %></p>
