// Generated from src/main/antlr4/net/sourceforge/solnoria/api/searchexpression/SearchExpression.g4 by ANTLR 4.0
package net.sourceforge.solnoria.api.searchexpression;
import org.antlr.v4.runtime.atn.*;
import org.antlr.v4.runtime.dfa.DFA;
import org.antlr.v4.runtime.*;
import org.antlr.v4.runtime.misc.*;
import org.antlr.v4.runtime.tree.*;
import java.util.List;
import java.util.Iterator;
import java.util.ArrayList;

/**
 * Recursive-descent parser: each rule is a method that builds its Context node and consumes
 * tokens. Errors go through _errHandler and are not thrown to the caller.
 */
@SuppressWarnings({"all", "warnings", "unchecked", "unused", "cast"})
public class SearchExpressionParser extends Parser {
	// One DFA per decision, shared by all instances and filled by adaptivePredict as inputs are
	// seen.
	protected static final DFA[] _decisionToDFA;
	protected static final PredictionContextCache _sharedContextCache =
		new PredictionContextCache();
	// Same numbers as the lexer, which is what lets the parser read its tokens; the literals
	// appear below as bare numbers: 2 '(', 3 ')', 6 ',', 7 '='.
	public static final int
		T__7=1, T__6=2, T__5=3, T__4=4, T__3=5, T__2=6, T__1=7, T__0=8, AND=9, 
		OR=10, IN=11, CONTAINS=12, POSITION=13, STRING=14, ID=15, WS=16, ERROR_CHAR=17;
	public static final String[] tokenNames = {
		"<INVALID>", "'<='", "'('", "')'", "'>='", "'<'", "','", "'='", "'>'", 
		"AND", "OR", "IN", "CONTAINS", "POSITION", "STRING", "ID", "WS", "ERROR_CHAR"
	};
	// Passed to enterRule, and each one indexes ruleNames below.
	public static final int
		RULE_search_expression = 0, RULE_expr = 1, RULE_parenthesized_expression = 2, 
		RULE_binary_logical_operator = 3, RULE_tag_evaluation_expression = 4, 
		RULE_tag_comparison_operator = 5, RULE_positional_expression = 6, RULE_position_descriptor = 7;
	public static final String[] ruleNames = {
		"search_expression", "expr", "parenthesized_expression", "binary_logical_operator", 
		"tag_evaluation_expression", "tag_comparison_operator", "positional_expression", 
		"position_descriptor"
	};

	@Override
	public String getGrammarFileName() { return "SearchExpression.g4"; }

	@Override
	public String[] getTokenNames() { return tokenNames; }

	@Override
	public String[] getRuleNames() { return ruleNames; }

	@Override
	public ATN getATN() { return _ATN; }

