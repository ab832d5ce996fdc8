/*
 * Search expressions, as printed by the toSearchExpression() methods of the Condition classes
 * (TagEvaluator, TitleEvaluator, UpdateTimeCondition, ...), for example
 *   White = "Kasparov"
 *   White CONTAINS "kasp" AND Result = "1-0"
 *   WhiteElo >= "2500"
 *   ( WhiteTitle in ('GM','IM') AND ( BlackTitle in ('GM') ) )
 *    updateTime > "1356998400000"
 *   position = "rnbqkbnr/pppppppp/8/8/4P3/8/PPPP1PPP/RNBQKBNR b KQkq e3 0 1"
 *
 * The rule names are fixed by the checked-in SearchExpressionListener / SolnoRiaScriptListener:
 * do not rename rules and do not add rules or #labels (each would add listener methods).
 * SolnoRiaScript.g4 imports this grammar and overrides search_expression (without EOF).
 *
 * Operands of one expr are kept flat ("a AND b OR c" is one expr with three operands); whoever
 * builds a Condition from the tree applies the precedence (AND before OR). Parentheses nest.
 * Keywords (AND, OR, IN, CONTAINS, POSITION) are case-insensitive. Strings are enclosed in double
 * or single quotes, have no escapes and do not span lines.
 */
grammar SearchExpression;

search_expression
    : expr EOF
    ;

expr
    : ( parenthesized_expression | tag_evaluation_expression | positional_expression )
      ( binary_logical_operator
        ( parenthesized_expression | tag_evaluation_expression | positional_expression ) )*
    ;

parenthesized_expression
    : '(' expr ')'
    ;

binary_logical_operator
    : AND
    | OR
    ;

// Tag name, then either an operator and one value, or IN and a list of values.
tag_evaluation_expression
    : ID tag_comparison_operator STRING
    | ID IN '(' STRING ( ',' STRING )* ')'
    ;

// TagEvaluator.Operator prints "=", "<", ">", ">=", "<=" and "CONTAINS".
tag_comparison_operator
    : '='
    | '<'
    | '>'
    | '<='
    | '>='
    | CONTAINS
    ;

positional_expression
    : POSITION '=' position_descriptor
    ;

// A quoted 6-field FEN.
position_descriptor
    : STRING
    ;

AND      : [aA] [nN] [dD] ;
OR       : [oO] [rR] ;
IN       : [iI] [nN] ;
CONTAINS : [cC] [oO] [nN] [tT] [aA] [iI] [nN] [sS] ;
POSITION : [pP] [oO] [sS] [iI] [tT] [iI] [oO] [nN] ;

STRING
    : '"' ~["\r\n]* '"'
    | '\'' ~['\r\n]* '\''
    ;

ID : [a-zA-Z_] [a-zA-Z0-9_]* ;

WS : [ \t\r\n]+ -> skip ;

// Must stay the last lexer rule, and must stay in this (imported) grammar: any character that no
// other rule matches becomes a token the parser rejects, so it counts in getNumberOfSyntaxErrors().
// (Imported lexer rules come after the importing grammar's, so here it is last in both grammars.)
ERROR_CHAR : . ;
