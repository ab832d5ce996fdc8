/*
 * Carries out a parsed script's commands as the parse tree walker leaves each node. A search
 * expression runs against the engine's current database, open and close act on the engine's
 * databases, and cd and pwd go through the interpreter's $CDIR property. Each outcome, success or
 * failure, is written as a line of text on the output stream. The engine's checked exceptions are
 * caught and reported there instead of being passed on, and a successful search raises the
 * interpreter's search count.
 */
package net.sourceforge.solnoria.script.interpreter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import net.sourceforge.solnoria.api.ISolnoRiaDatabaseEngine;
import net.sourceforge.solnoria.api.IDatabase;
import net.sourceforge.solnoria.api.IDatabaseCollection;
import net.sourceforge.solnoria.api.InvalidSearchExpressionException;
import net.sourceforge.solnoria.common.DatabaseException;
import net.sourceforge.solnoria.common.DatabaseFormatException;

import org.antlr.v4.runtime.misc.Interval;

/**
 * Builds on the empty base listener, so only the exit callbacks overridden here act and every
 * other node passes through with no effect.
 */
public class ScriptExecutor extends SolnoRiaScriptBaseListener
{
	private final ISolnoRiaDatabaseEngine engine;
	private final SolnoRiaInterpreter interpreter;
	private final OutputStream out;
	
	public ScriptExecutor(ISolnoRiaDatabaseEngine engine, 
			SolnoRiaInterpreter interpreter, OutputStream out)
	{
		this.out = out;
		this.engine = engine;
		this.interpreter = interpreter;
	}

	@Override
	public void exitSearch_expression(SolnoRiaScriptParser.Search_expressionContext ctx)
	{
		super.exitSearch_expression(ctx);
		// The expression's source text, with the spaces between its tokens
		String expression = ctx.start.getInputStream().getText(Interval.of(ctx.start.getStartIndex(), ctx.stop.getStopIndex()));
		IDatabaseCollection<IDatabase> dbc = engine.getDatabases();
		// With no open database the search is reported and skipped, and the search count stays
		// unchanged.
		if(dbc.getCount() == 0)
		{
			writeOutMessage("Search cannot be executed, because there were no open databases: " + expression);
			return;
		}
		try
		{
			dbc.getCurrent().executeSearch(expression);
			// The count rises only after executeSearch returns without throwing.
			this.interpreter.incrementSearchCount();
			writeOutMessage("Search was executed " );
		}
		catch (InvalidSearchExpressionException e)
		{
			writeOutMessage("Invalid search expression, " + expression);
		}
		catch (UnsupportedOperationException e)
		{
			writeOutMessage("This database cannot be searched: " + expression);
		}
	}

	@Override
	public void exitCd_command(SolnoRiaScriptParser.Cd_commandContext ctx)
	{
		// A cd without a file descriptor does nothing.
		if(ctx.file_descriptor() != null)
		{
			String s = ctx.file_descriptor().getText();
			
			try
			{
				// strip the enclosing delimiters of the file descriptor
				this.interpreter.changeDirectory(s.substring(1,s.length() - 1));
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// The shown text comes from changeDirectory's IOException, and by then the
				// interpreter has already set $? to 4.
				writeOutMessage(e.getMessage());
			}
		}
	}

	@Override
	public void exitOpen_command(SolnoRiaScriptParser.Open_commandContext ctx)
	{
		String s = ctx.file_descriptor().getText();
		File f = new File(s.substring(1, s.length() - 1));
		// A relative file name is taken from the current directory
		if(!f.isAbsolute())
		{
			f = new File(this.interpreter.getStringProperty("$CDIR"), f.getPath());
		}
		try
		{
			// The db descriptor is optional; null is passed when the command omits it.
			this.engine.openDatabase(f.getPath(), ctx.db_descriptor() == null ? null : ctx.db_descriptor().getText());
			writeOutMessage("Database opened: " + f.getPath());
		}
		catch (IOException | DatabaseException | DatabaseFormatException e)
		{
			writeOutMessage("Database could not be opened: " + f.getPath() + ", " + e.getMessage());
		}
	}

	@Override
	public void exitClose_command(SolnoRiaScriptParser.Close_commandContext ctx)
	{
		IDatabaseCollection<IDatabase> dbc = engine.getDatabases();
		IDatabase db;
		// Without a selector the current database is closed; '#n' counts from 1.
		if(ctx.db_selector() == null)
		{
			db = dbc.getCurrent();
		}
		else if(ctx.db_selector().INT() != null)
		{
			// The selector's integer text becomes a zero-based index, so 2 fetches the entry at
			// index 1.
			db = dbc.get(Integer.parseInt(ctx.db_selector().INT().getText()) - 1);
		}
		else
		{
			db = dbc.get(ctx.db_selector().db_descriptor().getText());
		}
		if(db == null)
		{
			writeOutMessage("There is no such open database");
			return;
		}
		// The name is read before closing, so the message can still show it afterwards.
		String name = db.getFileName();
		try
		{
			this.engine.closeDatabase(db);
			writeOutMessage("Database closed: " + name);
		}
		catch (DatabaseException e)
		{
			writeOutMessage("Database could not be closed: " + e.getMessage());
		}
	}

	@Override
	public void exitPwd_command(SolnoRiaScriptParser.Pwd_commandContext ctx)
	{
		writeOutMessage(this.interpreter.getStringProperty("$CDIR"));
	}

	private void writeOutMessage(String msg)
	{
		try
		{
			// Uses the platform default charset; each message stands on its own line.
			this.out.write((msg + System.lineSeparator()).getBytes());
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			// A failed write is printed and then raised as an unchecked Error, which ends the
			// walk.
			throw new Error();
		}
	}
}
