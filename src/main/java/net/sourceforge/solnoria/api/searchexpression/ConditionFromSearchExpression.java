/*
 * Turns a search expression string into a tree of Condition objects in two stages. parse runs the
 * lexer and parser with one listener that gathers every syntax message, and throws them all
 * together before anything is built. build then takes each expr, whose operands and operators
 * arrive as one flat list, and nests the AND runs inside OR. buildOperand maps each leaf to a
 * condition by its name, operator and value. Every rejected input, whether its syntax or a value
 * is at fault, leaves as an InvalidSearchExpressionException.
 */
package net.sourceforge.solnoria.api.searchexpression;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.solnoria.api.InvalidSearchExpressionException;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.tree.ParseTree;

/**
 * Reads a search expression, as the toSearchExpression() methods write it, into a condition. AND
 * binds closer than OR. The names updateTime, eloDifference, gameLength and comment select their
 * conditions; any other name is a tag, and "name in (...)" a set of tag values.
 */
public final class ConditionFromSearchExpression {

	private ConditionFromSearchExpression() {
	}

	public static Condition parse(String expression) throws InvalidSearchExpressionException {
		// Shared by the lexer and the parser listeners, so messages from both stages land in one
		// list in the order they occur.
		final List<String> errors = new ArrayList<String>();
		BaseErrorListener collector = new BaseErrorListener() {
			@Override
			public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line,
					int charPositionInLine, String msg, RecognitionException e) {
				errors.add(msg);
			}
		};
		SearchExpressionLexer lexer = new SearchExpressionLexer(new ANTLRInputStream(expression));
		// Removing the default listeners keeps the runtime from printing errors to the console;
		// they are only collected here.
		lexer.removeErrorListeners();
		lexer.addErrorListener(collector);
		SearchExpressionParser parser = new SearchExpressionParser(new CommonTokenStream(lexer));
		parser.removeErrorListeners();
		parser.addErrorListener(collector);
		// The parser recovers from errors and still returns a tree; an empty expression fails at
		// the first operand, adds a message and is rejected below.
		SearchExpressionParser.Search_expressionContext tree = parser.search_expression();
		if (!errors.isEmpty()) {
			throw new InvalidSearchExpressionException(errors);
		}
		return build(tree.expr());
	}

	/**
	 * The operands of one expr come flat; runs joined by AND are built first, then joined by OR.
	 */
	private static Condition build(SearchExpressionParser.ExprContext ctx) throws InvalidSearchExpressionException {
		List<Condition> orParts = new ArrayList<Condition>();
		List<Condition> andPart = new ArrayList<Condition>();
		// Trace for a = "1" AND b = "2" OR c = "3": the children are a, AND, b, OR, c; AND adds
		// nothing, OR closes the run [a, b] as And(a, b), and c ends the loop, giving Or(And(a,
		// b), c).
		for (int i = 0; i < ctx.getChildCount(); i++) {
			ParseTree child = ctx.getChild(i);
			if (child instanceof SearchExpressionParser.Binary_logical_operatorContext) {
				if (((SearchExpressionParser.Binary_logical_operatorContext)child).OR() != null) {
					orParts.add(join(andPart, true));
					andPart = new ArrayList<Condition>();
				}
			} else {
				andPart.add(buildOperand(child));
			}
		}
		orParts.add(join(andPart, true));
		return join(orParts, false);
	}

	private static Condition join(List<Condition> conditions, boolean and) {
		// A run of one operand is returned unwrapped, so a lone tag yields its own condition
		// rather than a one-element And or Or.
		if (conditions.size() == 1) {
			return conditions.get(0);
		}
		Condition[] array = conditions.toArray(new Condition[0]);
		return and ? new AndCondition(array) : new OrCondition(array);
	}

	private static Condition buildOperand(ParseTree operand) throws InvalidSearchExpressionException {
		if (operand instanceof SearchExpressionParser.Parenthesized_expressionContext) {
			return build(((SearchExpressionParser.Parenthesized_expressionContext)operand).expr());
		}
		if (operand instanceof SearchExpressionParser.Positional_expressionContext) {
			String fen = unquote(((SearchExpressionParser.Positional_expressionContext)operand).position_descriptor()
					.STRING().getText());
			// Any Error raised while building the position from the FEN text becomes an
			// invalid-expression exception carrying its message.
			try {
				return new PositionEvaluator(fen);
			}
			catch (Error e) {
				throw invalid(e.getMessage());
			}
		}
		// expr has only three operand kinds and build handles the operators, so what is left here
		// is a tag evaluation.
		SearchExpressionParser.Tag_evaluation_expressionContext tag =
				(SearchExpressionParser.Tag_evaluation_expressionContext)operand;
		String name = tag.ID().getText();
		if (tag.IN() != null) {
			List<String> values = new ArrayList<String>();
			for (int i = 0; i < tag.STRING().size(); i++) {
				values.add(unquote(tag.STRING(i).getText()));
			}
			return new TagInSetCondition(name, values);
		}
		String symbol = tag.tag_comparison_operator().getText();
		String value = unquote(tag.STRING(0).getText());
		// Only whole, optionally negative integers count: "-12" does, while "1.5" and "" do not.
		boolean isNumber = value.matches("-?\\d+");
		TagEvaluator.Operator op;
		// The value picks the numeric or text form of >= and <=: "1800" gives NUM_GE, "2001.01.01"
		// gives STR_GE.
		if (symbol.equals(">=")) {
			op = isNumber ? TagEvaluator.Operator.NUM_GE : TagEvaluator.Operator.STR_GE;
		} else if (symbol.equals("<=")) {
			op = isNumber ? TagEvaluator.Operator.NUM_LE : TagEvaluator.Operator.STR_LE;
		} else {
			op = TagEvaluator.Operator.valueOfMathOperatorSymbol(symbol);
		}
		if (name.equals("comment")) {
			if (op != TagEvaluator.Operator.CONTAINS) {
				throw invalid("comment takes CONTAINS: " + symbol);
			}
			return new CommentTextCondition(value);
		}
		// EQ, CONTAINS and the text forms of >= and <= accept any text on a plain tag; the
		// remaining operators need a number.
		boolean numberCompared = op != TagEvaluator.Operator.EQ && op != TagEvaluator.Operator.CONTAINS
				&& op != TagEvaluator.Operator.STR_GE && op != TagEvaluator.Operator.STR_LE;
		if (name.equals("updateTime")) {
			if (isNumber) {
				return new UpdateTimeCondition(Long.parseLong(value), numberOperator(op));
			}
			if (!value.matches("\\d{4}\\.\\d{2}\\.\\d{2}")) {
				throw invalid("updateTime takes milliseconds or a date yyyy.MM.dd: " + value);
			}
			return new UpdateTimeCondition(value, numberOperator(op));
		}
		if (name.equals("eloDifference") || name.equals("gameLength")) {
			if (!isNumber) {
				throw invalid(name + " takes a whole number: " + value);
			}
			return name.equals("gameLength") ? new GameLengthCondition(Integer.parseInt(value), numberOperator(op))
					: new EloDifferenceCondition(Integer.parseInt(value), numberOperator(op));
		}
		// WhiteElo < "abc" is rejected here, while WhiteElo = "abc" goes on to TagEvaluator.
		if (numberCompared && !isNumber) {
			throw invalid(symbol + " takes a whole number: " + value);
		}
		return new TagEvaluator(name, value, op);
	}

	/**
	 * The conditions on numbers take the numerical forms of >= and <=.
	 */
	private static TagEvaluator.Operator numberOperator(TagEvaluator.Operator op)
			throws InvalidSearchExpressionException {
		// updateTime >= "2001.01.01" arrives as STR_GE and leaves as NUM_GE; gameLength CONTAINS
		// "40" is rejected; other operators pass through unchanged.
		switch (op) {
			case STR_GE: return TagEvaluator.Operator.NUM_GE;
			case STR_LE: return TagEvaluator.Operator.NUM_LE;
			case CONTAINS: throw invalid("CONTAINS takes text, not a number");
			default: return op;
		}
	}

	private static String unquote(String s) {
		// Drops the first and last character, the delimiters of a STRING token's text.
		return s.substring(1, s.length() - 1);
	}

	/**
	 * Returned rather than thrown, so callers write throw invalid(...) and the compiler sees that
	 * branch end; the one message goes in a list, as the syntax errors do.
	 */
	private static InvalidSearchExpressionException invalid(String message) {
		List<String> errors = new ArrayList<String>();
		errors.add(message);
		return new InvalidSearchExpressionException(errors);
	}
}
