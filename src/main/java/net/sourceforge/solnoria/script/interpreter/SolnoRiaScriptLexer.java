// Generated from src/main/antlr4/net/sourceforge/solnoria/script/interpreter/SolnoRiaScript.g4 by ANTLR 4.0
package net.sourceforge.solnoria.script.interpreter;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.*;
import org.antlr.v4.runtime.atn.*;
import org.antlr.v4.runtime.dfa.DFA;
import org.antlr.v4.runtime.misc.*;

/**
 * Turns script text into the tokens the parser reads by running the state machine in _ATN through
 * a LexerATNSimulator. The token types it emits are the constants below, and the quoted keywords
 * and symbols in tokenNames belong to them. Whitespace is matched but dropped through the WS
 * action.
 */
@SuppressWarnings({"all", "warnings", "unchecked", "unused", "cast"})
public class SolnoRiaScriptLexer extends Lexer {
	// Holds one DFA per decision of _ATN. It is static so that every lexer instance reuses what
	// earlier ones have learned. It is sized in the static block at the end, after _ATN exists.
	protected static final DFA[] _decisionToDFA;
	// Shared by all instances through the simulator built in the constructor.
	protected static final PredictionContextCache _sharedContextCache =
		new PredictionContextCache();
	// Token types. The parser declares the same numbers, and each T__ type is the literal at the
	// same index of tokenNames: for example, type 3 is 'search' and type 5 is ';'.
	public static final int
		T__15=1, T__14=2, T__13=3, T__12=4, T__11=5, T__10=6, T__9=7, T__8=8, 
		T__7=9, T__6=10, T__5=11, T__4=12, T__3=13, T__2=14, T__1=15, T__0=16, 
		INT=17, AND=18, OR=19, IN=20, CONTAINS=21, POSITION=22, STRING=23, ID=24, 
		WS=25, ERROR_CHAR=26;
	// There is a single mode, so every rule is tried from the same start state.
	public static String[] modeNames = {
		"DEFAULT_MODE"
	};

	// Indexed by token type. Index 0 is the invalid type, so the names of types 1 to 26 follow in
	// order.
	public static final String[] tokenNames = {
		"<INVALID>",
		"'close'", "'as'", "'search'", "'>='", "';'", "'<'", "'='", "'>'", "'<='", 
		"'cd'", "'#'", "'open'", "'pwd'", "'('", "')'", "','", "INT", "AND", "OR", 
		"IN", "CONTAINS", "POSITION", "STRING", "ID", "WS", "ERROR_CHAR"
	};
	// Indexed by rule number, which is one below the token type it produces: rule 0 produces type
	// 1, and rule 24, WS, produces type 25, which is why action() tests 24.
	public static final String[] ruleNames = {
		"T__15", "T__14", "T__13", "T__12", "T__11", "T__10", "T__9", "T__8", 
		"T__7", "T__6", "T__5", "T__4", "T__3", "T__2", "T__1", "T__0", "INT", 
		"AND", "OR", "IN", "CONTAINS", "POSITION", "STRING", "ID", "WS", "ERROR_CHAR"
	};


	public SolnoRiaScriptLexer(CharStream input) {
		super(input);
		// The simulator is given the static _ATN, DFA array and cache, so a new lexer does not
		// rebuild them.
		_interp = new LexerATNSimulator(this,_ATN,_decisionToDFA,_sharedContextCache);
	}

	@Override
	public String getGrammarFileName() { return "SolnoRiaScript.g4"; }

	@Override
	public String[] getTokenNames() { return tokenNames; }

	@Override
	public String[] getRuleNames() { return ruleNames; }

	@Override
	public String[] getModeNames() { return modeNames; }

	@Override
	public ATN getATN() { return _ATN; }

	// Called when a matched rule has an embedded action. Only rule 24 (WS) has one, so any other
	// rule index falls through the switch and nothing happens.
	@Override
	public void action(RuleContext _localctx, int ruleIndex, int actionIndex) {
		switch (ruleIndex) {
		case 24: WS_action((RuleContext)_localctx, actionIndex); break;
		}
	}
	private void WS_action(RuleContext _localctx, int actionIndex) {
		switch (actionIndex) {
		// Action 0 of WS calls skip(), which discards the token, so whitespace never reaches the
		// parser and needs no place in its rules.
		case 0: skip();  break;
		}
	}

