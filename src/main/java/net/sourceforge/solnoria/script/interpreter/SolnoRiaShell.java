package net.sourceforge.solnoria.script.interpreter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.sourceforge.solnoria.api.DatabaseFactory;
import net.sourceforge.solnoria.api.ISolnoRiaDatabaseEngine;
import net.sourceforge.solnoria.common.DatabaseException;

/**
 * The command shell: interprets each line of standard input as a script and writes the output to
 * standard output. At the end of the input it closes the open databases.
 */
public final class SolnoRiaShell
{
	private SolnoRiaShell()
	{
	}

	public static void main(String[] args) throws IOException, DatabaseException
	{
		final ISolnoRiaDatabaseEngine engine = DatabaseFactory.getTheFactory().newDatabaseEngine();
		final SolnoRiaInterpreter interpreter = new SolnoRiaInterpreterImpl(engine, System.out);
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null)
		{
			try
			{
				interpreter.interpret(line);
			}
			catch (InvalidSolnoRiaScriptException e)
			{
				// A script error ends only that line: its message is printed and the shell goes on
				// reading.
				System.out.print(e.getMessage());
			}
			// Flushing after every line shows the output before the next input line is read.
			System.out.flush();
		}
		// Reached only at the end of standard input.
		engine.close();
	}
}
