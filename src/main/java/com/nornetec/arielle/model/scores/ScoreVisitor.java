/*
 * Evaluates a parsed score script by walking its ANTLR tree. Each visit returns an FmVariable
 * holding one number or an array of numbers, or returns null, and arithmetic nodes combine the
 * results of their children. Assignments store into the shared VirtualMachineState, as globals
 * when the name is all upper case and as locals otherwise, and variable nodes read back from that
 * state. Function calls are matched by name and arguments against the methods declared on
 * FmScoreMath and invoked reflectively with no receiver. Imports load another script as a resource
 * of clazz, and context declarations switch the state's current context, which later stores and
 * lookups use.
 */
package com.nornetec.arielle.model.scores;

import com.nornetec.arielle.model.scores.antlr4.FmScoreBaseVisitor;
import com.nornetec.arielle.model.scores.antlr4.FmScoreParser;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.InputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.antlr.v4.runtime.misc.NotNull;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

/**
 * Any exceptions caught during calling, or indirect methods, are not to be handled here.
 */
@Slf4j
public class ScoreVisitor extends FmScoreBaseVisitor<FmVariable> {
    
    private final EvaluationMode vmMode;
    
    /**
     * The one state that statements, variable reads, context switches and imports act on; the
     * two-argument constructor leaves it null.
     */
    private final VirtualMachineState vmState;
    
    /**
     * The class relative to which the <tt>import</tt> statement is relative to.
     */
    private final Class<?> clazz;

    /**
     * Source of the evaluated script, used to resolve relative import paths.
     */
    private ScriptSource scriptSource;

    /**
     * Convenience form with no state, which resolves includes against ScoreVisitor's own class.
     */
    public ScoreVisitor(EvaluationMode vmMode,
                        ScriptSource scriptSource) {
        this(vmMode, null, ScoreVisitor.class, scriptSource);
    }
    
    /**
     * Only the include class is checked; mode, state and source are stored as given.
     */
    public ScoreVisitor(EvaluationMode vmMode,
                        VirtualMachineState vmState,
                        Class<?> clazzToLoadIncludesFrom,
                        ScriptSource scriptSource) {
        Preconditions.checkNotNull(clazzToLoadIncludesFrom);
        this.vmMode = vmMode;
        this.vmState = vmState;
        this.clazz = clazzToLoadIncludesFrom;
        this.scriptSource = scriptSource;
    }
    
    @Override
    public FmVariable visitImport_declaration(@NotNull FmScoreParser.Import_declarationContext ctx) {
        String path = ctx.PATH().getText();
        
        // The nested evaluator takes its mode from the shared state, not from this visitor's
        // vmMode field.
        ScoreEvaluator importEvaluator = new ScoreEvaluator(vmState.getVmMode());

        // A path without a leading '/' is resolved against the directory of the current script's
        // source path, so that path must be known. A missing source or source path fails with
        // NullPointerException carrying the given message.
        if (!path.startsWith("/")) {
            Preconditions.checkNotNull(scriptSource == null ? null : scriptSource.getSource(), "it is illegal to have non-bound source with relative import path");

            path = getScriptSource().resolveRelativePath(path);
        }
        log.trace("importing fmscore {}", path);
        // Class.getResourceAsStream treats a leading '/' as a classpath-absolute name and
        // otherwise resolves the name relative to clazz's package.
        InputStream stream = clazz.getResourceAsStream(path);
        if (stream == null) {
            log.error("could not find imported stream {}", path);
            throw new IllegalStateException("no such stream " + path);
        }
        // The import is evaluated to completion before this node returns; like other statements
        // the node itself yields 0.
        importEvaluator.evaluateImport(new ScriptStream(stream, path), vmState, clazz);
        return new FmVariable((Integer)0);
    }
    
    @Override
    public FmVariable visitContextDeclaration(@NotNull FmScoreParser.ContextDeclarationContext ctx) {
        // The full node text is used as the context name, not a single token.
        String context = ctx.getText();
        vmState.enterContext(context);
        
        return new FmVariable((Integer) 0);
    }
    
    @Override
    public FmVariable visitStatement(@NotNull FmScoreParser.StatementContext ctx) {
        try {
            if (ctx.getStart().getLine() != ctx.getStop().getLine()) {
                log.trace("visiting line {}-{}: {}", ctx.getStart().getLine(), ctx.getStop().getLine(), ctx.getText());
            } else {
                log.trace("visiting line {}: {}", ctx.getStop().getLine(), ctx.getText());
            }

            String id = ctx.IDENTIFIER().getText();
            // The right-hand side is evaluated before anything is stored, so an expression that
            // reads the target name gets the value it had before this statement.
            FmVariable value = visit(ctx.expression());
    
            FmVariable variable;
            // Case of the name selects scope, so TOTAL is stored as a global and total as a local.
            if (VirtualMachineState.isAllUpperCase(id)) {
                vmState.storeGlobal(id, value.getNumber());
                // Both branches yield 0; the statement's effect is the store.
                variable = new FmVariable((Integer)0);
            } else {
                vmState.storeLocal(id, value.getNumber());
                variable = new FmVariable((Integer)0);
            }
    
            return variable;
        } catch (Throwable t) {
            log.error("failed to calculate statement {}", ctx.getText(), t);
            throw t;
        }
        
    }
    
