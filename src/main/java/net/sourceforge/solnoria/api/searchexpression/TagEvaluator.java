package net.sourceforge.solnoria.api.searchexpression;

import net.sourceforge.solnoria.api.IGame;
import net.sourceforge.solnoria.api.MainSearchParameter;
import net.sourceforge.solnoria.domain.TagName;

/**
 * Evaluates a (string, number or date) tag for a match against a (discrete or incremental) search parameter.
 * 
 */
public final class TagEvaluator extends SimpleCondition {
	
	/**
	 * This is a list of all possible operators for tag-based searches.
	 */
	public static enum Operator {
		/**
		 * Only CONTAINS, EQ, LT and GT can come back from valueOfMathOperatorSymbol; the other
		 * constants are built only by constructors or by callers.
		 */
		CONTAINS {
			@Override public String asMathOperatorSymbol() {
				return "CONTAINS";
			}
		},

		/** equal */
		EQ  {
			@Override public String asMathOperatorSymbol() {
				return "=";
			}
		},
	
		/** greater-than */
		GT  {
			@Override public String asMathOperatorSymbol() {
				return ">";
			}
		},
	
		/** less-than */
		LT  {
			@Override public String asMathOperatorSymbol() {
				return "<";
			}
		},

		/**
		 * NUM_GE and STR_GE share the symbol ">=", and NUM_LE and STR_LE share "<=", so a symbol
		 * written by toSearchExpression does not show which comparison was meant.
		 */
		NUM_GE {
			@Override public String asMathOperatorSymbol() {
				return ">=";
			}
		},

		NUM_LE {
			@Override public String asMathOperatorSymbol() {
					return "<=";
				}
			},

		STR_GE {
			@Override public String asMathOperatorSymbol() {
				return ">=";
			}
		},

		STR_LE {
			@Override public String asMathOperatorSymbol() {
					return "<=";
				}
		};

		/**
		 * Any other symbol, including ">=" and "<=", throws an Error and not an exception, so a
		 * catch of Exception will not stop it. A null symbol throws NullPointerException.
		 */
		public static Operator valueOfMathOperatorSymbol(String s) {
			if (s.equals("=")) {
				return EQ;
			}
			else if (s.equals("<")) {
				return LT;
			}
			else if (s.equals(">")) {
				return GT;
			}
			else if(s.toLowerCase().equals("contains")){
				return CONTAINS;
			}
			else {
		    throw new Error(s);
			}
		}

		public abstract String asMathOperatorSymbol();
	} // /Operator enum
	
	
	private final TagName tagName;
	private final String tagNameString;
	private final String value;
	private final Operator oper;
	
	/**
	 * Create a tag evaluator, using a TagName enum object.
	 */
	public TagEvaluator(TagName tag, String val, Operator op) {
		value = val;
		tagName = tag;
		oper = op;
		tagNameString = null;
	}
	
	/**
	 * Create a tag evaluator, using a string to represent the name of the tag.
	 * This may work or not. 
	 */
	public TagEvaluator(String tag, String val, Operator op) {
		value = val;
		oper = op;
		
		// A name that is not a TagName constant is kept as a plain string and looked up by that
		// name at evaluate time. A null tag makes valueOf throw NullPointerException, which is not
		// caught here.
		TagName parsedTag = null;
		try {
			parsedTag = TagName.valueOf(tag);
		}
		catch(IllegalArgumentException exc) {
			tagName = null;
			tagNameString = tag;
			return;
		}
		tagName = parsedTag;
		tagNameString = null;
	}
	
	/**
	 * Create a tag evaluator, using a TagName enum object.
	 */
	public TagEvaluator(TagName tag, String val, MainSearchParameter.ComparisonType op) {
		tagName = tag;
		tagNameString = null;
		value = val;
		// This switch must stay the same as comparisonTypeToOperator; a change made to only one
		// makes the two constructor families build different operators. Both prefix and contains
		// map to CONTAINS, so a prefix search also matches the value in the middle of the tag.
		switch(op) {
			case STRING_PREFIX_OF:
			case STRING_CONTAINS:  oper = Operator.CONTAINS; break;
			case STRING_EQUALS:
			case NUMERICAL_EQUALS: oper = Operator.EQ; break;
			case NUMERICAL_GREATER_THAN: oper = Operator.GT; break;
			case NUMERICAL_LESS_THAN: oper = Operator.LT; break;
			case STRING_GREATER_THAN_OR_EQUALS: oper = Operator.STR_GE; break;
			case STRING_LESS_THAN_OR_EQUALS: oper = Operator.STR_LE; break;
			case NUMERICAL_LESS_THAN_OR_EQUALS: oper = Operator.NUM_LE; break;
			case NUMERICAL_GREATER_THAN_OR_EQUALS: oper = Operator.NUM_GE; break;
			default: oper = Operator.EQ; break;
		}
	}
	
