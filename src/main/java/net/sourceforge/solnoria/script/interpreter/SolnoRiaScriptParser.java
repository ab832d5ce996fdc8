// Generated from src/main/antlr4/net/sourceforge/solnoria/script/interpreter/SolnoRiaScript.g4 by ANTLR 4.0
package net.sourceforge.solnoria.script.interpreter;
import org.antlr.v4.runtime.atn.*;
import org.antlr.v4.runtime.dfa.DFA;
import org.antlr.v4.runtime.*;
import org.antlr.v4.runtime.misc.*;
import org.antlr.v4.runtime.tree.*;
import java.util.List;
import java.util.Iterator;
import java.util.ArrayList;

/**
 * A recursive-descent parser over the lexer's tokens; each rule method builds a context node and
 * returns it as part of the parse tree. The grammar it accepts: a script is any number of commands
 * and then EOF. A command is cd, pwd, open, close or search, each optionally followed by ';'. A
 * search takes a flat chain of operands joined by AND or OR, where an operand is a parenthesized
 * expression, a tag test on an ID, or POSITION '=' STRING.
 */
@SuppressWarnings({"all", "warnings", "unchecked", "unused", "cast"})
public class SolnoRiaScriptParser extends Parser {
	// Holds one DFA per decision. It is shared by every parser instance and sized in the static
	// block after _ATN is built.
	protected static final DFA[] _decisionToDFA;
	// Shared prediction contexts, passed with the DFA array to each instance's simulator.
	protected static final PredictionContextCache _sharedContextCache =
		new PredictionContextCache();
	// Must equal the lexer's numbers, since the rule methods match literal tokens by number:
	// match(10) is 'cd', match(14) is '(' and match(16) is ','.
	public static final int
		T__15=1, T__14=2, T__13=3, T__12=4, T__11=5, T__10=6, T__9=7, T__8=8, 
		T__7=9, T__6=10, T__5=11, T__4=12, T__3=13, T__2=14, T__1=15, T__0=16, 
		INT=17, AND=18, OR=19, IN=20, CONTAINS=21, POSITION=22, STRING=23, ID=24, 
		WS=25, ERROR_CHAR=26;
	// Indexed by token type, with 0 the invalid type. Error messages use it to name the expected
	// or found token.
	public static final String[] tokenNames = {
		"<INVALID>", "'close'", "'as'", "'search'", "'>='", "';'", "'<'", "'='", 
		"'>'", "'<='", "'cd'", "'#'", "'open'", "'pwd'", "'('", "')'", "','", 
		"INT", "AND", "OR", "IN", "CONTAINS", "POSITION", "STRING", "ID", "WS", 
		"ERROR_CHAR"
	};
	// Rule indexes, in the same order as ruleNames. Each rule method passes its own index to
	// enterRule, and its context returns it from getRuleIndex.
	public static final int
		RULE_script = 0, RULE_command = 1, RULE_cd_command = 2, RULE_pwd_command = 3, 
		RULE_open_command = 4, RULE_close_command = 5, RULE_search_command = 6, 
		RULE_search_expression = 7, RULE_db_selector = 8, RULE_db_descriptor = 9, 
		RULE_file_descriptor = 10, RULE_expr = 11, RULE_parenthesized_expression = 12, 
		RULE_binary_logical_operator = 13, RULE_tag_evaluation_expression = 14, 
		RULE_tag_comparison_operator = 15, RULE_positional_expression = 16, RULE_position_descriptor = 17;
	// Indexed by the RULE_ constants, so reordering one list without the other misnames rules in
	// the tree.
	public static final String[] ruleNames = {
		"script", "command", "cd_command", "pwd_command", "open_command", "close_command", 
		"search_command", "search_expression", "db_selector", "db_descriptor", 
		"file_descriptor", "expr", "parenthesized_expression", "binary_logical_operator", 
		"tag_evaluation_expression", "tag_comparison_operator", "positional_expression", 
		"position_descriptor"
	};

	@Override
	public String getGrammarFileName() { return "SolnoRiaScript.g4"; }

	@Override
	public String[] getTokenNames() { return tokenNames; }

	@Override
	public String[] getRuleNames() { return ruleNames; }

	@Override
	public ATN getATN() { return _ATN; }

