package net.sourceforge.solnoria.domain;

/**
 * 
 * A position can be in 2 different modes. The mode is used to decide which methods should be
 * invoked on the position. For more info consult the Javadocs of the constants below. 
 */
public enum PositionMode {
  /** After position set-up, the engine can query the position to expose the moves which are 
   * possible for a given side. When in this mode, the position will remain aware of its own
   * legality. */
  Playing,
  
  /** During position set-up, a position can adopt any piece set-up configuration. The position 
   * can in this phase be made totally illegal. */
  Setup;
}
