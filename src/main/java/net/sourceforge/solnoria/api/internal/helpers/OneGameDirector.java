package net.sourceforge.solnoria.api.internal.helpers;

/**
 * Builds one form of a game: the reader feeds the builder.
 *
 * @param <T>
 *            the type of the result
 */
public final class OneGameDirector<T> {
	private final IOneGameReader reader;
	private final IOneGameBuilder<T> builder;

	public OneGameDirector(IOneGameReader reader, IOneGameBuilder<T> builder) {
		this.reader = reader;
		this.builder = builder;
	}

	/**
	 * getResult() reflects a game only after this call has run.
	 */
	public void buildGame() {
		reader.read(builder);
	}

	public T getResult() {
		return builder.getResult();
	}
}
