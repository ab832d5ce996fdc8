/*
 * Checks the stop watch from the database factory: time counts only between start and stop, and
 * reset zeroes it and leaves it stopped.
 */
package net.sourceforge.solnoria.api;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StopWatchTest {

	@Test
	void accumulatesOnlyWhileRunning() throws InterruptedException {
		IStopWatch sw = DatabaseFactory.getTheFactory().newStopWatch();
		sw.start();
		Thread.sleep(30);
		sw.stop();
		long first = sw.getMilliSeconds();
		assertTrue(first >= 30, "" + first);
		Thread.sleep(30);
		assertEquals(first, sw.getMilliSeconds());
		// A second start adds to the stopped total instead of starting again from zero, so the
		// reading must be at least first plus 30.
		sw.start();
		Thread.sleep(30);
		assertTrue(sw.getMilliSeconds() >= first + 30);
		sw.reset();
		assertEquals(0, sw.getMilliSeconds());
		assertFalse(sw.isStarted());
	}
}