	/**
	 * Create a tag evaluator, using a string to represent the name of the tag.
	 * This may work or not. 
	 */
	public TagEvaluator(String tag, String val, MainSearchParameter.ComparisonType op) {
		this(tag, val, comparisonTypeToOperator(op));
	}
	
	private static Operator comparisonTypeToOperator(MainSearchParameter.ComparisonType op) {
		Operator theOp;
		switch(op) {
			case STRING_PREFIX_OF:
			case STRING_CONTAINS:  theOp = Operator.CONTAINS; break;
			case STRING_EQUALS:
			case NUMERICAL_EQUALS: theOp = Operator.EQ; break;
			case NUMERICAL_GREATER_THAN: theOp = Operator.GT; break;
			case NUMERICAL_LESS_THAN: theOp = Operator.LT; break;
			case STRING_GREATER_THAN_OR_EQUALS: theOp = Operator.STR_GE; break;
			case STRING_LESS_THAN_OR_EQUALS: theOp = Operator.STR_LE; break;
			case NUMERICAL_LESS_THAN_OR_EQUALS: theOp = Operator.NUM_LE; break;
			case NUMERICAL_GREATER_THAN_OR_EQUALS: theOp = Operator.NUM_GE; break;
			default: theOp = Operator.EQ; break;
		}
		return theOp;
	}

	/**
	 * The auxiliary value must be an IGame, or the cast throws. A tag the game lacks never
	 * matches, whatever the operator.
	 */
	@Override
	public boolean evaluate() {
		// Interpret the string tag value according 
		// to the operator that was used.
		
		IGame game = (IGame)this.getAuxiliary();
		String tagValue;
		
		if(tagName==null) {
			tagValue = game.getTag(this.tagNameString);
		}
		else {
			tagValue = game.getTag(this.tagName);
		}
		
		if(tagValue==null) {
			return false;
		}
		
		if(oper==Operator.CONTAINS) {
			// Both sides are lowercased, so "kasp" matches "Kasparov". An empty value matches
			// every present tag.
			return tagValue.toLowerCase().contains(value.toLowerCase());
		}
		if(oper==Operator.EQ) {
			// EQ compares exact strings, so case matters here while it does not for CONTAINS.
			return tagValue.equals(value);
		}
		// A tag value that is not an integer, such as "?" for an unknown Elo or a date such as
		// "1990.01.01", matches no numerical comparison.
		if((oper==Operator.NUM_GE || oper==Operator.GT || oper==Operator.NUM_LE || oper==Operator.LT)
				&& !tagValue.matches("-?\\d+")) {
			return false;
		}
		if(oper==Operator.NUM_GE) {
			return Integer.parseInt(tagValue)>=Integer.parseInt(value);
		}
		if(oper==Operator.GT) {
			return Integer.parseInt(tagValue)>Integer.parseInt(value);
		}
		if(oper==Operator.NUM_LE) {
			return Integer.parseInt(tagValue)<=Integer.parseInt(value);
		}
		if(oper==Operator.LT) {
			return Integer.parseInt(tagValue)<Integer.parseInt(value);
		}
		// The string operators compare by UTF-16 code unit, so "B" < "a" and "10" < "9".
		if(oper==Operator.STR_GE) {
			return tagValue.compareTo(value)>=0;
		}
		if(oper==Operator.STR_LE) {
			return tagValue.compareTo(value)<=0;
		}
		throw new Error("Program logic is failing");
	}

	@Override public boolean needMoveSection() {
		return false;
	}
	
	@Override
	public boolean equals(Object obj) {
		if(!(obj instanceof TagEvaluator)) {
			return false;
		}
		TagEvaluator that = (TagEvaluator)obj;
		// tagNameString is compared as well, so evaluators on different non-standard tag names
		// differ. hashCode uses the same fields and stays consistent with this.
		return this.tagName == that.tagName &&
		  (this.tagNameString == null ? that.tagNameString == null : this.tagNameString.equals(that.tagNameString)) &&
		  this.oper == that.oper && this.value.equals(that.value);
	}
	
	@Override
	public String toString() {
		return ((tagName!=null) ? tagName : tagNameString)+" "+oper +" "+value;
	}
	
	@Override
	public String toSearchExpression() {
		return ((tagName!=null) ? tagName : tagNameString)+
		  " " +oper.asMathOperatorSymbol() +" \"" +
		  value + "\"";
	}

	public final String getTagName() {
		if(tagName!=null) {
			return tagName.toString();
		}
		else {
			return this.tagNameString; // not a standard tag, probably invalid in some context.
		}
	}

	public final String getValue() {
		return value;
	}

	public final Operator getOperator() {
		return oper;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((oper == null) ? 0 : oper.hashCode());
		result = prime * result + ((tagName == null) ? 0 : tagName.hashCode());
		result = prime * result + ((tagNameString == null) ? 0 : tagNameString.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}
	
	
}
