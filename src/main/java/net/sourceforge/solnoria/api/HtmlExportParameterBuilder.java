package net.sourceforge.solnoria.api;

/**
 * Builds HtmlExportParameter. By default a page opens at the start position and moves show piece
 * letters.
 */
public final class HtmlExportParameterBuilder implements Builder<HtmlExportParameter> {
	private HtmlExportParameter.LandingPositionType landingPositionType = HtmlExportParameter.LandingPositionType.START_POSITION;
	private boolean useUtfPieceSymbols = false;

	public HtmlExportParameterBuilder setLandingPositionType(HtmlExportParameter.LandingPositionType type) {
		// The value is not checked, so a null passes through to the built parameter.
		landingPositionType = type;
		return this;
	}

	public HtmlExportParameterBuilder setUseUtfPieceSymbols(boolean use) {
		useUtfPieceSymbols = use;
		return this;
	}

	@Override
	public HtmlExportParameter build() {
		// Each call makes a new object, so changing the builder later does not affect parameters
		// already built.
		return new HtmlExportParameter(landingPositionType, useUtfPieceSymbols);
	}
}
