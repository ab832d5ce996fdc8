package net.sourceforge.solnoria.api;

/**
 * Options of the HTML export; made by HtmlExportParameterBuilder.
 */
public final class HtmlExportParameter {

	/**
	 * The position a game page opens at.
	 */
	public enum LandingPositionType {
		START_POSITION,
		/**
		 * The page opens on the position of the game's first bookmark.
		 */
		FIRST_BOOKMARK
	}

	private final LandingPositionType landingPositionType;
	private final boolean useUtfPieceSymbols;

	/**
	 * Package-private: code outside this package gets instances only from
	 * HtmlExportParameterBuilder.
	 */
	HtmlExportParameter(LandingPositionType landingPositionType, boolean useUtfPieceSymbols) {
		this.landingPositionType = landingPositionType;
		this.useUtfPieceSymbols = useUtfPieceSymbols;
	}

	public LandingPositionType getLandingPositionType() {
		return landingPositionType;
	}

	/**
	 * @return true if moves show the Unicode chess symbols instead of the piece letters
	 */
	public boolean doUseUtfPieceSymbols() {
		return useUtfPieceSymbols;
	}
}
