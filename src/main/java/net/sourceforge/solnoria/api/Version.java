package net.sourceforge.solnoria.api;

public class Version {
		
	/**
	 * @return SolnoRia version of this API in format: major.minor.patch
	 */
	public static String getVersionString() {
		// Kept as major.minor.patch as the Javadoc states.
		return "0.6.1";
	}
}