    @Override
    public FmVariable visitFunctionCall(@NotNull FmScoreParser.FunctionCallContext ctx) {
        // One list holds every method with the name; the other holds the subset whose last
        // parameter is an array and is tried only when no fixed-arity match is found.
        List<Method> methodNameMatches = Lists.newArrayList();
        List<Method> methodNameMatchesVarargs = Lists.newArrayList();
        
        String methodName = ctx.IDENTIFIER().getText();
        // getDeclaredMethods returns methods in no particular order, so when several overloads
        // conform, the one chosen depends on that order.
        for (Method m : FmScoreMath.class.getDeclaredMethods()) {
            if (m.getName().equals(methodName)) {
                // There is no else here, so an array-ending method also enters the fixed pass, but
                // conform rejects array parameter types, so such a method can match only in the
                // varargs pass.
                if (isLastArgumentArray(m)) {
                    log.trace("[{}] found varargs candidate", methodName);
                    methodNameMatchesVarargs .add(m);
                }

                log.trace("[{}] found candidate", methodName);
                methodNameMatches.add(m);
            }
        }
        if (methodNameMatches.isEmpty()) {
            throw new IllegalArgumentException("No such method " + methodName);
        }
        
        List<Number> callParameters = Lists.newArrayList();
        
        // Commas are literal children and are skipped. Array arguments are flattened, so a scalar
        // followed by a three-element array gives four call parameters, each stored as a Double.
        for (ParseTree p : ctx.parameter_declarations().children) {
            if (p.getText().equals(",")) {
                continue;
            }
            
            FmVariable n = visit(p);
            // A null result, such as arithmetic with a null operand produces, is passed on as NaN
            // instead of failing.
            if (n == null) {
                callParameters.add(Double.NaN);
                continue;
            }
            
            if (n.isArray()) {
                for (Number element : n.getNumbers()) {
                    callParameters.add(element.doubleValue());
                }
            } else {
                callParameters.add(n.doubleValue());
            }
            
        }

        Method matchingMethod = null;
        
        // Sized to the flattened argument count and reused while candidates are tried.
        Object[] parameters = new Object[callParameters.size()];

        Iterator<Method> methodIterator;
        
        methodIterator = methodNameMatches.iterator();
        nextMethod:
        while (methodIterator.hasNext()) {
            Method m = methodIterator.next();
            
            Class<?>[] pTypes = m.getParameterTypes();
            
            // Fixed pass: arity must equal the argument count and every argument must conform; the
            // first candidate that passes both checks is used.
            if (pTypes.length != parameters.length) {
                continue;
            }
            
            for (int i = 0; i < parameters.length; i++) {
                Number n = callParameters.get(i);
                Object o = conform(pTypes[i], n);
                if (o != null) {
                    parameters[i] = o;
                } else {
                    continue nextMethod;
                }
            }
            matchingMethod = m;
            break;
        }
        
        if (matchingMethod == null) {
            methodIterator = methodNameMatchesVarargs.iterator();
            nextVarargMethod: while (methodIterator.hasNext()) {
                Method m = methodIterator.next();
    
                Class<?>[] pTypes = m.getParameterTypes();
                
                // Varargs pass needs at least as many arguments as fixed parameters. For f(double,
                // double...) with 4 arguments, 1 is fixed and 3 are packed into a double[]; with
                // exactly 1 argument the array is empty.
                if (pTypes.length-1 <= callParameters.size()) {
                    // Fresh array sized to the method's own parameter count, not to the argument
                    // count.
                    parameters = new Object[pTypes.length];
                    
                    int i = 0;
                    for (i = 0; i < pTypes.length-1; i++) {
                        Number n = callParameters.get(i);
                        Object o = conform(pTypes[i], n);
                        if (o != null) {
                            parameters[i] = o;
                        } else {
                            continue nextVarargMethod;
                        }
                    }
                    
                    Class typeOfVargarg = pTypes[pTypes.length-1].getComponentType();
                    int varArgCount = callParameters.size() - (pTypes.length-1);
                    // Array.newInstance with a primitive component type creates a primitive array,
                    // and Array.set unboxes each conformed value into it.
                    Object varArg = Array.newInstance(typeOfVargarg, varArgCount);
                    for (i = pTypes.length-1; i < callParameters.size(); i++) {
                        Number n = callParameters.get(i);
                        Object o = conform(pTypes[pTypes.length-1].getComponentType(), n);
                        if (o != null) {
                            Array.set(varArg, i-(pTypes.length-1), o);
                        } else {
                            continue nextVarargMethod;
                        }
                    }
                    
                    parameters[parameters.length-1] = varArg;
                    matchingMethod = m;
                    break;
                }
            }
        }
        
        if (matchingMethod == null) {
            log.error("No matching method found for: {}", ctx.getText());
            throw new RuntimeException("no matching method found for function call " + ctx.getText());
        }

        try {
            // With a null receiver only static methods can be invoked, and the cast requires the
            // method to return FmVariable.
            return (FmVariable) matchingMethod.invoke(null, parameters);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // An exception thrown by the target method arrives wrapped twice: first in
            // InvocationTargetException, then in RuntimeException.
            throw new RuntimeException(e);
        }
    }
    
