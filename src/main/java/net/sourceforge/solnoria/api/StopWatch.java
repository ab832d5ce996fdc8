package net.sourceforge.solnoria.api;

/**
 * Stop-watch indicating how much time has passed to a start time.
 */
public class StopWatch implements IStopWatch {
	private long itsStartTime;
	private long itsAccumulatedTime;
	private boolean isStarted;

	/**
	 * Only allowed to be instantiated from within this package!
	 */
	StopWatch() {
		this.isStarted = false;
	}

	/* (non-Javadoc)
	 * @see net.sourceforge.solnoria.api.IStopWatch#reset()
	 */
	@Override
	public void reset() {
		this.isStarted = false;
		this.itsAccumulatedTime = 0;
	}

	/* (non-Javadoc)
	 * @see net.sourceforge.solnoria.api.IStopWatch#getMilliSeconds()
	 */
	@Override
	public long getMilliSeconds() {
		// While running, the current lap is added on the fly; the accumulated total is updated
		// only by stop().
		if (this.isStarted) {
			return this.itsAccumulatedTime
					+ (System.currentTimeMillis() - this.itsStartTime);
		} else {
			return this.itsAccumulatedTime;
		}
	}

	/* (non-Javadoc)
	 * @see net.sourceforge.solnoria.api.IStopWatch#start()
	 */
	@Override
	public void start() {
		// Calling start() while already running restarts the current lap and drops the time
		// elapsed since the previous start.
		this.itsStartTime = System.currentTimeMillis();
		this.isStarted = true;
	}

	/* (non-Javadoc)
	 * @see net.sourceforge.solnoria.api.IStopWatch#isStarted()
	 */
	@Override
	public boolean isStarted() {
		return this.isStarted;
	}

	/* (non-Javadoc)
	 * @see net.sourceforge.solnoria.api.IStopWatch#stop()
	 */
	@Override
	public void stop() {
		this.isStarted = false;
		// Calling stop() when not started adds the time since the last start again, or since the
		// epoch if never started.
		this.itsAccumulatedTime += (System.currentTimeMillis() - this.itsStartTime);
	}

	/* (non-Javadoc)
	 * @see net.sourceforge.solnoria.api.IStopWatch#getSeconds()
	 */
	@Override
	public String getSeconds() {
		long millis = getMilliSeconds();
		int seconds = (int) (millis / 1000);
		// This is the millisecond remainder, padded to three digits: 5 ms gives "005", so 12005 ms
		// prints "12.005".
		int thousandths = (int) (millis % 1000);
		String thousandthString;
		if (thousandths < 10) {
			thousandthString = "00" + String.valueOf(thousandths);
		} else if (thousandths < 100) {
			thousandthString = "0" + String.valueOf(thousandths);
		} else {
			thousandthString = String.valueOf(thousandths);
		}
		StringBuilder result = new StringBuilder(String.valueOf(seconds));
		result.append(".");
		result.append(thousandthString);
		return result.toString();
	}

}
