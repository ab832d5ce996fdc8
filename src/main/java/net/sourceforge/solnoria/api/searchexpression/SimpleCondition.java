package net.sourceforge.solnoria.api.searchexpression;

/** <p>
 * A SimpleCondition is a Condition that does not contain other Condition objects. 
 * It is more or less as it sounds---it is a "simple case". This slightly 
 * clunky terminology allows us to distinguish between
 * two different kinds of conditions.
 * 
 * </p><p>
 * In chess, a game consists of 
 * a set of 'tags' (like "Black", "White", "Event" etc...) as well as a series of 
 * moves, each of which puts the board in a different position.
 * </p><p>
 * Games can be searched either by investigating
 * which tag values they have (e.g. all games whose "Event" tag has a given value) 
 * or by finding a game that reached a specific position during it.
 * </p><p>
 * A "simple condition" is a Condition that
 * queries for either some tag value or some type of "position".
 * </p>
 * 
 * 
 * @see TagEvaluator
 *
 */
public abstract class SimpleCondition extends Condition {
}
