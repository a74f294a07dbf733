/*
 * Base for holders that keep one value plus an immutable flag. Subclasses write only through
 * setValue, which refuses once the flag is set. The final isValid() passes the current value to
 * the subclass's isValid(Object).
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonIgnore;

public abstract class AbstractValueSet implements ValueSet {

    private Object value;
    private boolean immutable;

    public AbstractValueSet(Object value, boolean immutable) {
        this.value = value;
        this.immutable = immutable;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    @JsonIgnore
    public final boolean isValid() {
        return isValid(getValue());
    }

    protected boolean setImmutable(boolean immutable) {
        // The flag is one-way: passing false never clears it. The method returns the resulting
        // state.
        this.immutable = immutable || this.immutable;
        return this.immutable;
    }

    protected boolean setValue(Object value) {

        // A locked holder reports false and keeps its old value.
        if (immutable) {
            return false;
        }

        this.value = value;

        return true;
    }

    @Override
    public boolean isImmutable() {
        return this.immutable;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() +
                " [value=" + value
                + ", immutable=" + immutable
                + "]";
    }
}
