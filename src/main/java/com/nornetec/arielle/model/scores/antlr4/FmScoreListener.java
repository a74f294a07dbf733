package com.nornetec.arielle.model.scores.antlr4;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeListener;

/**
 * This interface defines a complete listener for a parse tree produced by
 * {@link FmScoreParser}.
 */
public interface FmScoreListener extends ParseTreeListener {
	/**
	 * Enter a parse tree of type {@link FmScoreParser.ContextContext}.
	 * @param ctx the parse tree
	 */
	void enterContext(@NotNull FmScoreParser.ContextContext ctx);
	/**
	 * Exit a parse tree of type {@link FmScoreParser.ContextContext}.
	 * @param ctx the parse tree
	 */
	void exitContext(@NotNull FmScoreParser.ContextContext ctx);
	/**
	 * Enter a parse tree of type {@link FmScoreParser.ContextDeclarationContext}.
	 * @param ctx the parse tree
	 */
	void enterContextDeclaration(@NotNull FmScoreParser.ContextDeclarationContext ctx);
	/**
	 * Exit a parse tree of type {@link FmScoreParser.ContextDeclarationContext}.
	 * @param ctx the parse tree
	 */
	void exitContextDeclaration(@NotNull FmScoreParser.ContextDeclarationContext ctx);
	/**
	 * Enter a parse tree of type {@link FmScoreParser.ExponentContext}.
	 * @param ctx the parse tree
	 */
	void enterExponent(@NotNull FmScoreParser.ExponentContext ctx);
	/**
	 * Exit a parse tree of type {@link FmScoreParser.ExponentContext}.
	 * @param ctx the parse tree
	 */
	void exitExponent(@NotNull FmScoreParser.ExponentContext ctx);
	/**
	 * Enter a parse tree of type {@link FmScoreParser.FunctionCallContext}.
	 * @param ctx the parse tree
	 */
	void enterFunctionCall(@NotNull FmScoreParser.FunctionCallContext ctx);
	/**
	 * Exit a parse tree of type {@link FmScoreParser.FunctionCallContext}.
	 * @param ctx the parse tree
	 */
	void exitFunctionCall(@NotNull FmScoreParser.FunctionCallContext ctx);
	/**
	 * Enter a parse tree of type {@link FmScoreParser.Import_declarationContext}.
	 * @param ctx the parse tree
	 */
	void enterImport_declaration(@NotNull FmScoreParser.Import_declarationContext ctx);
	/**
	 * Exit a parse tree of type {@link FmScoreParser.Import_declarationContext}.
	 * @param ctx the parse tree
	 */
	void exitImport_declaration(@NotNull FmScoreParser.Import_declarationContext ctx);
	/**
	 * Enter a parse tree of type {@link FmScoreParser.Import_declarationsContext}.
	 * @param ctx the parse tree
	 */
	void enterImport_declarations(@NotNull FmScoreParser.Import_declarationsContext ctx);
	/**
	 * Exit a parse tree of type {@link FmScoreParser.Import_declarationsContext}.
	 * @param ctx the parse tree
	 */
	void exitImport_declarations(@NotNull FmScoreParser.Import_declarationsContext ctx);
	/**
	 * Enter a parse tree of type {@link FmScoreParser.IndirectContext}.
	 * @param ctx the parse tree
	 */
	void enterIndirect(@NotNull FmScoreParser.IndirectContext ctx);
	/**
	 * Exit a parse tree of type {@link FmScoreParser.IndirectContext}.
	 * @param ctx the parse tree
	 */
	void exitIndirect(@NotNull FmScoreParser.IndirectContext ctx);
	/**
	 * Enter a parse tree of type {@link FmScoreParser.IntegerContext}.
	 * @param ctx the parse tree
	 */
	void enterInteger(@NotNull FmScoreParser.IntegerContext ctx);
	/**
	 * Exit a parse tree of type {@link FmScoreParser.IntegerContext}.
	 * @param ctx the parse tree
	 */
	void exitInteger(@NotNull FmScoreParser.IntegerContext ctx);
	/**
	 * Enter a parse tree of type {@link FmScoreParser.MulDivContext}.
	 * @param ctx the parse tree
	 */
	void enterMulDiv(@NotNull FmScoreParser.MulDivContext ctx);
	/**
	 * Exit a parse tree of type {@link FmScoreParser.MulDivContext}.
	 * @param ctx the parse tree
	 */
	void exitMulDiv(@NotNull FmScoreParser.MulDivContext ctx);
	/**
	 * Enter a parse tree of type {@link FmScoreParser.ParameterDeclarationsContext}.
	 * @param ctx the parse tree
	 */
	void enterParameterDeclarations(@NotNull FmScoreParser.ParameterDeclarationsContext ctx);
	/**
	 * Exit a parse tree of type {@link FmScoreParser.ParameterDeclarationsContext}.
	 * @param ctx the parse tree
	 */
	void exitParameterDeclarations(@NotNull FmScoreParser.ParameterDeclarationsContext ctx);
	/**
	 * Enter a parse tree of type {@link FmScoreParser.ParensContext}.
	 * @param ctx the parse tree
	 */
	void enterParens(@NotNull FmScoreParser.ParensContext ctx);
	/**
	 * Exit a parse tree of type {@link FmScoreParser.ParensContext}.
	 * @param ctx the parse tree
	 */
	void exitParens(@NotNull FmScoreParser.ParensContext ctx);
	/**
	 * Enter a parse tree of type {@link FmScoreParser.PlusMinusContext}.
	 * @param ctx the parse tree
	 */
	void enterPlusMinus(@NotNull FmScoreParser.PlusMinusContext ctx);
	/**
	 * Exit a parse tree of type {@link FmScoreParser.PlusMinusContext}.
	 * @param ctx the parse tree
	 */
	void exitPlusMinus(@NotNull FmScoreParser.PlusMinusContext ctx);
	/**
	 * Enter a parse tree of type {@link FmScoreParser.ProgramContext}.
	 * @param ctx the parse tree
	 */
	void enterProgram(@NotNull FmScoreParser.ProgramContext ctx);
	/**
	 * Exit a parse tree of type {@link FmScoreParser.ProgramContext}.
	 * @param ctx the parse tree
	 */
	void exitProgram(@NotNull FmScoreParser.ProgramContext ctx);
	/**
	 * Enter a parse tree of type {@link FmScoreParser.RealContext}.
	 * @param ctx the parse tree
	 */
	void enterReal(@NotNull FmScoreParser.RealContext ctx);
	/**
	 * Exit a parse tree of type {@link FmScoreParser.RealContext}.
	 * @param ctx the parse tree
	 */
	void exitReal(@NotNull FmScoreParser.RealContext ctx);
	/**
	 * Enter a parse tree of type {@link FmScoreParser.StatementContext}.
	 * @param ctx the parse tree
	 */
	void enterStatement(@NotNull FmScoreParser.StatementContext ctx);
	/**
	 * Exit a parse tree of type {@link FmScoreParser.StatementContext}.
	 * @param ctx the parse tree
	 */
	void exitStatement(@NotNull FmScoreParser.StatementContext ctx);
	/**
	 * Enter a parse tree of type {@link FmScoreParser.StatementsContext}.
	 * @param ctx the parse tree
	 */
	void enterStatements(@NotNull FmScoreParser.StatementsContext ctx);
	/**
	 * Exit a parse tree of type {@link FmScoreParser.StatementsContext}.
	 * @param ctx the parse tree
	 */
	void exitStatements(@NotNull FmScoreParser.StatementsContext ctx);
	/**
	 * Enter a parse tree of type {@link FmScoreParser.VariableContext}.
	 * @param ctx the parse tree
	 */
	void enterVariable(@NotNull FmScoreParser.VariableContext ctx);
	/**
	 * Exit a parse tree of type {@link FmScoreParser.VariableContext}.
	 * @param ctx the parse tree
	 */
	void exitVariable(@NotNull FmScoreParser.VariableContext ctx);
}
