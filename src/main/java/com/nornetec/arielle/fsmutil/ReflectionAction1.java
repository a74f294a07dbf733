package com.nornetec.arielle.fsmutil;

import com.github.oxo42.stateless4j.delegates.Action1;
import com.github.oxo42.stateless4j.transitions.Transition;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionAction1<TArg> implements Action1<TArg> {
	private final Object target;
	private final String methodName;
	private final Class<TArg> targ;
	private final Method method;

	private ReflectionAction1(Object target, String methodName, Class<TArg> targ) {
		this.target = target;
		this.methodName = methodName;
		this.targ = targ;
		try {
			// getMethod matches the parameter type exactly. A method declared with a supertype or
			// interface of targ is not found.
			method = target.getClass().getMethod(methodName, targ);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("Looking for public method " + methodName + " with argument " + targ
					+ " in " + target, e);
		}
	}

	/**
	 * @param target the object whose method is called.
	 * @param methodName the name of the method to call.
	 * @param targ What public method with a single argument of this type to call.
	 * @return the action calling the method.
	 */
	public static <TArg_> Action1<TArg_> bind1(Object target, String methodName, Class<TArg_> targ) {
		return new ReflectionAction1<TArg_>(target, methodName, targ);
	}

	/**
	 * The token is used only for its runtime class. The target method must take exactly that
	 * class, not the Transition type.
	 */
	public static <S, T> Action1<Transition<S, T>> bindTransitionArg(Object target, String methodName,
			Transition<S, T> token) {
		@SuppressWarnings("unchecked")
		Class<Transition<S, T>> targ = (Class<Transition<S, T>>) token.getClass();
		return new ReflectionAction1<Transition<S, T>>(target, methodName, targ);
	}

	@Override
	public void doIt(TArg arg1) {
		try {
			// An exception from the target method comes back wrapped in InvocationTargetException
			// and is rethrown inside a RuntimeException.
			method.invoke(target, arg1);
		} catch (InvocationTargetException | IllegalAccessException e) {
			throw new RuntimeException("Calling public method " + methodName + " with argument " + arg1
					+ " on " + target, e);
		}
	}
}
