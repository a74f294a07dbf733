/*
 * Holds one constant of a given enum class plus an immutable flag. The JSON constructor resolves
 * the class and the constant from their names. trySet admits only instances of that class. isValid
 * compares by identity.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * This class represents a value that accepts certain enumeration constants.
 */
public class EnumValue extends AbstractValueSet {

    private Class<? extends Enum<?>> clazz;

    public EnumValue(Class<? extends Enum<?>> clazz) {
        // Starts with no value and mutable.
        this(null, clazz, false);
    }

    public EnumValue(Enum<?> value, Class<? extends Enum<?>> clazz, boolean immutable) {
        super(value, immutable);
        this.clazz = clazz;
    }

    @JsonCreator
    public EnumValue(@JsonProperty("value") String enumName,
                     @JsonProperty("valueClass") String enumClassNameString,
                     @JsonProperty("immutable") boolean immutable) throws ClassNotFoundException {
        // The holder starts mutable so the lookup below can set the value. The flag is applied
        // last.
        super(null, false);
        Class<?> clazz = Class.forName(enumClassNameString);
        if (!clazz.isEnum()) {
            throw new IllegalArgumentException("given class is not an enum class " + enumClassNameString);
        } else {
            this.clazz = (Class<? extends Enum<?>>) clazz;
        }

        //looking up enum instance by its name to set its value
        for (Object enumInstance : this.clazz.getEnumConstants()) {
            Enum<?> value = (Enum<?>) enumInstance;
            if (value.name().equals(enumName)) {
                this.setValue(value);
                break;
            }
        }

        this.setImmutable(immutable);
    }

    @JsonProperty("valueClass")
    public Class<? extends Enum<?>> getEnumClass() {
        return clazz;
    }

    @Override
    @JsonIgnore
    public boolean isValid(Object o) {
        boolean valid = true;

        if (isImmutable()) {
            // Enum constants are singletons, so the identity test here matches equality.
            if (o != getValue()) {
                valid = false;
            }

        } else if (getValue() == null) {
            valid = false;
        }

        return valid;
    }

    @Override
    public ValuePrototype getValuePrototype() {
        return ValuePrototype.ENUM;
    }

    @Override
    @JsonIgnore
    public boolean trySet(Object value) {
        // isInstance is false for null, so a null input is rejected.
        if (!clazz.isInstance(value)) {
            return false;
        }
        return setValue(value);
    }

    @Override
    @JsonIgnore
    public boolean tryAdd(Object value) {
        return false;
    }
}
