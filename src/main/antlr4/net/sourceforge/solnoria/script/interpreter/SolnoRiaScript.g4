/*
 * SolnoRia shell script: a sequence of commands, for example
 *   pwd
 *   cd "/home/me/chess"
 *   cd ".."
 *   open "games.pgn" as games
 *   close #1
 *   search White = "Kasparov" AND Result = "1-0"
 * Each command may end with ';'. Keywords of the commands are lower case; those of the search
 * expression (imported from SearchExpression.g4) are case-insensitive.
 *
 * The rule names are fixed by the checked-in SolnoRiaScriptListener: do not rename rules and do
 * not add rules or #labels (each would add listener methods).
 */
grammar SolnoRiaScript;

import SearchExpression;

script
    : command* EOF
    ;

command
    : ( cd_command | pwd_command | open_command | close_command | search_command ) ';'?
    ;

cd_command
    : 'cd' file_descriptor?
    ;

pwd_command
    : 'pwd'
    ;

open_command
    : 'open' file_descriptor ( 'as' db_descriptor )?
    ;

close_command
    : 'close' db_selector?
    ;

search_command
    : 'search' search_expression
    ;

// Overrides the imported rule: inside a script the expression is not followed by EOF.
search_expression
    : expr
    ;

// '#' and a 1-based database number, or an alias given by 'open ... as'.
db_selector
    : '#' INT
    | db_descriptor
    ;

db_descriptor
    : ID
    ;

// A quoted file or directory name; ScriptExecutor strips its first and last character.
file_descriptor
    : STRING
    ;

INT : [0-9]+ ;
