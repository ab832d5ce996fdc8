/*
 * Reports a rejected script by holding its error messages and building the exception text from
 * them: getMessage, getLocalizedMessage and toString all return the messages in list order, each
 * followed by a newline.
 */
package net.sourceforge.solnoria.script.interpreter;

import java.util.List;

public class InvalidSolnoRiaScriptException extends Exception
{
	private final List<String> errorList;
	private static final long serialVersionUID = 1L;
	
	public InvalidSolnoRiaScriptException(List<String> errorList)
	{
		this.errorList = errorList;	
	}

	@Override
	public String getLocalizedMessage() {
		return this.getMessage();
	}

	@Override
	public String getMessage() {
		return formatErrors();
	}

	private String formatErrors()
	{
		// A null list yields an empty message instead of failing.
		if(this.errorList == null)
		{
			return "";
		}
		StringBuilder stb = new StringBuilder();
		for(String s : this.errorList)
		{
			stb.append(s).append("\n");
		}
		return stb.toString();
	}

	@Override
	public String toString() {
		return getMessage();
	}
}