    private boolean isLastArgumentArray(Method m) {
        Class<?>[] pTypes = m.getParameterTypes();
        Class<?> p = pTypes[pTypes.length-1];
        return p.isArray();
    }
    
    /**
     * Converts a number to the boxed form of an int, double or float parameter; any other type,
     * arrays and long included, gives null, which callers treat as no match. Since call parameters
     * are Doubles here, an int parameter truncates, so 2.7 becomes 2.
     */
    private Object conform(Class<?> pType, Number n) {
        if (pType == int.class || pType == Integer.class) {
            return n.intValue();
        } else if (pType == double.class || pType == Double.class) {
            return n.doubleValue();
        } else if (pType == float.class || pType == Float.class) {
            return n.floatValue();
        } else {
            return null;
        }
    }

    @Override
    public FmVariable visitParens(@NotNull FmScoreParser.ParensContext ctx) {
        FmVariable value = visit(ctx.expression());
        log.trace("eval {} = {}", ctx.getText(), value);
        return value;
    }

    @Override
    public FmVariable visitInteger(@NotNull FmScoreParser.IntegerContext ctx) {
        // Integer literals keep int type, which add, subtract, multiply and exponent keep when
        // both operands are integers; Integer.valueOf throws NumberFormatException for literals
        // outside the int range.
        return new FmVariable(Integer.valueOf(ctx.INT().getText()));
    }

    @Override
    public FmVariable visitReal(@NotNull FmScoreParser.RealContext ctx) {
        return new FmVariable(Double.valueOf(ctx.FLOAT().getText()));
    }

    @Override
    public FmVariable visitIndirect(@NotNull FmScoreParser.IndirectContext ctx) {
        // Gathers every value of the name, first from the recorded run states and then from the
        // current state, and returns them as one array.
        String variable = ctx.IDENTIFIER().getText();
        
        List<Number> numbers = Lists.newArrayList();
        
        for (VirtualMachineState vm : vmState.runStates) {
            // A global name adds at most one value per run state; any other name enters each of
            // that state's contexts in turn and adds the value wherever it is defined, leaving the
            // run state in the last context entered.
            if (VirtualMachineState.isAllUpperCase(variable)) {
                if (vm.hasVariable(variable)) {
                    numbers.add(vm.dereferenceVariable(variable));
                }
            } else {
                for (String context : vm.getContexts()) {
                    vm.enterContext(context);
                    if (vm.hasVariable(variable)) {
                        numbers.add(vm.dereferenceVariable(variable));
                    }
                }
            }
        }
        
        // The current context is saved because the loop below switches contexts and must return to
        // it.
        String currentContext = vmState.getCurrentContextName();
        for (String context : vmState.getContexts()) {
            // A global name is checked at most once and the loop breaks after the first hit; if
            // the state has no contexts, the global is not looked up here at all.
            if (VirtualMachineState.isAllUpperCase(variable)) {
                if (vmState.hasVariable(variable)) {
                    numbers.add(vmState.dereferenceVariable(variable));
                    break;
                }
            } else {
                vmState.enterContext(context);
                if (vmState.hasVariable(variable)) {
                    numbers.add(vmState.dereferenceVariable(variable));
                }
            }
        }
        vmState.enterContext(currentContext);
        return new FmVariable(numbers);
    }

    @Override
    public FmVariable visitVariable(@NotNull FmScoreParser.VariableContext ctx) {
        TerminalNode node = ctx.IDENTIFIER();
        String variable = node.getText();

        // Reads only from the current state, with no search across contexts or run states.
        Number n = vmState.dereferenceVariable(variable);
        return new FmVariable(n);
    }

    @Override
    public FmVariable visitExponent(@NotNull FmScoreParser.ExponentContext ctx) {
        // Both sides are evaluated before the operator is checked.
        FmVariable left = visit(ctx.left);
        FmVariable right = visit(ctx.right);

        // token type 2 is the exponent operator
        if (ctx.op.getType() == 2) {
            return exponent(left, right);
        } else {
            throw new IllegalArgumentException("Unknown operation " + ctx.op.getText());
        }
    }

