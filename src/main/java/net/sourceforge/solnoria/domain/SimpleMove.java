package net.sourceforge.solnoria.domain;

/**
 * Holds two squares with no check on them; callers must pass a legal pair.
 */
public final class SimpleMove
implements
ISimpleMove
{

	// private

	private final ISquare from;
	private final ISquare to;

	// CONSTRUCTORS

	/**
	 * you are responsible yourself that the params are not illegal
	 *
	 * */
	public SimpleMove(
			ISquare from,
			ISquare to
	) {
		this.from = from;
		this.to = to;
	}

	// API

	// getters

	@Override
	public ISquare getFromSquare() {
		return from;
	}

	@Override
	public ISquare getToSquare() {
		return to;
	}


}
