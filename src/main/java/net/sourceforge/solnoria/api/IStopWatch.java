package net.sourceforge.solnoria.api;

public interface IStopWatch
{
  /**
   * Reset StopWatch to zero milli-seconds elapsed time.
   */
  void reset();

  /**
   * @return elapsed time since START as measured by StopWatch,
   *         in milli-seconds.
   */
  long getMilliSeconds();

  /**
   * @return elapsed time since START as measured by StopWatch,
   *         in seconds.
   */
  String getSeconds();

  /**
   * Will start the StopWatch.
   */
  void start();

  /**
   * @return true if the StopWatch has been started.
   */
  boolean isStarted();

  /**
   * Stops the StopWatch.
   */
  void stop();

}
