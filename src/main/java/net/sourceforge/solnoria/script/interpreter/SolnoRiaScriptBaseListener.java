/*
 * Gives every callback of SolnoRiaScriptListener an empty body, so a subclass such as
 * ScriptExecutor overrides only what it needs and the walker calls the rest with no effect. For
 * each rule node the walker calls enter before visiting the node's children and exit after them,
 * so an exit method sees a subtree that has already been fully walked. enterEveryRule runs just
 * before each rule-specific enter method, and exitEveryRule just after each rule-specific exit
 * method.
 */
package net.sourceforge.solnoria.script.interpreter;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ErrorNode;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Holds no state, so one instance can serve any number of walks.
 */
public class SolnoRiaScriptBaseListener implements SolnoRiaScriptListener {
	@Override
	public void enterParenthesized_expression(SolnoRiaScriptParser.Parenthesized_expressionContext ctx) { }

	@Override
	public void exitParenthesized_expression(SolnoRiaScriptParser.Parenthesized_expressionContext ctx) { }

	@Override
	public void enterFile_descriptor(SolnoRiaScriptParser.File_descriptorContext ctx) { }

	@Override
	public void exitFile_descriptor(SolnoRiaScriptParser.File_descriptorContext ctx) { }

	@Override
	public void enterDb_descriptor(SolnoRiaScriptParser.Db_descriptorContext ctx) { }

	@Override
	public void exitDb_descriptor(SolnoRiaScriptParser.Db_descriptorContext ctx) { }

	@Override
	public void enterPositional_expression(SolnoRiaScriptParser.Positional_expressionContext ctx) { }

	@Override
	public void exitPositional_expression(SolnoRiaScriptParser.Positional_expressionContext ctx) { }

	@Override
	public void enterTag_comparison_operator(SolnoRiaScriptParser.Tag_comparison_operatorContext ctx) { }

	@Override
	public void exitTag_comparison_operator(SolnoRiaScriptParser.Tag_comparison_operatorContext ctx) { }

	@Override
	public void enterTag_evaluation_expression(SolnoRiaScriptParser.Tag_evaluation_expressionContext ctx) { }

	@Override
	public void exitTag_evaluation_expression(SolnoRiaScriptParser.Tag_evaluation_expressionContext ctx) { }

	@Override
	public void enterExpr(SolnoRiaScriptParser.ExprContext ctx) { }

	@Override
	public void exitExpr(SolnoRiaScriptParser.ExprContext ctx) { }

	/**
	 * The script rule is the root that interpret parses, so these run before the first command and
	 * after the last one.
	 */
	@Override
	public void enterScript(SolnoRiaScriptParser.ScriptContext ctx) { }

	@Override
	public void exitScript(SolnoRiaScriptParser.ScriptContext ctx) { }

	@Override
	public void enterBinary_logical_operator(SolnoRiaScriptParser.Binary_logical_operatorContext ctx) { }

	@Override
	public void exitBinary_logical_operator(SolnoRiaScriptParser.Binary_logical_operatorContext ctx) { }

	@Override
	public void enterOpen_command(SolnoRiaScriptParser.Open_commandContext ctx) { }

	/**
	 * ScriptExecutor acts on the exit side of the open, close, cd and pwd rules; their enter sides
	 * stay empty there as well.
	 */
	@Override
	public void exitOpen_command(SolnoRiaScriptParser.Open_commandContext ctx) { }

	@Override
	public void enterClose_command(SolnoRiaScriptParser.Close_commandContext ctx) { }

	@Override
	public void exitClose_command(SolnoRiaScriptParser.Close_commandContext ctx) { }

	@Override
	public void enterPosition_descriptor(SolnoRiaScriptParser.Position_descriptorContext ctx) { }

	@Override
	public void exitPosition_descriptor(SolnoRiaScriptParser.Position_descriptorContext ctx) { }

	@Override
	public void enterPwd_command(SolnoRiaScriptParser.Pwd_commandContext ctx) { }

	@Override
	public void exitPwd_command(SolnoRiaScriptParser.Pwd_commandContext ctx) { }

	@Override
	public void enterCd_command(SolnoRiaScriptParser.Cd_commandContext ctx) { }

	@Override
	public void exitCd_command(SolnoRiaScriptParser.Cd_commandContext ctx) { }

	@Override
	public void enterCommand(SolnoRiaScriptParser.CommandContext ctx) { }

	@Override
	public void exitCommand(SolnoRiaScriptParser.CommandContext ctx) { }
	
	@Override
	public void enterSearch_command(SolnoRiaScriptParser.Search_commandContext ctx) { }

	@Override
	public void exitSearch_command(SolnoRiaScriptParser.Search_commandContext ctx) { }
	
	@Override
	public void enterSearch_expression(SolnoRiaScriptParser.Search_expressionContext ctx) { }

	/**
	 * ScriptExecutor overrides this method to run the search and calls this empty body first
	 * through super.
	 */
	@Override
	public void exitSearch_expression(SolnoRiaScriptParser.Search_expressionContext ctx) { }
	
	@Override
	public void enterDb_selector(SolnoRiaScriptParser.Db_selectorContext ctx) { }

	@Override
	public void exitDb_selector(SolnoRiaScriptParser.Db_selectorContext ctx) { }

	/**
	 * Runs for every rule node, whatever its type, before its rule-specific enter method.
	 */
	@Override
	public void enterEveryRule(ParserRuleContext ctx) { }

	/**
	 * Runs for every rule node after its rule-specific exit method.
	 */
	@Override
	public void exitEveryRule(ParserRuleContext ctx) { }

	/**
	 * Called for tokens that the parser inserted or skipped while recovering from an error;
	 * interpret walks a tree only when no syntax error was reported.
	 */
	@Override
	public void visitErrorNode(ErrorNode node) { }

	/**
	 * Called for each token leaf, such as an INT, in input order.
	 */
	@Override
	public void visitTerminal(TerminalNode node) { }
}
