/*
 * Runs a script in two phases: the whole text is lexed and parsed first while every syntax error
 * is collected, and only if there are none is the tree walked by a ScriptExecutor that performs
 * the commands. State persists across calls in two property maps. $HOME and $CDIR start at the
 * user's home directory, $#SEARCHES counts successful searches for the interpreter's lifetime, and
 * $? is reset to 0 on each interpret call and set to 4 when a directory change fails.
 * changeDirectory moves $CDIR, which the executor reads to resolve relative file names and to
 * answer pwd.
 */
package net.sourceforge.solnoria.script.interpreter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.solnoria.api.ISolnoRiaDatabaseEngine;

import org.antlr.v4.runtime.ANTLRErrorListener;
import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.Parser;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;
import org.antlr.v4.runtime.atn.ATNConfigSet;
import org.antlr.v4.runtime.dfa.DFA;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.ParseTreeWalker;

public class SolnoRiaInterpreterImpl implements SolnoRiaInterpreter
{
	/**
	 * Filled by the error listener during parsing; this same list is handed to the exception when
	 * parsing fails.
	 */
	private final List<String> errors				= new ArrayList<String>();
	private final ISolnoRiaDatabaseEngine engine;
	
	private final Map<String,String> stringProperties;
	private final Map<String,Integer> integerProperties;
	/**
	 * Not final, because setOutputStream swaps it and the next interpret call passes the new
	 * stream to its executor.
	 */
	private OutputStream out;

	public SolnoRiaInterpreterImpl(ISolnoRiaDatabaseEngine engine, OutputStream os)
	{
		this.out = os;	
		this.engine = engine;
		this.stringProperties  = new HashMap<String,String>();
		this.stringProperties.put("$HOME", System.getProperty("user.home"));
		this.stringProperties.put("$CDIR", System.getProperty("user.home"));	
		this.integerProperties = new HashMap<String,Integer>();
		this.integerProperties.put("$#SEARCHES", 0);
	}

	@Override
	public void interpret(String script) throws InvalidSolnoRiaScriptException
	{
		// Clearing first keeps an earlier script's errors out of this script's report.
		this.errors.clear();
		this.integerProperties.put("$?",0);
		ANTLRInputStream input = new ANTLRInputStream (script);
		SolnoRiaScriptLexer lexer = new SolnoRiaScriptLexer(input);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		SolnoRiaScriptParser parser = new SolnoRiaScriptParser(tokens);
		// Collects the message of each syntax error, the lexer's and the parser's, so the exception
		// can report all of them; the other callbacks are ignored.
		ANTLRErrorListener errorListener = new ANTLRErrorListener(){
			@Override
			public void syntaxError(Recognizer<?, ?> recognizer, 
					Object offendingSymbol,
					int line, int charPositionInLine, 
					String msg,
					RecognitionException e) 
			{
				// Only the message is kept; the line and column are dropped.
				SolnoRiaInterpreterImpl.this.errors.add(msg);
			}

			@Override
			public void reportAttemptingFullContext(Parser recognizer, DFA dfa,
					int startIndex,
					int stopIndex, ATNConfigSet configs) {}

			@Override
			public void reportAmbiguity(Parser recognizer, DFA dfa,
					int startIndex,
					int stopIndex, BitSet ambigAlts, ATNConfigSet configs) {}

			@Override
			public void reportContextSensitivity(Parser recognizer, DFA dfa,
					int startIndex,
					int stopIndex, ATNConfigSet configs) {}
		};
		lexer.addErrorListener(errorListener);
		parser.addErrorListener(errorListener);
		ParseTree tree = parser.script();
		// Both checks are needed because lexer errors reach only the listener, while the parser's
		// own count covers parser errors; no command of a script with a syntax error runs.
		if(parser.getNumberOfSyntaxErrors() > 0 || !this.errors.isEmpty())
		{
			throw new InvalidSolnoRiaScriptException(errors);
		}
		ParseTreeWalker walker = new ParseTreeWalker();
		// A new executor is built on each call, so it picks up the current output stream.
		walker.walk(new ScriptExecutor(this.engine, this, out), tree);
	}

	@Override
	public String getStringProperty(String key)
	{
		return this.stringProperties.get(key);
	}
	
	@Override
	public Integer getIntegerProperty(String key)
	{
		return this.integerProperties.get(key);
	}
	
	@Override
	public void incrementSearchCount()
	{
		// The key is set in the constructor and never removed, so get cannot return null here.
		this.integerProperties.put("$#SEARCHES",this.integerProperties.get("$#SEARCHES") + 1);
	}
	
	@Override
	public void setOutputStream(OutputStream os)
	{
		this.out = os;
	}
	
	@Override
	public void changeDirectory(String directory) throws IOException
	{
		// Only the exact string '..' moves up; a path such as 'a/..' is joined as text and, if it
		// exists, stored as written.
		if(directory.equals(".."))
		{
			directoryUp();
			return;
		}
		String dir;
		// An absolute path replaces $CDIR outright; a relative one is appended with exactly one
		// separator, so 'games' under '/home/u' or '/home/u/' gives '/home/u/games'.
		if(Paths.get(directory).isAbsolute())
		{
			dir = directory;	
		}
		else
		{
			String sep = System.getProperty("file.separator");
			String cdir = this.stringProperties.get("$CDIR");
			if(!cdir.endsWith(sep))
			{
				cdir = cdir + sep;
			}
			cdir += directory;
			dir = cdir;
		}
		File f = new File(dir);
		// $CDIR changes only when the resulting path names an existing directory; otherwise $?
		// becomes 4 and the IOException carries the path.
		if(!f.exists() || !f.isDirectory())
		{
			this.integerProperties.put("$?",4);
			throw new IOException("That directory doesn't exist: " + dir);
		}
		this.stringProperties.put("$CDIR", dir);
	}
	
	private void directoryUp() throws IOException
	{
		String cdir = this.stringProperties.get("$CDIR");
		String sep = System.getProperty("file.separator");
		// Cuts at the last separator, so "/home/u/games" becomes "/home/u". A trailing separator
		// is dropped first, so "/home/u/games/" gives "/home/u" too, and "/home" yields the root.
		if(cdir.length() > sep.length() && cdir.endsWith(sep))
		{
			// The length check keeps a root made of the separator alone from being cut down to an
			// empty string.
			cdir = cdir.substring(0, cdir.length() - sep.length());
		}
		int lastSeparator = cdir.lastIndexOf(sep);
		// A path with no separator left, such as 'C:' after stripping 'C:\', has no parent; $?
		// becomes 4.
		if(lastSeparator < 0)
		{
			this.integerProperties.put("$?",4);
			throw new IOException("Can't move up another directory");
		}
		// A separator at index 0 means the parent is the root, so the separator itself is kept
		// instead of an empty string.
		cdir = lastSeparator == 0 ? sep : cdir.substring(0,lastSeparator);
		this.stringProperties.put("$CDIR", cdir);
	}
}
