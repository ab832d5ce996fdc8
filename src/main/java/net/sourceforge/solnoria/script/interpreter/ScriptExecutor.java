package net.sourceforge.solnoria.script.interpreter;

import java.io.IOException;
import java.io.OutputStream;

import net.sourceforge.solnoria.api.ISolnoRiaDatabaseEngine;
import net.sourceforge.solnoria.api.IDatabase;
import net.sourceforge.solnoria.api.IDatabaseCollection;
import net.sourceforge.solnoria.api.InvalidSearchExpressionException;

/**
 * Runs commands as the parse tree is walked; each command is acted on when its rule is exited,
 * after its children are complete.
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
		IDatabaseCollection<IDatabase> dbc = engine.getDatabases();
		// With no open databases the search is reported and skipped, and the search count is not
		// incremented.
		if(dbc.getCount() == 0)
		{
			writeOutMessage("Search cannot be executed, because there were no open databases: " + ctx.getText());
			return;
		}
		try
		{
			dbc.getCurrent().executeSearch(ctx.getText());
			// Counted only after executeSearch returns without throwing.
			this.interpreter.incrementSearchCount();
			writeOutMessage("Search was executed " );
		}
		catch (InvalidSearchExpressionException e)
		{
			writeOutMessage("Invalid search expression, " + ctx.getText());
		}
	}

	@Override
	public void exitCd_command(SolnoRiaScriptParser.Cd_commandContext ctx)
	{
		// A cd with no file descriptor does nothing.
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
				writeOutMessage(e.getMessage());
			}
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
			// Uses the platform default charset and adds no line separator.
			this.out.write(msg.getBytes());
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
			// A write failure stops the walk entirely instead of being reported to the script.
			throw new Error();
		}
	}
}