    @Override
    public FmVariable visitMulDiv(@NotNull FmScoreParser.MulDivContext ctx) {
        FmVariable left = visit(ctx.left);
        FmVariable right = visit(ctx.right);

        FmVariable variable;
        // token types 3 and 4 are the multiply and divide operators
        if (ctx.op.getType() == 3) {
            variable = multiply(left, right);
        } else if (ctx.op.getType() == 4) {
            variable = divide(left, right);
        } else {
            throw new IllegalArgumentException("Unknown operation " + ctx.op.getText());
        }
        
        return variable;
    }

    @Override
    public FmVariable visitPlusMinus(@NotNull FmScoreParser.PlusMinusContext ctx) {
        FmVariable left = visit(ctx.left);
        FmVariable right = visit(ctx.right);

        FmVariable variable;
        // token types 5 and 6 are the plus and minus operators
        if (ctx.op.getType() == 5) {
            variable = add(left, right);
        } else if (ctx.op.getType() == 6){
            variable = subtract(left, right);
        } else {
            throw new IllegalArgumentException("Unknown operation " + ctx.op.getText());
        }
        
        return variable;
    }

    /**
     * With an integer base and a non-negative integer power, the result comes from repeated
     * multiplication and stays an int that can wrap: 2^3 gives 8, 0^0 gives 1, and 2^31 wraps to
     * Integer.MIN_VALUE. Any other combination goes through Math.pow as a double.
     */
    private FmVariable exponent(FmVariable left, FmVariable right) {
        FmVariable variable;
        if (left == null || right == null) {
            variable = null;
        } else {
            if (left.isInteger() && right.isInteger() && right.intValue() >= 0) {
                int value = 1;
                int mul = left.intValue();
                for (int i = 0; i < right.intValue(); i++) {
                    value *= mul;
                }
                variable = new FmVariable(value);
            } else {
                variable = new FmVariable(Math.pow(left.doubleValue(), right.doubleValue()));
            }
        }
        return variable;
    }

    /**
     * An array operand is scaled element by element as doubles, with the right operand checked for
     * an array first. Two integers give an int product that can wrap, and any other pair
     * multiplies as doubles.
     */
    private FmVariable multiply(FmVariable left, FmVariable right) {
        FmVariable variable;
       if (left == null || right == null) {
            variable = null;
            
        } else if (right.isArray())  {
            List<Number> nn = Lists.newArrayList();
            for (Number number : right.getNumbers()) {
                nn.add(left.doubleValue() * number.doubleValue());
            }
            variable = new FmVariable(nn);
            
        } else if (left.isArray())  {
            List<Number> nn = Lists.newArrayList();
            for (Number number : left.getNumbers()) {
                nn.add(right.doubleValue() * number.doubleValue());
            }
            variable = new FmVariable(nn);

        } else if (left.isInteger() && right.isInteger()) {
            variable = new FmVariable(left.intValue() * right.intValue());
            
        } else {
            variable = new FmVariable(left.doubleValue() * right.doubleValue());
        }
        
        return variable;
    }

    private FmVariable divide(FmVariable left, FmVariable right) {
        // Always divides as doubles, so 7/2 gives 3.5, and dividing by zero yields infinity or NaN
        // instead of throwing.
        return (left == null || right == null) ? null : new FmVariable(left.doubleValue() / right.doubleValue());
    }

    /**
     * Two integers stay int, so 2+3 gives 5; a mixed pair goes through double, so 2+0.5 gives 2.5.
     * A null operand gives null.
     */
    private FmVariable add(FmVariable left, FmVariable right) {
        FmVariable variable;
        if (left == null || right == null) {
            variable = null;
            
        } else if (left.isInteger() && right.isInteger()) {
            variable = new FmVariable(left.intValue() + right.intValue());
            
        } else {
            variable = new FmVariable(left.doubleValue() + right.doubleValue());
        }
        
        return variable;
    }
    
    /**
     * Uses the same typing rules as add, so 5-7 gives the int -2 and 5-0.5 gives 4.5.
     */
    private FmVariable subtract(FmVariable left, FmVariable right) {
        FmVariable variable;
        if (left == null || right == null) {
            variable = null;
            
        } else if (left.isInteger() && right.isInteger()) {
            variable = new FmVariable(left.intValue() - right.intValue());
            
        } else {
            variable = new FmVariable(left.doubleValue() - right.doubleValue());
        }
        
        return variable;
    }

    /**
     * Copy to avoid hidden side effects
     */
    public VirtualMachineState getVirtualMachineState() {
        return new VirtualMachineState(vmState);
    }

    public ScriptSource getScriptSource() {
        return scriptSource;
    }

    
}
