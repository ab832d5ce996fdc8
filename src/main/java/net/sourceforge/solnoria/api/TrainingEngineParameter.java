/*
 * Holds one immutable flag: whether training runs over bookmarked positions. It is fixed at
 * construction and read only through its getter.
 */
package net.sourceforge.solnoria.api;

final class TrainingEngineParameter {
	private final boolean trainOnBookmarks;

	TrainingEngineParameter(boolean trainOnBookmarks) {
		this.trainOnBookmarks = trainOnBookmarks;
	}

	public boolean isTrainOnBookmarks() {
    	return trainOnBookmarks;
    };
	
}
