package com.nornetec.arielle.model.scores.antlr4;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link FmScoreParser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface FmScoreVisitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree of type {@link FmScoreParser.ContextContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitContext(@NotNull FmScoreParser.ContextContext ctx);
	/**
	 * Visit a parse tree of type {@link FmScoreParser.ContextDeclarationContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitContextDeclaration(@NotNull FmScoreParser.ContextDeclarationContext ctx);
	/**
	 * Visit a parse tree of type {@link FmScoreParser.ExponentContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExponent(@NotNull FmScoreParser.ExponentContext ctx);
	/**
	 * Visit a parse tree of type {@link FmScoreParser.FunctionCallContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitFunctionCall(@NotNull FmScoreParser.FunctionCallContext ctx);
	/**
	 * Visit a parse tree of type {@link FmScoreParser.Import_declarationContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitImport_declaration(@NotNull FmScoreParser.Import_declarationContext ctx);
	/**
	 * Visit a parse tree of type {@link FmScoreParser.Import_declarationsContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitImport_declarations(@NotNull FmScoreParser.Import_declarationsContext ctx);
	/**
	 * Visit a parse tree of type {@link FmScoreParser.IndirectContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitIndirect(@NotNull FmScoreParser.IndirectContext ctx);
	/**
	 * Visit a parse tree of type {@link FmScoreParser.IntegerContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitInteger(@NotNull FmScoreParser.IntegerContext ctx);
	/**
	 * Visit a parse tree of type {@link FmScoreParser.MulDivContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitMulDiv(@NotNull FmScoreParser.MulDivContext ctx);
	/**
	 * Visit a parse tree of type {@link FmScoreParser.ParameterDeclarationsContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitParameterDeclarations(@NotNull FmScoreParser.ParameterDeclarationsContext ctx);
	/**
	 * Visit a parse tree of type {@link FmScoreParser.ParensContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitParens(@NotNull FmScoreParser.ParensContext ctx);
	/**
	 * Visit a parse tree of type {@link FmScoreParser.PlusMinusContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitPlusMinus(@NotNull FmScoreParser.PlusMinusContext ctx);
	/**
	 * Visit a parse tree of type {@link FmScoreParser.ProgramContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitProgram(@NotNull FmScoreParser.ProgramContext ctx);
	/**
	 * Visit a parse tree of type {@link FmScoreParser.RealContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitReal(@NotNull FmScoreParser.RealContext ctx);
	/**
	 * Visit a parse tree of type {@link FmScoreParser.StatementContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitStatement(@NotNull FmScoreParser.StatementContext ctx);
	/**
	 * Visit a parse tree of type {@link FmScoreParser.StatementsContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitStatements(@NotNull FmScoreParser.StatementsContext ctx);
	/**
	 * Visit a parse tree of type {@link FmScoreParser.VariableContext}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitVariable(@NotNull FmScoreParser.VariableContext ctx);
}
