package net.sourceforge.solnoria.script.interpreter;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link SolnoRiaScriptParser}.
 */
public interface SolnoRiaScriptListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by
	 * {@link SolnoRiaScriptParser#parenthesized_expression}.
	 * @param ctx the parse tree
	 */
	void enterParenthesized_expression(SolnoRiaScriptParser.Parenthesized_expressionContext ctx);
	/**
	 * Exit a parse tree produced by
	 * {@link SolnoRiaScriptParser#parenthesized_expression}.
	 * @param ctx the parse tree
	 */
	void exitParenthesized_expression(SolnoRiaScriptParser.Parenthesized_expressionContext ctx);
	/**
	 * Enter a parse tree produced by
	 * {@link SolnoRiaScriptParser#file_descriptor}.
	 * @param ctx the parse tree
	 */
	void enterFile_descriptor(SolnoRiaScriptParser.File_descriptorContext ctx);
	/**
	 * Exit a parse tree produced by
	 * {@link SolnoRiaScriptParser#file_descriptor}.
	 * @param ctx the parse tree
	 */
	void exitFile_descriptor(SolnoRiaScriptParser.File_descriptorContext ctx);
	/**
	 * Enter a parse tree produced by
	 * {@link SolnoRiaScriptParser#db_descriptor}.
	 * @param ctx the parse tree
	 */
	void enterDb_descriptor(SolnoRiaScriptParser.Db_descriptorContext ctx);
	/**
	 * Exit a parse tree produced by
	 * {@link SolnoRiaScriptParser#db_descriptor}.
	 * @param ctx the parse tree
	 */
	void exitDb_descriptor(SolnoRiaScriptParser.Db_descriptorContext ctx);
	/**
	 * Enter a parse tree produced by
	 * {@link SolnoRiaScriptParser#positional_expression}.
	 * @param ctx the parse tree
	 */
	void enterPositional_expression(SolnoRiaScriptParser.Positional_expressionContext ctx);
	/**
	 * Exit a parse tree produced by
	 * {@link SolnoRiaScriptParser#positional_expression}.
	 * @param ctx the parse tree
	 */
	void exitPositional_expression(SolnoRiaScriptParser.Positional_expressionContext ctx);
	/**
	 * Enter a parse tree produced by
	 * {@link SolnoRiaScriptParser#tag_comparison_operator}.
	 * @param ctx the parse tree
	 */
	void enterTag_comparison_operator(SolnoRiaScriptParser.Tag_comparison_operatorContext ctx);
	/**
	 * Exit a parse tree produced by
	 * {@link SolnoRiaScriptParser#tag_comparison_operator}.
	 * @param ctx the parse tree
	 */
	void exitTag_comparison_operator(SolnoRiaScriptParser.Tag_comparison_operatorContext ctx);
	/**
	 * Enter a parse tree produced by
	 * {@link SolnoRiaScriptParser#tag_evaluation_expression}.
	 * @param ctx the parse tree
	 */
	void enterTag_evaluation_expression(SolnoRiaScriptParser.Tag_evaluation_expressionContext ctx);
	/**
	 * Exit a parse tree produced by
	 * {@link SolnoRiaScriptParser#tag_evaluation_expression}.
	 * @param ctx the parse tree
	 */
	void exitTag_evaluation_expression(SolnoRiaScriptParser.Tag_evaluation_expressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link SolnoRiaScriptParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterExpr(SolnoRiaScriptParser.ExprContext ctx);
	/**
	 * Exit a parse tree produced by {@link SolnoRiaScriptParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitExpr(SolnoRiaScriptParser.ExprContext ctx);
	/**
	 * Enter a parse tree produced by {@link SolnoRiaScriptParser#script}.
	 * @param ctx the parse tree
	 */
	void enterScript(SolnoRiaScriptParser.ScriptContext ctx);
	/**
	 * Exit a parse tree produced by {@link SolnoRiaScriptParser#script}.
	 * @param ctx the parse tree
	 */
	void exitScript(SolnoRiaScriptParser.ScriptContext ctx);
	/**
	 * Enter a parse tree produced by
	 * {@link SolnoRiaScriptParser#binary_logical_operator}.
	 * @param ctx the parse tree
	 */
	void enterBinary_logical_operator(SolnoRiaScriptParser.Binary_logical_operatorContext ctx);
	/**
	 * Exit a parse tree produced by
	 * {@link SolnoRiaScriptParser#binary_logical_operator}.
	 * @param ctx the parse tree
	 */
	void exitBinary_logical_operator(SolnoRiaScriptParser.Binary_logical_operatorContext ctx);
	/**
	 * Enter a parse tree produced by
	 * {@link SolnoRiaScriptParser#open_command}.
	 * @param ctx the parse tree
	 */
	void enterOpen_command(SolnoRiaScriptParser.Open_commandContext ctx);
	/**
	 * Exit a parse tree produced by
	 * {@link SolnoRiaScriptParser#open_command}.
	 * @param ctx the parse tree
	 */
	void exitOpen_command(SolnoRiaScriptParser.Open_commandContext ctx);
	/**
	 * Enter a parse tree produced by
	 * {@link SolnoRiaScriptParser#close_command}.
	 * @param ctx the parse tree
	 */
	void enterClose_command(SolnoRiaScriptParser.Close_commandContext ctx);
	/**
	 * Exit a parse tree produced by
	 * {@link SolnoRiaScriptParser#close_command}.
	 * @param ctx the parse tree
	 */
	void exitClose_command(SolnoRiaScriptParser.Close_commandContext ctx);
	/**
	 * Enter a parse tree produced by
	 * {@link SolnoRiaScriptParser#position_descriptor}.
	 * @param ctx the parse tree
	 */
	void enterPosition_descriptor(SolnoRiaScriptParser.Position_descriptorContext ctx);
	/**
	 * Exit a parse tree produced by
	 * {@link SolnoRiaScriptParser#position_descriptor}.
	 * @param ctx the parse tree
	 */
	void exitPosition_descriptor(SolnoRiaScriptParser.Position_descriptorContext ctx);
	/**
	 * Enter a parse tree produced by
	 * {@link SolnoRiaScriptParser#pwd_command}.
	 * @param ctx the parse tree
	 */
	void enterPwd_command(SolnoRiaScriptParser.Pwd_commandContext ctx);
	/**
	 * Exit a parse tree produced by
	 * {@link SolnoRiaScriptParser#pwd_command}.
	 * @param ctx the parse tree
	 */
	void exitPwd_command(SolnoRiaScriptParser.Pwd_commandContext ctx);
	/**
	 * Enter a parse tree produced by {@link SolnoRiaScriptParser#cd_command}.
	 * @param ctx the parse tree
	 */
	void enterCd_command(SolnoRiaScriptParser.Cd_commandContext ctx);
	/**
	 * Exit a parse tree produced by {@link SolnoRiaScriptParser#cd_command}.
	 * @param ctx the parse tree
	 */
	void exitCd_command(SolnoRiaScriptParser.Cd_commandContext ctx);
	/**
	 * Enter a parse tree produced by {@link SolnoRiaScriptParser#command}.
	 * @param ctx the parse tree
	 */
	void enterCommand(SolnoRiaScriptParser.CommandContext ctx);
	/**
	 * Exit a parse tree produced by {@link SolnoRiaScriptParser#command}.
	 * @param ctx the parse tree
	 */
	void exitCommand(SolnoRiaScriptParser.CommandContext ctx);
	/**
	 * Enter a parse tree produced by
	 * {@link SolnoRiaScriptParser#search_command}.
	 * @param ctx the parse tree
	 */
	void enterSearch_command(SolnoRiaScriptParser.Search_commandContext ctx);
	/**
	 * Exit a parse tree produced by
	 * {@link SolnoRiaScriptParser#search_command}.
	 * @param ctx the parse tree
	 */
	void exitSearch_command(SolnoRiaScriptParser.Search_commandContext ctx);
	/**
	 * Enter a parse tree produced by
	 * {@link SolnoRiaScriptParser#search_expression}.
	 * @param ctx the parse tree
	 */
	void enterSearch_expression(SolnoRiaScriptParser.Search_expressionContext ctx);
	/**
	 * Exit a parse tree produced by
	 * {@link SolnoRiaScriptParser#search_expression}.
	 * @param ctx the parse tree
	 */
	void exitSearch_expression(SolnoRiaScriptParser.Search_expressionContext ctx);
	/**
	 * Enter a parse tree produced by
	 * {@link SolnoRiaScriptParser#db_selector}.
	 * @param ctx the parse tree
	 */
	void enterDb_selector(SolnoRiaScriptParser.Db_selectorContext ctx);
	/**
	 * Exit a parse tree produced by
	 * {@link SolnoRiaScriptParser#db_selector}.
	 * @param ctx the parse tree
	 */
	void exitDb_selector(SolnoRiaScriptParser.Db_selectorContext ctx);
}
