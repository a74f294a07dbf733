/*
 * Turns a target's public no-argument method, found by name once when bound, into a stateless4j
 * Action whose doIt invokes it; lookup and call failures become RuntimeExceptions naming the
 * method and target.
 */
package com.nornetec.arielle.fsmutil;

import com.github.oxo42.stateless4j.delegates.Action;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Action that calls a public no-argument method of the target, looked up by name.
 */
public final class ReflectionAction implements Action {
	private final Object target;
	private final String methodName;
	private final Method method;

	private ReflectionAction(Object target, String methodName) {
		this.target = target;
		this.methodName = methodName;
		try {
			// getMethod sees only public methods, inherited ones included, so a missing or
			// non-public method fails at bind time, not when the action runs.
			method = target.getClass().getMethod(methodName);
		} catch (NoSuchMethodException e) {
			throw new RuntimeException("Looking for " + methodName + " in " + target, e);
		}
	}

	public static Action bind(Object target, String methodName) {
		return new ReflectionAction(target, methodName);
	}

	@Override
	public void doIt() {
		try {
			method.invoke(target);
		} catch (InvocationTargetException | IllegalAccessException e) {
			throw new RuntimeException("Calling " + methodName + " on " + target, e);
		}
	}
}
