package net.sourceforge.solnoria.api.searchexpression;

import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link SearchExpressionParser}.
 */
public interface SearchExpressionListener extends ParseTreeListener {
	/**
	 * Enter a parse tree produced by {@link SearchExpressionParser#parenthesized_expression}.
	 * @param ctx the parse tree
	 */
	void enterParenthesized_expression(SearchExpressionParser.Parenthesized_expressionContext ctx);
	/**
	 * Exit a parse tree produced by {@link SearchExpressionParser#parenthesized_expression}.
	 * @param ctx the parse tree
	 */
	void exitParenthesized_expression(SearchExpressionParser.Parenthesized_expressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link SearchExpressionParser#position_descriptor}.
	 * @param ctx the parse tree
	 */
	void enterPosition_descriptor(SearchExpressionParser.Position_descriptorContext ctx);
	/**
	 * Exit a parse tree produced by {@link SearchExpressionParser#position_descriptor}.
	 * @param ctx the parse tree
	 */
	void exitPosition_descriptor(SearchExpressionParser.Position_descriptorContext ctx);
	/**
	 * Enter a parse tree produced by {@link SearchExpressionParser#positional_expression}.
	 * @param ctx the parse tree
	 */
	void enterPositional_expression(SearchExpressionParser.Positional_expressionContext ctx);
	/**
	 * Exit a parse tree produced by {@link SearchExpressionParser#positional_expression}.
	 * @param ctx the parse tree
	 */
	void exitPositional_expression(SearchExpressionParser.Positional_expressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link SearchExpressionParser#tag_comparison_operator}.
	 * @param ctx the parse tree
	 */
	void enterTag_comparison_operator(SearchExpressionParser.Tag_comparison_operatorContext ctx);
	/**
	 * Exit a parse tree produced by {@link SearchExpressionParser#tag_comparison_operator}.
	 * @param ctx the parse tree
	 */
	void exitTag_comparison_operator(SearchExpressionParser.Tag_comparison_operatorContext ctx);
	/**
	 * Enter a parse tree produced by {@link SearchExpressionParser#tag_evaluation_expression}.
	 * @param ctx the parse tree
	 */
	void enterTag_evaluation_expression(SearchExpressionParser.Tag_evaluation_expressionContext ctx);
	/**
	 * Exit a parse tree produced by {@link SearchExpressionParser#tag_evaluation_expression}.
	 * @param ctx the parse tree
	 */
	void exitTag_evaluation_expression(SearchExpressionParser.Tag_evaluation_expressionContext ctx);
	/**
	 * Enter a parse tree produced by {@link SearchExpressionParser#expr}.
	 * @param ctx the parse tree
	 */
	void enterExpr(SearchExpressionParser.ExprContext ctx);
	/**
	 * Exit a parse tree produced by {@link SearchExpressionParser#expr}.
	 * @param ctx the parse tree
	 */
	void exitExpr(SearchExpressionParser.ExprContext ctx);
	/**
	 * Enter a parse tree produced by {@link SearchExpressionParser#binary_logical_operator}.
	 * @param ctx the parse tree
	 */
	void enterBinary_logical_operator(SearchExpressionParser.Binary_logical_operatorContext ctx);
	/**
	 * Exit a parse tree produced by {@link SearchExpressionParser#binary_logical_operator}.
	 * @param ctx the parse tree
	 */
	void exitBinary_logical_operator(SearchExpressionParser.Binary_logical_operatorContext ctx);
	/**
	 * Enter a parse tree produced by {@link SearchExpressionParser#search_expression}.
	 * @param ctx the parse tree
	 */
	void enterSearch_expression(SearchExpressionParser.Search_expressionContext ctx);
	/**
	 * Exit a parse tree produced by {@link SearchExpressionParser#search_expression}.
	 * @param ctx the parse tree
	 */
	void exitSearch_expression(SearchExpressionParser.Search_expressionContext ctx);
}