	// The lexer's state machine in serialized form, read once by deserialize. Its rules and token
	// types must stay in step with ruleNames and the constants above, or tokens come out with the
	// wrong types.
	public static final String _serializedATN =
		"\2\4\34\u00ac\b\1\4\2\t\2\4\3\t\3\4\4\t\4\4\5\t\5\4\6\t\6\4\7\t\7\4\b"+
		"\t\b\4\t\t\t\4\n\t\n\4\13\t\13\4\f\t\f\4\r\t\r\4\16\t\16\4\17\t\17\4\20"+
		"\t\20\4\21\t\21\4\22\t\22\4\23\t\23\4\24\t\24\4\25\t\25\4\26\t\26\4\27"+
		"\t\27\4\30\t\30\4\31\t\31\4\32\t\32\4\33\t\33\3\2\3\2\3\2\3\2\3\2\3\2"+
		"\3\3\3\3\3\3\3\4\3\4\3\4\3\4\3\4\3\4\3\4\3\5\3\5\3\5\3\6\3\6\3\7\3\7\3"+
		"\b\3\b\3\t\3\t\3\n\3\n\3\n\3\13\3\13\3\13\3\f\3\f\3\r\3\r\3\r\3\r\3\r"+
		"\3\16\3\16\3\16\3\16\3\17\3\17\3\20\3\20\3\21\3\21\3\22\6\22k\n\22\r\22"+
		"\16\22l\3\23\3\23\3\23\3\23\3\24\3\24\3\24\3\25\3\25\3\25\3\26\3\26\3"+
		"\26\3\26\3\26\3\26\3\26\3\26\3\26\3\27\3\27\3\27\3\27\3\27\3\27\3\27\3"+
		"\27\3\27\3\30\3\30\7\30\u008d\n\30\f\30\16\30\u0090\13\30\3\30\3\30\3"+
		"\30\7\30\u0095\n\30\f\30\16\30\u0098\13\30\3\30\5\30\u009b\n\30\3\31\3"+
		"\31\7\31\u009f\n\31\f\31\16\31\u00a2\13\31\3\32\6\32\u00a5\n\32\r\32\16"+
		"\32\u00a6\3\32\3\32\3\33\3\33\2\34\3\3\1\5\4\1\7\5\1\t\6\1\13\7\1\r\b"+
		"\1\17\t\1\21\n\1\23\13\1\25\f\1\27\r\1\31\16\1\33\17\1\35\20\1\37\21\1"+
		"!\22\1#\23\1%\24\1\'\25\1)\26\1+\27\1-\30\1/\31\1\61\32\1\63\33\2\65\34"+
		"\1\3\2\37\3\62;\4CCcc\4PPpp\4FFff\4QQqq\4TTtt\4KKkk\4PPpp\4EEee\4QQqq"+
		"\4PPpp\4VVvv\4CCcc\4KKkk\4PPpp\4UUuu\4RRrr\4QQqq\4UUuu\4KKkk\4VVvv\4K"+
		"Kkk\4QQqq\4PPpp\5\f\f\17\17$$\5\f\f\17\17))\5C\\aac|\6\62;C\\aac|\5\13"+
		"\f\17\17\"\"\u00b1\2\3\3\2\2\2\2\5\3\2\2\2\2\7\3\2\2\2\2\t\3\2\2\2\2\13"+
		"\3\2\2\2\2\r\3\2\2\2\2\17\3\2\2\2\2\21\3\2\2\2\2\23\3\2\2\2\2\25\3\2\2"+
		"\2\2\27\3\2\2\2\2\31\3\2\2\2\2\33\3\2\2\2\2\35\3\2\2\2\2\37\3\2\2\2\2"+
		"!\3\2\2\2\2#\3\2\2\2\2%\3\2\2\2\2\'\3\2\2\2\2)\3\2\2\2\2+\3\2\2\2\2-\3"+
		"\2\2\2\2/\3\2\2\2\2\61\3\2\2\2\2\63\3\2\2\2\2\65\3\2\2\2\3\67\3\2\2\2"+
		"\5=\3\2\2\2\7@\3\2\2\2\tG\3\2\2\2\13J\3\2\2\2\rL\3\2\2\2\17N\3\2\2\2\21"+
		"P\3\2\2\2\23R\3\2\2\2\25U\3\2\2\2\27X\3\2\2\2\31Z\3\2\2\2\33_\3\2\2\2"+
		"\35c\3\2\2\2\37e\3\2\2\2!g\3\2\2\2#j\3\2\2\2%n\3\2\2\2\'r\3\2\2\2)u\3"+
		"\2\2\2+x\3\2\2\2-\u0081\3\2\2\2/\u009a\3\2\2\2\61\u009c\3\2\2\2\63\u00a4"+
		"\3\2\2\2\65\u00aa\3\2\2\2\678\7e\2\289\7n\2\29:\7q\2\2:;\7u\2\2;<\7g\2"+
		"\2<\4\3\2\2\2=>\7c\2\2>?\7u\2\2?\6\3\2\2\2@A\7u\2\2AB\7g\2\2BC\7c\2\2"+
		"CD\7t\2\2DE\7e\2\2EF\7j\2\2F\b\3\2\2\2GH\7@\2\2HI\7?\2\2I\n\3\2\2\2JK"+
		"\7=\2\2K\f\3\2\2\2LM\7>\2\2M\16\3\2\2\2NO\7?\2\2O\20\3\2\2\2PQ\7@\2\2"+
		"Q\22\3\2\2\2RS\7>\2\2ST\7?\2\2T\24\3\2\2\2UV\7e\2\2VW\7f\2\2W\26\3\2\2"+
		"\2XY\7%\2\2Y\30\3\2\2\2Z[\7q\2\2[\\\7r\2\2\\]\7g\2\2]^\7p\2\2^\32\3\2"+
		"\2\2_`\7r\2\2`a\7y\2\2ab\7f\2\2b\34\3\2\2\2cd\7*\2\2d\36\3\2\2\2ef\7+"+
		"\2\2f \3\2\2\2gh\7.\2\2h\"\3\2\2\2ik\t\2\2\2ji\3\2\2\2kl\3\2\2\2lj\3\2"+
		"\2\2lm\3\2\2\2m$\3\2\2\2no\t\3\2\2op\t\4\2\2pq\t\5\2\2q&\3\2\2\2rs\t\6"+
		"\2\2st\t\7\2\2t(\3\2\2\2uv\t\b\2\2vw\t\t\2\2w*\3\2\2\2xy\t\n\2\2yz\t\13"+
		"\2\2z{\t\f\2\2{|\t\r\2\2|}\t\16\2\2}~\t\17\2\2~\177\t\20\2\2\177\u0080"+
		"\t\21\2\2\u0080,\3\2\2\2\u0081\u0082\t\22\2\2\u0082\u0083\t\23\2\2\u0083"+
		"\u0084\t\24\2\2\u0084\u0085\t\25\2\2\u0085\u0086\t\26\2\2\u0086\u0087"+
		"\t\27\2\2\u0087\u0088\t\30\2\2\u0088\u0089\t\31\2\2\u0089.\3\2\2\2\u008a"+
		"\u008e\7$\2\2\u008b\u008d\n\32\2\2\u008c\u008b\3\2\2\2\u008d\u0090\3\2"+
		"\2\2\u008e\u008c\3\2\2\2\u008e\u008f\3\2\2\2\u008f\u0091\3\2\2\2\u0090"+
		"\u008e\3\2\2\2\u0091\u009b\7$\2\2\u0092\u0096\7)\2\2\u0093\u0095\n\33"+
		"\2\2\u0094\u0093\3\2\2\2\u0095\u0098\3\2\2\2\u0096\u0094\3\2\2\2\u0096"+
		"\u0097\3\2\2\2\u0097\u0099\3\2\2\2\u0098\u0096\3\2\2\2\u0099\u009b\7)"+
		"\2\2\u009a\u008a\3\2\2\2\u009a\u0092\3\2\2\2\u009b\60\3\2\2\2\u009c\u00a0"+
		"\t\34\2\2\u009d\u009f\t\35\2\2\u009e\u009d\3\2\2\2\u009f\u00a2\3\2\2\2"+
		"\u00a0\u009e\3\2\2\2\u00a0\u00a1\3\2\2\2\u00a1\62\3\2\2\2\u00a2\u00a0"+
		"\3\2\2\2\u00a3\u00a5\t\36\2\2\u00a4\u00a3\3\2\2\2\u00a5\u00a6\3\2\2\2"+
		"\u00a6\u00a4\3\2\2\2\u00a6\u00a7\3\2\2\2\u00a7\u00a8\3\2\2\2\u00a8\u00a9"+
		"\b\32\2\2\u00a9\64\3\2\2\2\u00aa\u00ab\13\2\2\2\u00ab\66\3\2\2\2\t\2l"+
		"\u008e\u0096\u009a\u00a0\u00a6";
	public static final ATN _ATN =
		ATNSimulator.deserialize(_serializedATN.toCharArray());
	static {
		// Runs after _ATN is assigned, because static initializers execute in textual order. The
		// slots start empty, and the simulator fills them as it matches input.
		_decisionToDFA = new DFA[_ATN.getNumberOfDecisions()];
	}
}
