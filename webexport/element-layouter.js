/*
 * Layout of a game page written by DatabaseExportManager.exportToHtmlWithJavaScript: the board
 * (#diagramTable inside #diagramId) with its buttons (#navigationId) below it, and the move text
 * (#moveTextId) to the right of both, or below them when the window is taller than wide.
 */

/** Space in pixels around the page and between its parts; #mainId has the same margin. */
var layoutMargin = 16;

/**
 * Sizes the board to the window (a whole number of pixels per square, at least 16) and places
 * the move text. Called by doinit and on every resize of the window.
 */
function doStyle() {
	var table = document.getElementById("diagramTable");
	var navigation = document.getElementById("navigationId");
	var moveText = document.getElementById("moveTextId");
	var width = window.innerWidth - 2 * layoutMargin;
	var height = window.innerHeight - 2 * layoutMargin;
	var besideBoard = width > height;
	var navigationHeight = navigation.offsetHeight + layoutMargin / 2;
	var boardSide = besideBoard ? Math.min(height - navigationHeight, width * 0.6) : width;
	var squareSide = Math.max(16, Math.floor(boardSide / 8));
	var images = table.getElementsByTagName("img");
	for (var i = 0; i < images.length; i++) {
		images[i].style.width = squareSide + "px";
		images[i].style.height = squareSide + "px";
	}
	var boardWidth = table.offsetWidth;
	navigation.style.width = boardWidth + "px";
	if (besideBoard) {
		moveText.style.position = "absolute";
		moveText.style.left = (boardWidth + layoutMargin) + "px";
		moveText.style.top = "0px";
		moveText.style.marginTop = "0px";
		moveText.style.width = Math.max(8 * layoutMargin, width - boardWidth - layoutMargin) + "px";
		moveText.style.height = (table.offsetHeight + navigationHeight) + "px";
	} else {
		moveText.style.position = "static";
		moveText.style.marginTop = (layoutMargin / 2) + "px";
		moveText.style.width = boardWidth + "px";
		moveText.style.height = "auto";
	}
}
