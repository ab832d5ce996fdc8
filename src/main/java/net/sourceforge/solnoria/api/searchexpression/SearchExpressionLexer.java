// Generated from src/main/antlr4/net/sourceforge/solnoria/api/searchexpression/SearchExpression.g4 by ANTLR 4.0
package net.sourceforge.solnoria.api.searchexpression;
import org.antlr.v4.runtime.Lexer;
import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.TokenStream;
import org.antlr.v4.runtime.*;
import org.antlr.v4.runtime.atn.*;
import org.antlr.v4.runtime.dfa.DFA;
import org.antlr.v4.runtime.misc.*;

/**
 * Splits the expression into the tokens listed below, using a state machine that is decoded once
 * per class and run by LexerATNSimulator.
 */
@SuppressWarnings({"all", "warnings", "unchecked", "unused", "cast"})
public class SearchExpressionLexer extends Lexer {
	// One DFA per decision of the state machine, filled as input is matched and shared, together
	// with the context cache below, by every lexer instance.
	protected static final DFA[] _decisionToDFA;
	protected static final PredictionContextCache _sharedContextCache =
		new PredictionContextCache();
	// The parser declares the same numbers; each T__ type is a literal whose text sits at the same
	// index of tokenNames, so T__6 = 2 is '('. No parser rule accepts ERROR_CHAR, so such a token
	// turns into a syntax error.
	public static final int
		T__7=1, T__6=2, T__5=3, T__4=4, T__3=5, T__2=6, T__1=7, T__0=8, AND=9, 
		OR=10, IN=11, CONTAINS=12, POSITION=13, STRING=14, ID=15, WS=16, ERROR_CHAR=17;
	public static String[] modeNames = {
		"DEFAULT_MODE"
	};

	// Indexed by token type, with index 0 for the invalid type, so '<=' with type 1 sits at index
	// 1.
	public static final String[] tokenNames = {
		"<INVALID>",
		"'<='", "'('", "')'", "'>='", "'<'", "','", "'='", "'>'", "AND", "OR", 
		"IN", "CONTAINS", "POSITION", "STRING", "ID", "WS", "ERROR_CHAR"
	};
	// Indexed by rule number, the number that action receives, so WS is rule 15.
	public static final String[] ruleNames = {
		"T__7", "T__6", "T__5", "T__4", "T__3", "T__2", "T__1", "T__0", "AND", 
		"OR", "IN", "CONTAINS", "POSITION", "STRING", "ID", "WS", "ERROR_CHAR"
	};


	// Each instance gets its own simulator but reuses the static ATN, DFA array and cache.
	public SearchExpressionLexer(CharStream input) {
		super(input);
		_interp = new LexerATNSimulator(this,_ATN,_decisionToDFA,_sharedContextCache);
	}

	@Override
	public String getGrammarFileName() { return "SearchExpression.g4"; }

	@Override
	public String[] getTokenNames() { return tokenNames; }

	@Override
	public String[] getRuleNames() { return ruleNames; }

	@Override
	public String[] getModeNames() { return modeNames; }

	@Override
	public ATN getATN() { return _ATN; }

	@Override
	public void action(RuleContext _localctx, int ruleIndex, int actionIndex) {
		// WS, rule 15, is the only rule with an action.
		switch (ruleIndex) {
		case 15: WS_action((RuleContext)_localctx, actionIndex); break;
		}
	}
	private void WS_action(RuleContext _localctx, int actionIndex) {
		switch (actionIndex) {
		// skip discards the token, so whitespace never reaches the parser and may stand freely
		// between tokens.
		case 0: skip();  break;
		}
	}

