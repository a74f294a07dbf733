/*
 * Score formula language (*.fmscore), see ScoreEvaluator / ScoreVisitor.
 *
 * Generate with the ANTLR 4.5.3 tool, e.g.
 *   java -jar antlr4-4.5.3.jar -visitor -listener \
 *        -package com.nornetec.arielle.model.scores.antlr4 FmScore.g4
 * (the antlr4-maven-plugin 4.5.3 derives the package from this directory,
 * so there is deliberately no @header package here).
 *
 * Constraints relied on by ScoreVisitor:
 *  - implicit literal token types are numbered by first appearance, so the
 *    order of rules below matters: '='=1 '^'=2 '*'=3 '/'=4 '+'=5 '-'=6;
 *  - every expression alternative is labelled, and parameter_declarations has
 *    a single alternative labelled ParameterDeclarations; no other rules or
 *    labels, so the listener/visitor have exactly the 17 checked-in methods.
 */
grammar FmScore;

// ---------------------------------------------------------------- parser

program
    : import_declarations? ( statements | context )* EOF
    ;

statements
    : statement+
    ;

statement
    : IDENTIFIER '=' expression
    ;

expression
    : <assoc=right> left=expression op='^' right=expression   # Exponent
    | left=expression op=( '*' | '/' ) right=expression        # MulDiv
    | left=expression op=( '+' | '-' ) right=expression        # PlusMinus
    | IDENTIFIER '(' parameter_declarations ')'                # FunctionCall
    | '(' expression ')'                                       # Parens
    | '@' IDENTIFIER                                           # Indirect
    | IDENTIFIER                                               # Variable
    | FLOAT                                                    # Real
    | INT                                                      # Integer
    ;

parameter_declarations
    : expression ( ',' expression )*                           # ParameterDeclarations
    ;

import_declarations
    : import_declaration+
    ;

import_declaration
    : 'import' PATH
    ;

context
    : 'context' contextDeclaration '{' statements? '}'
    ;

contextDeclaration
    : IDENTIFIER ( '.' IDENTIFIER )*
    ;

// ---------------------------------------------------------------- lexer

// Double-quoted path; the token text is the content without the quotes.
PATH
    : '"' ~["\r\n]* '"'
      { setText(getText().substring(1, getText().length() - 1)); }
    ;

IDENTIFIER
    : [a-zA-Z_] [a-zA-Z_0-9]*
    ;

FLOAT
    : DIGIT+ '.' DIGIT* EXPONENT?
    | '.' DIGIT+ EXPONENT?
    | DIGIT+ EXPONENT
    ;

INT
    : DIGIT+
    ;

LINE_COMMENT
    : ( '//' | '#' ) ~[\r\n]* -> skip
    ;

BLOCK_COMMENT
    : '/*' .*? '*/' -> skip
    ;

WS
    : [ \t\r\n]+ -> skip
    ;

fragment DIGIT
    : [0-9]
    ;

fragment EXPONENT
    : [eE] [+-]? DIGIT+
    ;
