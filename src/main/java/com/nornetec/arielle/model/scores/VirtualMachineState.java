/*
 * Holds variable memory for program evaluation: one map of locals per named context, plus one
 * global map keyed by ResultType that records, for each global, the context that wrote it and its
 * initial-value flag. Callers must call enterContext before any local access, because locals are
 * read and written through currentContext. Names equal to their uppercase form go to global memory
 * through ResultType.valueOf, and all other names are local. Each variable can be written once per
 * bank. STRICT mode rejects null stores and reads of unknown locals, while other modes silently
 * drop null stores.
 */
package com.nornetec.arielle.model.scores;

import com.nornetec.arielle.model.types.ResultType;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VirtualMachineState {

	private static final Logger logger = LoggerFactory.getLogger(VirtualMachineState.class);

	/**
	 * Null until enterContext runs, so any local lookup made before that throws
	 * NullPointerException.
	 */
	protected Map<String, Number> currentContext;
	protected Map<String, Map<String, Number>> contextualMemory = new HashMap<>();
	protected Map<ResultType, ContextAndNumber> globalMemory = new HashMap<>();
	protected String currentContextName;
	protected ImmutableList<VirtualMachineState> runStates = ImmutableList.of();

	private final boolean immutable;

	private final EvaluationMode vmMode;

	public VirtualMachineState(boolean immutable, EvaluationMode vmMode) {
		this.immutable = immutable;
		this.vmMode = vmMode;
	}

	public VirtualMachineState(EvaluationMode vmMode) {
		this(false, vmMode);
	}

	/**
	 * Copies each context map and the global map one level deep, so the Number and
	 * ContextAndNumber objects are shared with the source. The current context and runStates are
	 * not copied, so enterContext must be called before local access.
	 */
	public VirtualMachineState(VirtualMachineState vmState) {
		this(true, vmState.vmMode); // for deep copy immutable is always true
		for (final String k : vmState.contextualMemory.keySet()) {
			contextualMemory.put(k, new HashMap<>(vmState.contextualMemory.get(k)));
		}
		globalMemory = new HashMap<>(vmState.globalMemory);
	}

	public void setRunStates(List<VirtualMachineState> runStates) {
		this.runStates = ImmutableList.copyOf(runStates);
	}

	/**
	 * Throws NullPointerException if gvar was never stored.
	 */
	public String getContextForGlobalVariable(ResultType gvar) {
		return globalMemory.get(gvar).context;
	}

	public Set<ResultType> getGlobalVariables() {
		return globalMemory.keySet();
	}

	public boolean isInitialValue(ResultType gvar) {
		return globalMemory.get(gvar).isInitialValue;
	}

	public EvaluationMode getVmMode() {
		return vmMode;
	}

	/**
	 * A mutable state creates and registers an unknown context. An immutable copy can enter only
	 * existing contexts, and checkNotNull throws for a missing one after currentContextName has
	 * already been set.
	 */
	public void enterContext(String context) {
		currentContextName = context;
		currentContext = contextualMemory.get(context);
		if (immutable) {
			// currentContext might be null
		} else {
			if (currentContext == null) {
				currentContext = new HashMap<>();
			}
			contextualMemory.put(context, currentContext);
		}
		Preconditions.checkNotNull(currentContext);
	}

	public boolean hasVariable(String variable) {
		// For example, "total" is checked locally, while "TOTAL" must name a ResultType constant,
		// or valueOf throws IllegalArgumentException.
		if (isAllUpperCase(variable)) {
			final ResultType rtype = ResultType.valueOf(variable);
			return globalMemory.containsKey(rtype);
		} else {
			return currentContext.containsKey(variable);
		}
	}

	public Number dereferenceVariable(ResultType variable) {
		return dereferenceVariable(variable.name());
	}

	public Number dereferenceVariable(String variable) {
		final Number value;
		if (isAllUpperCase(variable)) {
			final ResultType rtype = ResultType.valueOf(variable);
			final ContextAndNumber gvar = globalMemory.get(rtype);
			// A missing global yields null even in STRICT mode, unlike a missing local.
			if (gvar == null) {
				value = null;
			} else {
				value = gvar.number;
			}
			logger.trace("[deref global] {} = {}", variable, value);
		} else {
			value = currentContext.get(variable);
			if (value == null && vmMode == EvaluationMode.STRICT) {
				logger.error("unknown variable '" + variable + "'");
				throw new IllegalStateException("unknown variable '" + variable + "'");
			}
			logger.trace("[deref] {} = {}", variable, value);
		}
		return value;
	}

	public void storeGlobal(String resultTypeId, Number value) {
		storeGlobal(resultTypeId, value, false);
	}

	public void storeGlobal(String resultTypeId, Number value, boolean initialValue) {
		if (value == null) {
			if (vmMode == EvaluationMode.STRICT) {
				throw new IllegalStateException("not allowed to assign null to '" + resultTypeId + "'");
			} else {
				return;
			}
		}
		final ResultType rtype = ResultType.valueOf(resultTypeId);
		check(globalMemory, rtype);
		logger.trace("[global] {} = {}", rtype.name(), value);
		// Stores the context current at store time, which is null if no context was entered.
		globalMemory.put(rtype, new ContextAndNumber(currentContextName, value, initialValue));
	}

	public void storeLocal(String id, Number value) {
		if (value == null) {
			if (vmMode == EvaluationMode.STRICT) {
				throw new IllegalStateException("not allowed to assign null to '" + id+ "'");
			} else {
				return;
			}
		}
		check(currentContext, id);
		logger.trace("[local] {} = {}", id, value);
		currentContext.put(id, value);
	}

	private void check(Map<?, ?> map, Object key) {
		// Immutability is checked first, so an immutable copy throws IllegalAccessError even for a
		// new key.
		if (immutable) {
			throw new IllegalAccessError("Not allowed to change immutable state");
		}
		if (map.containsKey(key)) {
			String name = key.toString();
			if (key instanceof Enum) {
				name = ((Enum<?>) key).name();
			}
			// Comparing by reference with globalMemory picks the memory label shown in the
			// message.
			throw new IllegalStateException("Memory banks are immutable, not allowed to reset variable '" + name + "' in " + ((map == globalMemory) ? "global": "local") + " memory");
		}
	}

	public static boolean isAllUpperCase(String txt) {
		// Locale.ROOT keeps case mapping the same under every default locale. Text without
		// letters, such as "_1", counts as uppercase and is therefore routed to global memory.
		return txt.toUpperCase(Locale.ROOT).equals(txt);
	}

	public Iterable<? extends String> getContexts() {
		return contextualMemory.keySet();
	}

	public Map<String, Number> getContext(String context) {
		return contextualMemory.get(context);
	}

	public String getCurrentContextName() {
		return currentContextName;
	}

	private static class ContextAndNumber {
		final String context;
		final Number number;
		final boolean isInitialValue;

		private ContextAndNumber(String context, Number number, boolean initialValue) {
			this.context = context;
			this.number = number;
			this.isInitialValue = initialValue;
		}
	}
}
