/*
 * Game viewer for the pages written by DatabaseExportManager.exportToHtmlWithJavaScript. The page
 * sets these globals before calling doinit:
 *   itsPosition      one entry per position of the main line, "<FEN piece placement> <previous
 *                    index> <next index>", -1 where there is none. Entry 0 is the start position,
 *                    entry k the position after move k, whose link is a#mvk (a#mv0 for the start).
 *   currentPosition  index of the entry shown.
 *   canGoForward, canGoBackward  whether the shown entry has a next or a previous entry.
 *   whiteAtBottom    board orientation.
 *   normalMoveColor, latestMoveColor, nextMoveColor  backgrounds of the move links: the others,
 *                    the move that led to the shown position, and the move that follows it.
 * The board is the 64 images with ids "0" to "63", row by row from the top left corner.
 */

/** Piece images in bitmaps/, by FEN piece letter. */
var pieceImages = {
	K: "bitmaps/wk.png", Q: "bitmaps/wq.png", R: "bitmaps/wr.png",
	B: "bitmaps/wb.png", N: "bitmaps/wn.png", P: "bitmaps/wp.png",
	k: "bitmaps/bk.png", q: "bitmaps/bq.png", r: "bitmaps/br.png",
	b: "bitmaps/bb.png", n: "bitmaps/bn.png", p: "bitmaps/bp.png"
};
var emptySquareImage = "bitmaps/empty.png";

/** Field n of entry k of itsPosition: 0 the piece placement, 1 the previous index, 2 the next. */
function positionField(k, n) {
	return itsPosition[k].split(" ")[n];
}

/** Lays out the page and shows entry k (the landing position). Called by body onload. */
function doinit(k) {
	doStyle();
	gotoPosition(k);
}

/** Shows entry k: the board, the move link colours and the two navigation flags. */
function gotoPosition(k) {
	currentPosition = k;
	canGoBackward = parseInt(positionField(k, 1), 10) >= 0;
	canGoForward = parseInt(positionField(k, 2), 10) >= 0;
	drawBoard();
	colourMoves();
}

function goForward() {
	if (canGoForward)
		gotoPosition(parseInt(positionField(currentPosition, 2), 10));
}

function goBack() {
	if (canGoBackward)
		gotoPosition(parseInt(positionField(currentPosition, 1), 10));
}

function flipBoard() {
	whiteAtBottom = !whiteAtBottom;
	drawBoard();
}

/**
 * Expands the piece placement of the shown entry ("rnbqkbnr/pppppppp/8/...", rank 8 first) into
 * 64 squares and sets each image; with black at the bottom, image i shows square 63 - i.
 */
function drawBoard() {
	var placement = positionField(currentPosition, 0);
	var squares = [];
	for (var i = 0; i < placement.length; i++) {
		var c = placement.charAt(i);
		if (c >= "1" && c <= "8") {
			for (var e = 0; e < parseInt(c, 10); e++)
				squares.push("");
		} else if (c != "/") {
			squares.push(c);
		}
	}
	for (var id = 0; id < 64; id++) {
		var piece = squares[whiteAtBottom ? id : 63 - id];
		var img = document.getElementById(String(id));
		img.src = piece ? pieceImages[piece] : emptySquareImage;
		img.alt = piece ? piece : "";
	}
}

/** Colours the link of the move that led to the shown entry, of the next move, and the others. */
function colourMoves() {
	var next = parseInt(positionField(currentPosition, 2), 10);
	for (var k = 0; k < itsPosition.length; k++) {
		document.getElementById("mv" + k).style.backgroundColor = k == currentPosition ? latestMoveColor
		            : (k == next ? nextMoveColor : normalMoveColor);
	}
}
