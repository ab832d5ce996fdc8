package net.sourceforge.solnoria.api;

public class Version {
		
	/**
	 * @return SolnoRia version of this API in format: major.minor.patch
	 */
	public static String getVersionString() {
		return "0.6.1";
	}
}
