package net.sourceforge.solnoria.api;

/**
 * Something whose training has a success ratio.
 */
public interface IHasRelativeSuccess {
	/**
	 * @return the success from 0 (not learned) to 1 (learned)
	 */
	double getRelativeSuccess();
}
