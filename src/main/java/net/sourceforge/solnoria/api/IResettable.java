package net.sourceforge.solnoria.api;

/**
 * Interface to mark instances which may be caused to reset their status.
 */
public interface IResettable
{

  /**
   * Perform a reset of all needed transient data:
   */
  public abstract void reset();

}
