<div id="clfyTableDropdown" class="ddMenu" style="position:absolute; visibility:hidden;"></div>
