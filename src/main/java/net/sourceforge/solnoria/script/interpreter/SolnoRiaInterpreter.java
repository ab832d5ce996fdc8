package net.sourceforge.solnoria.script.interpreter;

import java.io.IOException;
import java.io.OutputStream;

/**
<p>
This interface details the functionality to run a chess shell script.  In fact,
it is basically an interface to a script interpreter.  Output is sent to the
specified <code>OutputStream</code>.
</p>
 */
public interface SolnoRiaInterpreter
{
	/**
	 * Throws when the script has syntax errors; nothing is executed in that case.
	 */
	void 		interpret			(String script) throws InvalidSolnoRiaScriptException;
	String 		getStringProperty	(String property);
	Integer		getIntegerProperty	(String propertySpec);
	void		incrementSearchCount();
	void 		setOutputStream		(OutputStream os);
	
	/**
	 * Accepts "..", an absolute path or a path relative to the current directory.
	 */
	void 		changeDirectory	(String directory) throws IOException;
}