	// The lexer's state machine in serialized form; it is decoded once into _ATN and has to agree
	// with the token and rule numbers above.
	public static final String _serializedATN =
		"\2\4\23u\b\1\4\2\t\2\4\3\t\3\4\4\t\4\4\5\t\5\4\6\t\6\4\7\t\7\4\b\t\b\4"+
		"\t\t\t\4\n\t\n\4\13\t\13\4\f\t\f\4\r\t\r\4\16\t\16\4\17\t\17\4\20\t\20"+
		"\4\21\t\21\4\22\t\22\3\2\3\2\3\2\3\3\3\3\3\4\3\4\3\5\3\5\3\5\3\6\3\6\3"+
		"\7\3\7\3\b\3\b\3\t\3\t\3\n\3\n\3\n\3\n\3\13\3\13\3\13\3\f\3\f\3\f\3\r"+
		"\3\r\3\r\3\r\3\r\3\r\3\r\3\r\3\r\3\16\3\16\3\16\3\16\3\16\3\16\3\16\3"+
		"\16\3\16\3\17\3\17\7\17V\n\17\f\17\16\17Y\13\17\3\17\3\17\3\17\7\17^\n"+
		"\17\f\17\16\17a\13\17\3\17\5\17d\n\17\3\20\3\20\7\20h\n\20\f\20\16\20"+
		"k\13\20\3\21\6\21n\n\21\r\21\16\21o\3\21\3\21\3\22\3\22\2\23\3\3\1\5\4"+
		"\1\7\5\1\t\6\1\13\7\1\r\b\1\17\t\1\21\n\1\23\13\1\25\f\1\27\r\1\31\16"+
		"\1\33\17\1\35\20\1\37\21\1!\22\2#\23\1\3\2\36\4CCcc\4PPpp\4FFff\4QQqq"+
		"\4TTtt\4KKkk\4PPpp\4EEee\4QQqq\4PPpp\4VVvv\4CCcc\4KKkk\4PPpp\4UUuu\4R"+
		"Rrr\4QQqq\4UUuu\4KKkk\4VVvv\4KKkk\4QQqq\4PPpp\5\f\f\17\17$$\5\f\f\17\17"+
		"))\5C\\aac|\6\62;C\\aac|\5\13\f\17\17\"\"y\2\3\3\2\2\2\2\5\3\2\2\2\2\7"+
		"\3\2\2\2\2\t\3\2\2\2\2\13\3\2\2\2\2\r\3\2\2\2\2\17\3\2\2\2\2\21\3\2\2"+
		"\2\2\23\3\2\2\2\2\25\3\2\2\2\2\27\3\2\2\2\2\31\3\2\2\2\2\33\3\2\2\2\2"+
		"\35\3\2\2\2\2\37\3\2\2\2\2!\3\2\2\2\2#\3\2\2\2\3%\3\2\2\2\5(\3\2\2\2\7"+
		"*\3\2\2\2\t,\3\2\2\2\13/\3\2\2\2\r\61\3\2\2\2\17\63\3\2\2\2\21\65\3\2"+
		"\2\2\23\67\3\2\2\2\25;\3\2\2\2\27>\3\2\2\2\31A\3\2\2\2\33J\3\2\2\2\35"+
		"c\3\2\2\2\37e\3\2\2\2!m\3\2\2\2#s\3\2\2\2%&\7>\2\2&\'\7?\2\2\'\4\3\2\2"+
		"\2()\7*\2\2)\6\3\2\2\2*+\7+\2\2+\b\3\2\2\2,-\7@\2\2-.\7?\2\2.\n\3\2\2"+
		"\2/\60\7>\2\2\60\f\3\2\2\2\61\62\7.\2\2\62\16\3\2\2\2\63\64\7?\2\2\64"+
		"\20\3\2\2\2\65\66\7@\2\2\66\22\3\2\2\2\678\t\2\2\289\t\3\2\29:\t\4\2\2"+
		":\24\3\2\2\2;<\t\5\2\2<=\t\6\2\2=\26\3\2\2\2>?\t\7\2\2?@\t\b\2\2@\30\3"+
		"\2\2\2AB\t\t\2\2BC\t\n\2\2CD\t\13\2\2DE\t\f\2\2EF\t\r\2\2FG\t\16\2\2G"+
		"H\t\17\2\2HI\t\20\2\2I\32\3\2\2\2JK\t\21\2\2KL\t\22\2\2LM\t\23\2\2MN\t"+
		"\24\2\2NO\t\25\2\2OP\t\26\2\2PQ\t\27\2\2QR\t\30\2\2R\34\3\2\2\2SW\7$\2"+
		"\2TV\n\31\2\2UT\3\2\2\2VY\3\2\2\2WU\3\2\2\2WX\3\2\2\2XZ\3\2\2\2YW\3\2"+
		"\2\2Zd\7$\2\2[_\7)\2\2\\^\n\32\2\2]\\\3\2\2\2^a\3\2\2\2_]\3\2\2\2_`\3"+
		"\2\2\2`b\3\2\2\2a_\3\2\2\2bd\7)\2\2cS\3\2\2\2c[\3\2\2\2d\36\3\2\2\2ei"+
		"\t\33\2\2fh\t\34\2\2gf\3\2\2\2hk\3\2\2\2ig\3\2\2\2ij\3\2\2\2j \3\2\2\2"+
		"ki\3\2\2\2ln\t\35\2\2ml\3\2\2\2no\3\2\2\2om\3\2\2\2op\3\2\2\2pq\3\2\2"+
		"\2qr\b\21\2\2r\"\3\2\2\2st\13\2\2\2t$\3\2\2\2\b\2W_cio";
	public static final ATN _ATN =
		ATNSimulator.deserialize(_serializedATN.toCharArray());
	static {
		// Static initializers run in textual order, so _ATN is decoded before this array is sized
		// to its number of decisions.
		_decisionToDFA = new DFA[_ATN.getNumberOfDecisions()];
	}
}
