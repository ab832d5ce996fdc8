package net.sourceforge.solnoria.api;

import java.util.List;

/**
 * The training statistics of one position: how often the trainee answered right and wrong there,
 * and the relative success computed from these counts and from the moves that follow.
 * <p>
 * The position's own success is (successes - failures) / threshold, kept between 0 and 1. The
 * relative success is the smaller of that and the mean of the children's; a position without
 * children counts as learned, and so does one set complete. A position is open for training while
 * its relative success is below 1.
 * </p>
 */
public final class PositionTrainingDataElement implements IHasRelativeSuccess {

	private int itsSuccessCount;
	private int itsFailureCount;
	private boolean itsComplete;
	private double itsRelativeSuccess;

	@Override
	public double getRelativeSuccess() {
		return itsRelativeSuccess;
	}

	/**
	 * @return true while the position still needs training
	 */
	public boolean isOpen() {
		return itsRelativeSuccess < 1.0;
	}

	/**
	 * Counts one right answer in this position and recomputes.
	 */
	public void addSuccess(int successThreshold, List<IHasRelativeSuccess> children) {
		itsSuccessCount++;
		updateStatistics(successThreshold, children);
	}

	/**
	 * Counts one wrong answer in this position and recomputes.
	 */
	public void addFailure(int successThreshold, List<IHasRelativeSuccess> children) {
		itsFailureCount++;
		updateStatistics(successThreshold, children);
	}

	/**
	 * Recomputes the relative success from the counts and the children's relative success.
	 * 
	 * @param successThreshold
	 *            the net number of right answers that makes the position itself learned
	 * @param children
	 *            the training data of the positions after each move, empty at the end of a line
	 */
	public void updateStatistics(int successThreshold, List<IHasRelativeSuccess> children) {
		// A completed position, or one with no following moves, is learned whatever its counts
		// say.
		if (itsComplete || children.isEmpty()) {
			itsRelativeSuccess = 1.0;
			return;
		}
		// The count difference over the threshold, clamped to 0..1. Threshold 4, 3 right and 1
		// wrong gives 0.5; 1 right and 3 wrong gives 0, not -0.5; 6 right and 0 wrong gives 1, not
		// 1.5.
		double own = Math.max(0.0, Math.min(1.0, (itsSuccessCount - itsFailureCount) / (double) successThreshold));
		double sum = 0.0;
		for (IHasRelativeSuccess child : children) {
			sum += child.getRelativeSuccess();
		}
		// The weakest part decides. Own 0.5 with children 1.0 and 0.0 gives min(0.5, 0.5) = 0.5.
		// Own 1.0 with those children still gives 0.5.
		itsRelativeSuccess = Math.min(own, sum / children.size());
	}

	/**
	 * Marks the position as fully explored: from here no further training is needed.
	 */
	public void setRelativeSuccesComplete() {
		itsComplete = true;
		// Because itsComplete is set, later calls to updateStatistics keep this at 1.0.
		itsRelativeSuccess = 1.0;
	}

	/**
	 * Back to the state of a position never trained.
	 */
	public void clear() {
		itsSuccessCount = 0;
		itsFailureCount = 0;
		itsComplete = false;
		// A relative success of 0 makes the position open again.
		itsRelativeSuccess = 0.0;
	}
}