	// The tokens must come from a SearchExpressionLexer, since only its token types match these.
	public SearchExpressionParser(TokenStream input) {
		super(input);
		_interp = new ParserATNSimulator(this,_ATN,_decisionToDFA,_sharedContextCache);
	}
	// Root node: one expr followed by end of input.
	public static class Search_expressionContext extends ParserRuleContext {
		public ExprContext expr() {
			return getRuleContext(ExprContext.class,0);
		}
		public TerminalNode EOF() { return getToken(SearchExpressionParser.EOF, 0); }
		public Search_expressionContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_search_expression; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SearchExpressionListener ) ((SearchExpressionListener)listener).enterSearch_expression(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SearchExpressionListener ) ((SearchExpressionListener)listener).exitSearch_expression(this);
		}
	}

	// Requires EOF after the expression, so trailing text such as an unmatched ')' is reported
	// rather than ignored.
	public final Search_expressionContext search_expression() throws RecognitionException {
		Search_expressionContext _localctx = new Search_expressionContext(_ctx, getState());
		enterRule(_localctx, 0, RULE_search_expression);
		try {
			enterOuterAlt(_localctx, 1);
			{
			// setState records the state reached, which the error strategy uses to work out what
			// was expected.
			setState(16); expr();
			setState(17); match(EOF);
			}
		}
		catch (RecognitionException re) {
			// On a mismatch the exception is stored on the node, reportError passes it to the
			// error listeners, and recover skips tokens until parsing can resume; the node is
			// still returned.
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			// Runs even after a failure, so the parent context is always restored and the tree
			// stays linked.
			exitRule();
		}
		return _localctx;
	}

	// Each typed list holds one kind of child, so the order of operands and operators is lost
	// between them; ConditionFromSearchExpression.build walks getChild instead, where the children
	// alternate operand, operator, operand.
	public static class ExprContext extends ParserRuleContext {
		public List<Binary_logical_operatorContext> binary_logical_operator() {
			return getRuleContexts(Binary_logical_operatorContext.class);
		}
		public List<Tag_evaluation_expressionContext> tag_evaluation_expression() {
			return getRuleContexts(Tag_evaluation_expressionContext.class);
		}
		public Tag_evaluation_expressionContext tag_evaluation_expression(int i) {
			return getRuleContext(Tag_evaluation_expressionContext.class,i);
		}
		public Positional_expressionContext positional_expression(int i) {
			return getRuleContext(Positional_expressionContext.class,i);
		}
		public Parenthesized_expressionContext parenthesized_expression(int i) {
			return getRuleContext(Parenthesized_expressionContext.class,i);
		}
		public List<Parenthesized_expressionContext> parenthesized_expression() {
			return getRuleContexts(Parenthesized_expressionContext.class);
		}
		public List<Positional_expressionContext> positional_expression() {
			return getRuleContexts(Positional_expressionContext.class);
		}
		public Binary_logical_operatorContext binary_logical_operator(int i) {
			return getRuleContext(Binary_logical_operatorContext.class,i);
		}
		public ExprContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_expr; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SearchExpressionListener ) ((SearchExpressionListener)listener).enterExpr(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SearchExpressionListener ) ((SearchExpressionListener)listener).exitExpr(this);
		}
	}

	// Parses operand (operator operand)*; AND and OR have equal standing here and precedence is
	// left to the caller, so a AND b OR c comes out as five flat children.
	public final ExprContext expr() throws RecognitionException {
		ExprContext _localctx = new ExprContext(_ctx, getState());
		enterRule(_localctx, 2, RULE_expr);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(22);
			// One token of lookahead picks the operand kind: '(' for a group, ID for a tag or
			// POSITION for a position.
			switch (_input.LA(1)) {
			case 2:
				{
				setState(19); parenthesized_expression();
				}
				break;
			case ID:
				{
				setState(20); tag_evaluation_expression();
				}
				break;
			case POSITION:
				{
				setState(21); positional_expression();
				}
				break;
			default:
				// Any other token, EOF included, ends here; this is how an empty expression is
				// rejected.
				throw new NoViableAltException(this);
			}
			setState(32);
			// sync lets the error strategy drop stray tokens before the loop test, so one bad
			// token need not end the expression.
			_errHandler.sync(this);
			_la = _input.LA(1);
			// Each pass adds one operator node and one operand node, and the loop runs until the
			// next token is neither AND nor OR.
			while (_la==AND || _la==OR) {
				{
				{
				setState(24); binary_logical_operator();
				setState(28);
				switch (_input.LA(1)) {
				case 2:
					{
					setState(25); parenthesized_expression();
					}
					break;
				case ID:
					{
					setState(26); tag_evaluation_expression();
					}
					break;
				case POSITION:
					{
					setState(27); positional_expression();
					}
					break;
				default:
					throw new NoViableAltException(this);
				}
				}
				}
				setState(34);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	// The inner expr stays a child of this node, so build treats the whole group as one operand.
	public static class Parenthesized_expressionContext extends ParserRuleContext {
		public ExprContext expr() {
			return getRuleContext(ExprContext.class,0);
		}
		public Parenthesized_expressionContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_parenthesized_expression; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SearchExpressionListener ) ((SearchExpressionListener)listener).enterParenthesized_expression(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SearchExpressionListener ) ((SearchExpressionListener)listener).exitParenthesized_expression(this);
		}
	}

	public final Parenthesized_expressionContext parenthesized_expression() throws RecognitionException {
		Parenthesized_expressionContext _localctx = new Parenthesized_expressionContext(_ctx, getState());
		enterRule(_localctx, 4, RULE_parenthesized_expression);
		try {
			enterOuterAlt(_localctx, 1);
			{
			// A missing ')' is reported by match, and recovery goes on from there.
			setState(35); match(2);
			setState(36); expr();
			setState(37); match(3);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	// After a clean parse exactly one of these is non-null; build tests only OR().
	public static class Binary_logical_operatorContext extends ParserRuleContext {
		public TerminalNode OR() { return getToken(SearchExpressionParser.OR, 0); }
		public TerminalNode AND() { return getToken(SearchExpressionParser.AND, 0); }
		public Binary_logical_operatorContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_binary_logical_operator; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SearchExpressionListener ) ((SearchExpressionListener)listener).enterBinary_logical_operator(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SearchExpressionListener ) ((SearchExpressionListener)listener).exitBinary_logical_operator(this);
		}
	}

	public final Binary_logical_operatorContext binary_logical_operator() throws RecognitionException {
		Binary_logical_operatorContext _localctx = new Binary_logical_operatorContext(_ctx, getState());
		enterRule(_localctx, 6, RULE_binary_logical_operator);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(39);
			_la = _input.LA(1);
			// Any other token goes to recoverInline, which may mend a single token or throw;
			// consume then takes the current token as the operator.
			if ( !(_la==AND || _la==OR) ) {
			_errHandler.recoverInline(this);
			}
			consume();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	// Two forms: ID operator STRING, with one STRING, or ID IN ( STRING , ... ), with one or more;
	// IN() is non-null only in the second.
	public static class Tag_evaluation_expressionContext extends ParserRuleContext {
		public Tag_comparison_operatorContext tag_comparison_operator() {
			return getRuleContext(Tag_comparison_operatorContext.class,0);
		}
		public TerminalNode IN() { return getToken(SearchExpressionParser.IN, 0); }
		public List<TerminalNode> STRING() { return getTokens(SearchExpressionParser.STRING); }
		public TerminalNode STRING(int i) {
			return getToken(SearchExpressionParser.STRING, i);
		}
		public TerminalNode ID() { return getToken(SearchExpressionParser.ID, 0); }
		public Tag_evaluation_expressionContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_tag_evaluation_expression; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SearchExpressionListener ) ((SearchExpressionListener)listener).enterTag_evaluation_expression(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SearchExpressionListener ) ((SearchExpressionListener)listener).exitTag_evaluation_expression(this);
		}
	}

	public final Tag_evaluation_expressionContext tag_evaluation_expression() throws RecognitionException {
		Tag_evaluation_expressionContext _localctx = new Tag_evaluation_expressionContext(_ctx, getState());
		enterRule(_localctx, 8, RULE_tag_evaluation_expression);
		int _la;
		try {
			setState(57);
			// Both forms begin with ID, so adaptivePredict looks past it: a comparison operator
			// after the ID picks alternative 1, IN picks 2, and no match throws
			// NoViableAltException, which is caught below.
			switch ( getInterpreter().adaptivePredict(_input,4,_ctx) ) {
			case 1:
				enterOuterAlt(_localctx, 1);
				{
				setState(41); match(ID);
				setState(42); tag_comparison_operator();
				setState(43); match(STRING);
				}
				break;

			case 2:
				enterOuterAlt(_localctx, 2);
				{
				setState(45); match(ID);
				setState(46); match(IN);
				setState(47); match(2);
				setState(48); match(STRING);
				setState(53);
				_errHandler.sync(this);
				_la = _input.LA(1);
				// Each ',' must be followed by another STRING; any other token ends the loop,
				// after which ')' is required.
				while (_la==6) {
					{
					{
					setState(49); match(6);
					setState(50); match(STRING);
					}
					}
					setState(55);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				setState(56); match(3);
				}
				break;
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	// The caller reads the operator through getText; only CONTAINS has an accessor of its own.
	public static class Tag_comparison_operatorContext extends ParserRuleContext {
		public TerminalNode CONTAINS() { return getToken(SearchExpressionParser.CONTAINS, 0); }
		public Tag_comparison_operatorContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_tag_comparison_operator; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SearchExpressionListener ) ((SearchExpressionListener)listener).enterTag_comparison_operator(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SearchExpressionListener ) ((SearchExpressionListener)listener).exitTag_comparison_operator(this);
		}
	}

	public final Tag_comparison_operatorContext tag_comparison_operator() throws RecognitionException {
		Tag_comparison_operatorContext _localctx = new Tag_comparison_operatorContext(_ctx, getState());
		enterRule(_localctx, 10, RULE_tag_comparison_operator);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(59);
			_la = _input.LA(1);
			// Accepts '<=', '>=', '<', '=', '>' (types 1, 4, 5, 7, 8) or CONTAINS, tested as bits
			// of a 64-bit mask; the first test keeps types of 64 and up out of the shift, where 1L
			// << _la would wrap around.
			if ( !((((_la) & ~0x3f) == 0 && ((1L << _la) & ((1L << 1) | (1L << 4) | (1L << 5) | (1L << 7) | (1L << 8) | (1L << CONTAINS))) != 0)) ) {
			_errHandler.recoverInline(this);
			}
			consume();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	// Form POSITION = STRING, with the STRING held in a position_descriptor child.
	public static class Positional_expressionContext extends ParserRuleContext {
		public TerminalNode POSITION() { return getToken(SearchExpressionParser.POSITION, 0); }
		public Position_descriptorContext position_descriptor() {
			return getRuleContext(Position_descriptorContext.class,0);
		}
		public Positional_expressionContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_positional_expression; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SearchExpressionListener ) ((SearchExpressionListener)listener).enterPositional_expression(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SearchExpressionListener ) ((SearchExpressionListener)listener).exitPositional_expression(this);
		}
	}

	public final Positional_expressionContext positional_expression() throws RecognitionException {
		Positional_expressionContext _localctx = new Positional_expressionContext(_ctx, getState());
		enterRule(_localctx, 12, RULE_positional_expression);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(61); match(POSITION);
			// Only '=' is accepted after POSITION, so a position can be tested for equality alone.
			setState(62); match(7);
			setState(63); position_descriptor();
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	public static class Position_descriptorContext extends ParserRuleContext {
		public TerminalNode STRING() { return getToken(SearchExpressionParser.STRING, 0); }
		public Position_descriptorContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_position_descriptor; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SearchExpressionListener ) ((SearchExpressionListener)listener).enterPosition_descriptor(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SearchExpressionListener ) ((SearchExpressionListener)listener).exitPosition_descriptor(this);
		}
	}

	// A single STRING, which the caller reads as FEN text.
	public final Position_descriptorContext position_descriptor() throws RecognitionException {
		Position_descriptorContext _localctx = new Position_descriptorContext(_ctx, getState());
		enterRule(_localctx, 14, RULE_position_descriptor);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(65); match(STRING);
			}
		}
		catch (RecognitionException re) {
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			_errHandler.recover(this, re);
		}
		finally {
			exitRule();
		}
		return _localctx;
	}

	// The parser's state machine in serialized form, decoded once into _ATN; the setState numbers
	// and adaptivePredict decisions refer to it.
	public static final String _serializedATN =
		"\2\3\23F\4\2\t\2\4\3\t\3\4\4\t\4\4\5\t\5\4\6\t\6\4\7\t\7\4\b\t\b\4\t\t"+
		"\t\3\2\3\2\3\2\3\3\3\3\3\3\5\3\31\n\3\3\3\3\3\3\3\3\3\5\3\37\n\3\7\3!"+
		"\n\3\f\3\16\3$\13\3\3\4\3\4\3\4\3\4\3\5\3\5\3\6\3\6\3\6\3\6\3\6\3\6\3"+
		"\6\3\6\3\6\3\6\7\6\66\n\6\f\6\16\69\13\6\3\6\5\6<\n\6\3\7\3\7\3\b\3\b"+
		"\3\b\3\b\3\t\3\t\3\t\2\n\2\4\6\b\n\f\16\20\2\4\3\13\f\6\3\3\6\7\t\n\16"+
		"\16D\2\22\3\2\2\2\4\30\3\2\2\2\6%\3\2\2\2\b)\3\2\2\2\n;\3\2\2\2\f=\3\2"+
		"\2\2\16?\3\2\2\2\20C\3\2\2\2\22\23\5\4\3\2\23\24\7\1\2\2\24\3\3\2\2\2"+
		"\25\31\5\6\4\2\26\31\5\n\6\2\27\31\5\16\b\2\30\25\3\2\2\2\30\26\3\2\2"+
		"\2\30\27\3\2\2\2\31\"\3\2\2\2\32\36\5\b\5\2\33\37\5\6\4\2\34\37\5\n\6"+
		"\2\35\37\5\16\b\2\36\33\3\2\2\2\36\34\3\2\2\2\36\35\3\2\2\2\37!\3\2\2"+
		"\2 \32\3\2\2\2!$\3\2\2\2\" \3\2\2\2\"#\3\2\2\2#\5\3\2\2\2$\"\3\2\2\2%"+
		"&\7\4\2\2&\'\5\4\3\2\'(\7\5\2\2(\7\3\2\2\2)*\t\2\2\2*\t\3\2\2\2+,\7\21"+
		"\2\2,-\5\f\7\2-.\7\20\2\2.<\3\2\2\2/\60\7\21\2\2\60\61\7\r\2\2\61\62\7"+
		"\4\2\2\62\67\7\20\2\2\63\64\7\b\2\2\64\66\7\20\2\2\65\63\3\2\2\2\669\3"+
		"\2\2\2\67\65\3\2\2\2\678\3\2\2\28:\3\2\2\29\67\3\2\2\2:<\7\5\2\2;+\3\2"+
		"\2\2;/\3\2\2\2<\13\3\2\2\2=>\t\3\2\2>\r\3\2\2\2?@\7\17\2\2@A\7\t\2\2A"+
		"B\5\20\t\2B\17\3\2\2\2CD\7\20\2\2D\21\3\2\2\2\7\30\36\"\67;";
	public static final ATN _ATN =
		ATNSimulator.deserialize(_serializedATN.toCharArray());
	static {
		// Static initializers run in order, so _ATN is decoded before this array is sized to its
		// number of decisions.
		_decisionToDFA = new DFA[_ATN.getNumberOfDecisions()];
	}
}
