package com.nornetec.arielle.fsmutil;

import com.github.oxo42.stateless4j.delegates.Action;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionActionWithArg implements Action {
	private final Object target;
	private final String methodName;
	private final Object arg;
	private final Method method;

	/**
	 * @param target the object whose method is called.
	 * @param methodName the name of the method to call.
	 * @param arg the argument passed to the call; the public method taking a single argument of its exact
	 * class is called.
	 */
	public ReflectionActionWithArg(Object target, String methodName, Object arg) {
		this.target = target;
		this.methodName = methodName;
		this.arg = arg;
		try {
			// The lookup uses the runtime class of arg, so the method must declare exactly that
			// class as its parameter, and arg must not be null.
			method = target.getClass().getMethod(methodName, arg.getClass());
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("Looking for public method " + methodName + " with argument " + arg
					+ " in " + target, e);
		}
	}

	public static Action bindArg(Object target, String methodName, Object arg) {
		return new ReflectionActionWithArg(target, methodName, arg);
	}

	@Override
	public void doIt() {
		try {
			// The same argument object captured at construction is passed on every call.
			method.invoke(target, arg);
		} catch (InvocationTargetException | IllegalAccessException e) {
			throw new RuntimeException("Calling public method " + methodName + " with argument " + arg
					+ " on " + target, e);
		}
	}
}
