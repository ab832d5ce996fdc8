package net.sourceforge.solnoria.api.searchexpression;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sourceforge.solnoria.api.IGame;

/**
 * Evaluates the last update time (in milliseconds) of a game against a search parameter.
 * The auxiliary data that the Condition needs in order to evaluate is the IGame
 * being searched.
 */
public final class UpdateTimeCondition extends SimpleCondition {
	/**
	 * time is in milliseconds since the epoch, the same unit as getUpdateTime.
	 */
	private final long time;
	private final TagEvaluator.Operator op;
	
	public UpdateTimeCondition(long timeValue, TagEvaluator.Operator op) {
		this.op = op;
		time = timeValue;
	}
	
	public UpdateTimeCondition(String dateStr, TagEvaluator.Operator op) {
		this.op = op;

		// The date is read in the default time zone at midnight, so EQ matches only an update at
		// exactly that millisecond.
		DateFormat df = new SimpleDateFormat("yyyy.MM.dd");
		
		   Date d;
			try {
				d = df.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
				// A date that cannot be parsed throws an Error, not a checked exception.
				throw new Error(e);
			}
		time = d.getTime();				
	}
	
	@Override
	public boolean evaluate() {
		IGame game = (IGame)this.getAuxiliary();
		// CONTAINS and the STR_ operators are not supported here and throw an Error.
		switch(this.op) {
			case GT:
			  return game.getUpdateTime()>time;
			case NUM_GE:
				return game.getUpdateTime()>=time;
			case LT:
			  return game.getUpdateTime()<time;
			case NUM_LE:
				return game.getUpdateTime()<=time;
			case EQ:
			  return game.getUpdateTime()==time;
			default:
			  throw new Error("Program logic is failing");
		}
	}

	@Override
	public boolean needMoveSection() {
		return false;
	}
	
	@Override
	public String toSearchExpression() {
		// The time is written as a millisecond number, not in the yyyy.MM.dd form that the string
		// constructor parses.
		return " updateTime " + 
		  op.asMathOperatorSymbol() + " " +
		  "\"" + this.time + "\"";
	}
	
}