	public SolnoRiaScriptParser(TokenStream input) {
		super(input);
		// The simulator answers the one lookahead decision that a single token cannot settle:
		// adaptivePredict in tag_evaluation_expression.
		_interp = new ParserATNSimulator(this,_ATN,_decisionToDFA,_sharedContextCache);
	}
	// Tree node for a whole script. The accessors find children by type, so its commands come back
	// in source order.
	public static class ScriptContext extends ParserRuleContext {
		/**
		 * The end-of-input token, matched last in script().
		 */
		public TerminalNode EOF() { return getToken(SolnoRiaScriptParser.EOF, 0); }
		public CommandContext command(int i) {
			return getRuleContext(CommandContext.class,i);
		}
		public List<CommandContext> command() {
			return getRuleContexts(CommandContext.class);
		}
		public ScriptContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_script; }
		/**
		 * Only a SolnoRiaScriptListener gets the callback; any other listener passed to a tree
		 * walk is ignored for this node. Every context class below repeats this pattern with its
		 * own enter and exit methods.
		 */
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterScript(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitScript(this);
		}
	}

	// Parses commands until a token arrives that cannot start one, then requires EOF. On a syntax
	// error it reports and recovers instead of throwing, so the caller always gets a context,
	// possibly with its exception field set.
	public final ScriptContext script() throws RecognitionException {
		ScriptContext _localctx = new ScriptContext(_ctx, getState());
		enterRule(_localctx, 0, RULE_script);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			// setState records the ATN state the parser is in, so that error reporting and
			// recovery know which tokens were expected there.
			setState(39);
			// Lets the error handler skip stray tokens before the loop decides whether another
			// command follows.
			_errHandler.sync(this);
			_la = _input.LA(1);
			// The first test keeps the shift in range by admitting only types below 64. The mask
			// then holds types 1, 3, 10, 12 and 13, which are 'close', 'search', 'cd', 'open' and
			// 'pwd'. For _la = 10 the bit 1L<<10 is set and a command is parsed; for _la = 5, a
			// lone ';', no bit matches and the loop ends.
			while ((((_la) & ~0x3f) == 0 && ((1L << _la) & ((1L << 1) | (1L << 3) | (1L << 10) | (1L << 12) | (1L << 13))) != 0)) {
				{
				{
				setState(36); command();
				}
				}
				setState(41);
				_errHandler.sync(this);
				_la = _input.LA(1);
			}
			// Anything left over, for example an unmatched ')', fails here instead of being
			// silently ignored.
			setState(42); match(EOF);
			}
		}
		catch (RecognitionException re) {
			// Keeps the error on the node, so code walking the tree can tell a repaired node from
			// a clean parse.
			_localctx.exception = re;
			_errHandler.reportError(this, re);
			// Recovery consumes tokens until one that can follow this rule, so parsing continues
			// with the next command.
			_errHandler.recover(this, re);
		}
		finally {
			// Runs on success and on error alike, so the context stack stays balanced even when
			// recovery has skipped tokens.
			exitRule();
		}
		return _localctx;
	}

	// Exactly one of the five accessors returns a node for a given command; the others return
	// nothing.
	public static class CommandContext extends ParserRuleContext {
		public Search_commandContext search_command() {
			return getRuleContext(Search_commandContext.class,0);
		}
		public Cd_commandContext cd_command() {
			return getRuleContext(Cd_commandContext.class,0);
		}
		public Pwd_commandContext pwd_command() {
			return getRuleContext(Pwd_commandContext.class,0);
		}
		public Open_commandContext open_command() {
			return getRuleContext(Open_commandContext.class,0);
		}
		public Close_commandContext close_command() {
			return getRuleContext(Close_commandContext.class,0);
		}
		public CommandContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_command; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterCommand(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitCommand(this);
		}
	}

	// Chooses the command by its first token alone, because every command begins with its own
	// keyword.
	public final CommandContext command() throws RecognitionException {
		CommandContext _localctx = new CommandContext(_ctx, getState());
		enterRule(_localctx, 2, RULE_command);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(49);
			switch (_input.LA(1)) {
			case 10:
				{
				setState(44); cd_command();
				}
				break;
			case 13:
				{
				setState(45); pwd_command();
				}
				break;
			case 12:
				{
				setState(46); open_command();
				}
				break;
			case 1:
				{
				setState(47); close_command();
				}
				break;
			case 3:
				{
				setState(48); search_command();
				}
				break;
			default:
				// Reached for a token that starts no command; the exception is caught below,
				// reported and recovered from.
				throw new NoViableAltException(this);
			}
			setState(52);
			_la = _input.LA(1);
			// The ';' is optional, so two commands may follow one another with no separator, and a
			// trailing ';' is consumed as part of its command.
			if (_la==5) {
				{
				setState(51); match(5);
				}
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

	public static class Cd_commandContext extends ParserRuleContext {
		public File_descriptorContext file_descriptor() {
			return getRuleContext(File_descriptorContext.class,0);
		}
		public Cd_commandContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_cd_command; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterCd_command(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitCd_command(this);
		}
	}

	// 'cd' takes an optional STRING. Without one, the node has no file_descriptor child, and the
	// code that uses the tree must handle that case.
	public final Cd_commandContext cd_command() throws RecognitionException {
		Cd_commandContext _localctx = new Cd_commandContext(_ctx, getState());
		enterRule(_localctx, 4, RULE_cd_command);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(54); match(10);
			setState(56);
			_la = _input.LA(1);
			// Only a STRING token starts a file descriptor, so one token of lookahead is enough to
			// decide.
			if (_la==STRING) {
				{
				setState(55); file_descriptor();
				}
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

	public static class Pwd_commandContext extends ParserRuleContext {
		public Pwd_commandContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_pwd_command; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterPwd_command(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitPwd_command(this);
		}
	}

	// Just the 'pwd' keyword (type 13); the command has no arguments.
	public final Pwd_commandContext pwd_command() throws RecognitionException {
		Pwd_commandContext _localctx = new Pwd_commandContext(_ctx, getState());
		enterRule(_localctx, 6, RULE_pwd_command);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(58); match(13);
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

	public static class Open_commandContext extends ParserRuleContext {
		public Db_descriptorContext db_descriptor() {
			return getRuleContext(Db_descriptorContext.class,0);
		}
		public File_descriptorContext file_descriptor() {
			return getRuleContext(File_descriptorContext.class,0);
		}
		public Open_commandContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_open_command; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterOpen_command(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitOpen_command(this);
		}
	}

	// Parses 'open' file_descriptor, optionally followed by 'as' db_descriptor. The file is
	// required, and the name is optional.
	public final Open_commandContext open_command() throws RecognitionException {
		Open_commandContext _localctx = new Open_commandContext(_ctx, getState());
		enterRule(_localctx, 8, RULE_open_command);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(60); match(12);
			setState(61); file_descriptor();
			setState(64);
			_la = _input.LA(1);
			// Type 2 is 'as'. Without it the open command ends after the file, and db_descriptor()
			// on the node returns nothing.
			if (_la==2) {
				{
				setState(62); match(2);
				setState(63); db_descriptor();
				}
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

	public static class Close_commandContext extends ParserRuleContext {
		public Db_selectorContext db_selector() {
			return getRuleContext(Db_selectorContext.class,0);
		}
		public Close_commandContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_close_command; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterClose_command(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitClose_command(this);
		}
	}

	// Parses 'close' with an optional database selector. The selector is tried only when the next
	// token is '#' (type 11) or an ID, the two tokens that can start one.
	public final Close_commandContext close_command() throws RecognitionException {
		Close_commandContext _localctx = new Close_commandContext(_ctx, getState());
		enterRule(_localctx, 10, RULE_close_command);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(66); match(1);
			setState(68);
			_la = _input.LA(1);
			if (_la==11 || _la==ID) {
				{
				setState(67); db_selector();
				}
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

	public static class Search_commandContext extends ParserRuleContext {
		public Search_expressionContext search_expression() {
			return getRuleContext(Search_expressionContext.class,0);
		}
		public Search_commandContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_search_command; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterSearch_command(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitSearch_command(this);
		}
	}

	// Parses 'search' (type 3) followed by its expression.
	public final Search_commandContext search_command() throws RecognitionException {
		Search_commandContext _localctx = new Search_commandContext(_ctx, getState());
		enterRule(_localctx, 12, RULE_search_command);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(70); match(3);
			setState(71); search_expression();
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

	public static class Search_expressionContext extends ParserRuleContext {
		public ExprContext expr() {
			return getRuleContext(ExprContext.class,0);
		}
		public Search_expressionContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_search_expression; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterSearch_expression(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitSearch_expression(this);
		}
	}

	// Parses a single expr. This node is a separate rule so that listeners get one enter and exit
	// for the whole search condition.
	public final Search_expressionContext search_expression() throws RecognitionException {
		Search_expressionContext _localctx = new Search_expressionContext(_ctx, getState());
		enterRule(_localctx, 14, RULE_search_expression);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(73); expr();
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

	// In the '#' form INT() returns the number token and db_descriptor() returns nothing; in the
	// ID form the reverse holds.
	public static class Db_selectorContext extends ParserRuleContext {
		public Db_descriptorContext db_descriptor() {
			return getRuleContext(Db_descriptorContext.class,0);
		}
		public TerminalNode INT() { return getToken(SolnoRiaScriptParser.INT, 0); }
		public Db_selectorContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_db_selector; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterDb_selector(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitDb_selector(this);
		}
	}

	// Parses either '#' followed by an INT token or a bare ID, chosen by the first token.
	public final Db_selectorContext db_selector() throws RecognitionException {
		Db_selectorContext _localctx = new Db_selectorContext(_ctx, getState());
		enterRule(_localctx, 16, RULE_db_selector);
		try {
			setState(78);
			switch (_input.LA(1)) {
			case 11:
				enterOuterAlt(_localctx, 1);
				{
				setState(75); match(11);
				setState(76); match(INT);
				}
				break;
			case ID:
				enterOuterAlt(_localctx, 2);
				{
				setState(77); db_descriptor();
				}
				break;
			default:
				throw new NoViableAltException(this);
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

	public static class Db_descriptorContext extends ParserRuleContext {
		public TerminalNode ID() { return getToken(SolnoRiaScriptParser.ID, 0); }
		public Db_descriptorContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_db_descriptor; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterDb_descriptor(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitDb_descriptor(this);
		}
	}

	// Parses a single ID token, which names the database in open and close commands.
	public final Db_descriptorContext db_descriptor() throws RecognitionException {
		Db_descriptorContext _localctx = new Db_descriptorContext(_ctx, getState());
		enterRule(_localctx, 18, RULE_db_descriptor);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(80); match(ID);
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

	public static class File_descriptorContext extends ParserRuleContext {
		public TerminalNode STRING() { return getToken(SolnoRiaScriptParser.STRING, 0); }
		public File_descriptorContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_file_descriptor; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterFile_descriptor(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitFile_descriptor(this);
		}
	}

	// Parses a single STRING token, used by cd and open as the path argument.
	public final File_descriptorContext file_descriptor() throws RecognitionException {
		File_descriptorContext _localctx = new File_descriptorContext(_ctx, getState());
		enterRule(_localctx, 20, RULE_file_descriptor);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(82); match(STRING);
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

	// Operands and operators are kept in separate typed lists, which lose how kinds interleave. To
	// rebuild the expression in source order, walk the node's children: operand, operator,
	// operand, and so on.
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
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterExpr(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitExpr(this);
		}
	}

	// Parses one operand followed by any number of (AND or OR, operand) pairs. The result is flat,
	// with no precedence: a AND b OR c yields one node with three operands and two operators, and
	// any grouping comes only from parentheses, which nest a new expr.
	public final ExprContext expr() throws RecognitionException {
		ExprContext _localctx = new ExprContext(_ctx, getState());
		enterRule(_localctx, 22, RULE_expr);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(87);
			// The first token picks the kind of operand: '(' (14) starts a parenthesized
			// expression, an ID starts a tag test, and POSITION starts a position test.
			switch (_input.LA(1)) {
			case 14:
				{
				setState(84); parenthesized_expression();
				}
				break;
			case ID:
				{
				setState(85); tag_evaluation_expression();
				}
				break;
			case POSITION:
				{
				setState(86); positional_expression();
				}
				break;
			default:
				throw new NoViableAltException(this);
			}
			setState(97);
			_errHandler.sync(this);
			_la = _input.LA(1);
			// The chain continues only while an AND or OR follows. Any other token, such as ')' or
			// ';', ends the expression and is left for the caller.
			while (_la==AND || _la==OR) {
				{
				{
				setState(89); binary_logical_operator();
				setState(93);
				switch (_input.LA(1)) {
				case 14:
					{
					setState(90); parenthesized_expression();
					}
					break;
				case ID:
					{
					setState(91); tag_evaluation_expression();
					}
					break;
				case POSITION:
					{
					setState(92); positional_expression();
					}
					break;
				default:
					throw new NoViableAltException(this);
				}
				}
				}
				setState(99);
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
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterParenthesized_expression(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitParenthesized_expression(this);
		}
	}

	// Parses '(' (14), a nested expr, and ')' (15). The recursion into expr is what lets
	// conditions nest to any depth.
	public final Parenthesized_expressionContext parenthesized_expression() throws RecognitionException {
		Parenthesized_expressionContext _localctx = new Parenthesized_expressionContext(_ctx, getState());
		enterRule(_localctx, 24, RULE_parenthesized_expression);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(100); match(14);
			setState(101); expr();
			setState(102); match(15);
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

	public static class Binary_logical_operatorContext extends ParserRuleContext {
		public TerminalNode OR() { return getToken(SolnoRiaScriptParser.OR, 0); }
		public TerminalNode AND() { return getToken(SolnoRiaScriptParser.AND, 0); }
		public Binary_logical_operatorContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_binary_logical_operator; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterBinary_logical_operator(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitBinary_logical_operator(this);
		}
	}

	// Accepts a single AND or OR token. On any other token, recoverInline lets the error handler
	// try a one-token repair or throw, and then consume() advances.
	public final Binary_logical_operatorContext binary_logical_operator() throws RecognitionException {
		Binary_logical_operatorContext _localctx = new Binary_logical_operatorContext(_ctx, getState());
		enterRule(_localctx, 26, RULE_binary_logical_operator);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(104);
			_la = _input.LA(1);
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

	// In the list form, STRING(i) returns the list items in source order; in the comparison form
	// there is just one STRING.
	public static class Tag_evaluation_expressionContext extends ParserRuleContext {
		public Tag_comparison_operatorContext tag_comparison_operator() {
			return getRuleContext(Tag_comparison_operatorContext.class,0);
		}
		public TerminalNode IN() { return getToken(SolnoRiaScriptParser.IN, 0); }
		public List<TerminalNode> STRING() { return getTokens(SolnoRiaScriptParser.STRING); }
		public TerminalNode STRING(int i) {
			return getToken(SolnoRiaScriptParser.STRING, i);
		}
		public TerminalNode ID() { return getToken(SolnoRiaScriptParser.ID, 0); }
		public Tag_evaluation_expressionContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_tag_evaluation_expression; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterTag_evaluation_expression(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitTag_evaluation_expression(this);
		}
	}

	// Both alternatives start with ID, so the first token cannot choose between them.
	// adaptivePredict uses decision 11 of the ATN to look at the following token: IN selects the
	// list form, and a comparison operator selects the single-value form.
	public final Tag_evaluation_expressionContext tag_evaluation_expression() throws RecognitionException {
		Tag_evaluation_expressionContext _localctx = new Tag_evaluation_expressionContext(_ctx, getState());
		enterRule(_localctx, 28, RULE_tag_evaluation_expression);
		int _la;
		try {
			setState(122);
			// Returns the alternative number, 1 or 2. Other values cannot occur, because a failed
			// prediction throws instead of returning.
			switch ( getInterpreter().adaptivePredict(_input,11,_ctx) ) {
			case 1:
				enterOuterAlt(_localctx, 1);
				{
				// Parses ID, a comparison operator, and one STRING value.
				setState(106); match(ID);
				setState(107); tag_comparison_operator();
				setState(108); match(STRING);
				}
				break;

			case 2:
				enterOuterAlt(_localctx, 2);
				{
				// Parses ID IN '(' STRING (',' STRING)* ')'. An empty list is rejected, because
				// one STRING is required before the loop. A list of three strings runs the loop
				// twice, consuming one ',' (16) and one STRING each time.
				setState(110); match(ID);
				setState(111); match(IN);
				setState(112); match(14);
				setState(113); match(STRING);
				setState(118);
				_errHandler.sync(this);
				_la = _input.LA(1);
				while (_la==16) {
					{
					{
					setState(114); match(16);
					setState(115); match(STRING);
					}
					}
					setState(120);
					_errHandler.sync(this);
					_la = _input.LA(1);
				}
				setState(121); match(15);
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

	public static class Tag_comparison_operatorContext extends ParserRuleContext {
		public TerminalNode CONTAINS() { return getToken(SolnoRiaScriptParser.CONTAINS, 0); }
		public Tag_comparison_operatorContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_tag_comparison_operator; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterTag_comparison_operator(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitTag_comparison_operator(this);
		}
	}

	// Accepts one comparison token and consumes it. Anything else goes to recoverInline, as in
	// binary_logical_operator.
	public final Tag_comparison_operatorContext tag_comparison_operator() throws RecognitionException {
		Tag_comparison_operatorContext _localctx = new Tag_comparison_operatorContext(_ctx, getState());
		enterRule(_localctx, 30, RULE_tag_comparison_operator);
		int _la;
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(124);
			_la = _input.LA(1);
			// The mask holds types 4, 6, 7, 8, 9 and CONTAINS (21), which are '>=', '<', '=', '>',
			// '<=' and CONTAINS. For _la = 7 ('=') bit 7 is set and the token is consumed; for _la
			// = 5 (';') no bit matches.
			if ( !((((_la) & ~0x3f) == 0 && ((1L << _la) & ((1L << 4) | (1L << 6) | (1L << 7) | (1L << 8) | (1L << 9) | (1L << CONTAINS))) != 0)) ) {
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

	public static class Positional_expressionContext extends ParserRuleContext {
		public TerminalNode POSITION() { return getToken(SolnoRiaScriptParser.POSITION, 0); }
		public Position_descriptorContext position_descriptor() {
			return getRuleContext(Position_descriptorContext.class,0);
		}
		public Positional_expressionContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_positional_expression; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterPositional_expression(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitPositional_expression(this);
		}
	}

	// Parses POSITION, then '=' (type 7), then a position descriptor. Only '=' is accepted here,
	// unlike tag tests, which allow any comparison operator.
	public final Positional_expressionContext positional_expression() throws RecognitionException {
		Positional_expressionContext _localctx = new Positional_expressionContext(_ctx, getState());
		enterRule(_localctx, 32, RULE_positional_expression);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(126); match(POSITION);
			setState(127); match(7);
			setState(128); position_descriptor();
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
		public TerminalNode STRING() { return getToken(SolnoRiaScriptParser.STRING, 0); }
		public Position_descriptorContext(ParserRuleContext parent, int invokingState) {
			super(parent, invokingState);
		}
		@Override public int getRuleIndex() { return RULE_position_descriptor; }
		@Override
		public void enterRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).enterPosition_descriptor(this);
		}
		@Override
		public void exitRule(ParseTreeListener listener) {
			if ( listener instanceof SolnoRiaScriptListener ) ((SolnoRiaScriptListener)listener).exitPosition_descriptor(this);
		}
	}

	// Parses a single STRING token holding the position; its content is not checked at this level.
	public final Position_descriptorContext position_descriptor() throws RecognitionException {
		Position_descriptorContext _localctx = new Position_descriptorContext(_ctx, getState());
		enterRule(_localctx, 34, RULE_position_descriptor);
		try {
			enterOuterAlt(_localctx, 1);
			{
			setState(130); match(STRING);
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

	// The parser's state machine in serialized form. The setState numbers and the decision number
	// 11 used above refer to its states, so the rule methods and this string must change together.
	public static final String _serializedATN =
		"\2\3\34\u0087\4\2\t\2\4\3\t\3\4\4\t\4\4\5\t\5\4\6\t\6\4\7\t\7\4\b\t\b"+
		"\4\t\t\t\4\n\t\n\4\13\t\13\4\f\t\f\4\r\t\r\4\16\t\16\4\17\t\17\4\20\t"+
		"\20\4\21\t\21\4\22\t\22\4\23\t\23\3\2\7\2(\n\2\f\2\16\2+\13\2\3\2\3\2"+
		"\3\3\3\3\3\3\3\3\3\3\5\3\64\n\3\3\3\5\3\67\n\3\3\4\3\4\5\4;\n\4\3\5\3"+
		"\5\3\6\3\6\3\6\3\6\5\6C\n\6\3\7\3\7\5\7G\n\7\3\b\3\b\3\b\3\t\3\t\3\n\3"+
		"\n\3\n\5\nQ\n\n\3\13\3\13\3\f\3\f\3\r\3\r\3\r\5\rZ\n\r\3\r\3\r\3\r\3\r"+
		"\5\r`\n\r\7\rb\n\r\f\r\16\re\13\r\3\16\3\16\3\16\3\16\3\17\3\17\3\20\3"+
		"\20\3\20\3\20\3\20\3\20\3\20\3\20\3\20\3\20\7\20w\n\20\f\20\16\20z\13"+
		"\20\3\20\5\20}\n\20\3\21\3\21\3\22\3\22\3\22\3\22\3\23\3\23\3\23\2\24"+
		"\2\4\6\b\n\f\16\20\22\24\26\30\32\34\36 \"$\2\4\3\24\25\5\6\6\b\13\27"+
		"\27\u0085\2)\3\2\2\2\4\63\3\2\2\2\68\3\2\2\2\b<\3\2\2\2\n>\3\2\2\2\fD"+
		"\3\2\2\2\16H\3\2\2\2\20K\3\2\2\2\22P\3\2\2\2\24R\3\2\2\2\26T\3\2\2\2\30"+
		"Y\3\2\2\2\32f\3\2\2\2\34j\3\2\2\2\36|\3\2\2\2 ~\3\2\2\2\"\u0080\3\2\2"+
		"\2$\u0084\3\2\2\2&(\5\4\3\2\'&\3\2\2\2(+\3\2\2\2)\'\3\2\2\2)*\3\2\2\2"+
		"*,\3\2\2\2+)\3\2\2\2,-\7\1\2\2-\3\3\2\2\2.\64\5\6\4\2/\64\5\b\5\2\60\64"+
		"\5\n\6\2\61\64\5\f\7\2\62\64\5\16\b\2\63.\3\2\2\2\63/\3\2\2\2\63\60\3"+
		"\2\2\2\63\61\3\2\2\2\63\62\3\2\2\2\64\66\3\2\2\2\65\67\7\7\2\2\66\65\3"+
		"\2\2\2\66\67\3\2\2\2\67\5\3\2\2\28:\7\f\2\29;\5\26\f\2:9\3\2\2\2:;\3\2"+
		"\2\2;\7\3\2\2\2<=\7\17\2\2=\t\3\2\2\2>?\7\16\2\2?B\5\26\f\2@A\7\4\2\2"+
		"AC\5\24\13\2B@\3\2\2\2BC\3\2\2\2C\13\3\2\2\2DF\7\3\2\2EG\5\22\n\2FE\3"+
		"\2\2\2FG\3\2\2\2G\r\3\2\2\2HI\7\5\2\2IJ\5\20\t\2J\17\3\2\2\2KL\5\30\r"+
		"\2L\21\3\2\2\2MN\7\r\2\2NQ\7\23\2\2OQ\5\24\13\2PM\3\2\2\2PO\3\2\2\2Q\23"+
		"\3\2\2\2RS\7\32\2\2S\25\3\2\2\2TU\7\31\2\2U\27\3\2\2\2VZ\5\32\16\2WZ\5"+
		"\36\20\2XZ\5\"\22\2YV\3\2\2\2YW\3\2\2\2YX\3\2\2\2Zc\3\2\2\2[_\5\34\17"+
		"\2\\`\5\32\16\2]`\5\36\20\2^`\5\"\22\2_\\\3\2\2\2_]\3\2\2\2_^\3\2\2\2"+
		"`b\3\2\2\2a[\3\2\2\2be\3\2\2\2ca\3\2\2\2cd\3\2\2\2d\31\3\2\2\2ec\3\2\2"+
		"\2fg\7\20\2\2gh\5\30\r\2hi\7\21\2\2i\33\3\2\2\2jk\t\2\2\2k\35\3\2\2\2"+
		"lm\7\32\2\2mn\5 \21\2no\7\31\2\2o}\3\2\2\2pq\7\32\2\2qr\7\26\2\2rs\7\20"+
		"\2\2sx\7\31\2\2tu\7\22\2\2uw\7\31\2\2vt\3\2\2\2wz\3\2\2\2xv\3\2\2\2xy"+
		"\3\2\2\2y{\3\2\2\2zx\3\2\2\2{}\7\21\2\2|l\3\2\2\2|p\3\2\2\2}\37\3\2\2"+
		"\2~\177\t\3\2\2\177!\3\2\2\2\u0080\u0081\7\30\2\2\u0081\u0082\7\t\2\2"+
		"\u0082\u0083\5$\23\2\u0083#\3\2\2\2\u0084\u0085\7\31\2\2\u0085%\3\2\2"+
		"\2\16)\63\66:BFPY_cx|";
	// Deserialized once when the class loads and shared by every parser instance through getATN
	// and the simulator.
	public static final ATN _ATN =
		ATNSimulator.deserialize(_serializedATN.toCharArray());
	static {
		// Runs after _ATN is assigned, because static initializers execute in textual order. Each
		// slot starts empty and is filled as predictions are made.
		_decisionToDFA = new DFA[_ATN.getNumberOfDecisions()];
	}
}
