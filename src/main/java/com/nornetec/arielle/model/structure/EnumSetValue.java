/*
 * Holds a set of constants from one enum class, plus an immutable flag. The JSON constructor
 * resolves the class and the constant names. trySet replaces the whole set and tryAdd merges into
 * a copy. Both methods check every element against the enum class before writing, so a collection
 * with any wrong element leaves the value unchanged.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class EnumSetValue extends AbstractValueSet {

    /**
     * Drives the type checks in trySet and tryAdd and the name lookup in the JSON constructor.
     */
    private Class<? extends Enum<?>> enumClass;

    @JsonCreator
    public EnumSetValue(@JsonProperty("value") List<String> options,
                        @JsonProperty("valueClass") String enumClassName,
                        @JsonProperty("immutable") boolean immutable
    ) throws ClassNotFoundException {
        // The holder starts mutable with no value. The value and the flag are applied at the end
        // of the constructor.
        super(null, false);
        // An unknown class name throws ClassNotFoundException, and a class that is not an enum
        // throws IllegalArgumentException.
        Class<?> clazz = Class.forName(enumClassName);
        if (!clazz.isEnum()) {
            throw new IllegalArgumentException("given class is not an enum class " + enumClassName);
        } else {
            this.enumClass = (Class<? extends Enum<?>>) clazz;
        }

        HashSet<Enum<?>> optionEnums = Sets.newHashSet();
        // Names are matched exactly against name(). Unknown names are skipped silently and
        // duplicates collapse, so options ["A","X","A"] over constants A and B give {A}.
        for (String option : options) {
            for (Object enumObject : enumClass.getEnumConstants()) {
                Enum<?> currentEnum = (Enum<?>) enumObject;
                if (currentEnum.name().equals(option)) {
                    optionEnums.add(currentEnum);
                }
            }
        }

        //setValue can become false, if immutable is true.
        this.setValue(optionEnums);
        // The flag is applied after the value so that value is written while the holder is still
        // mutable.
        this.setImmutable(immutable);
    }

    public EnumSetValue(Class<? extends Enum<?>> enumClass) {
        // Starts with an empty mutable set.
        this(enumClass, Sets.newHashSet(), false);
    }

    public EnumSetValue(Class<? extends Enum<?>> enumClass, HashSet<? extends Enum<?>> value, boolean immutable) {
        super(value, immutable);
        this.enumClass = enumClass;
    }

    @Override
    @JsonIgnore
    public boolean isValid(Object o) {
        if (o instanceof HashSet<?>) {
            HashSet<?> enumSet = (HashSet<?>) o;
            // An immutable holder needs a set equal to its own. A mutable one accepts any
            // non-empty HashSet. Other Set implementations always fail.
            return (isImmutable()) ? enumSet.equals(getValue()) : !enumSet.isEmpty();

        } else {
            return false;
        }

    }

    public Class<? extends Enum<?>> getValueClass() {
        return enumClass;
    }

    @Override
    @JsonIgnore
    public ValuePrototype getValuePrototype() {
        return ValuePrototype.ENUM_SET;
    }

    @Override
    @JsonIgnore
    public boolean trySet(Object o) {
        if (o instanceof Collection<?>) {

            Collection<?> c = (Collection<?>) o;

            for (Object obj : c) {
                // An empty collection passes this loop and sets an empty set. A null element
                // throws NullPointerException at getClass.
                if (!enumClass.isAssignableFrom(obj.getClass())) {
                    //not setting value in case 'o' would not be of correct type.
                    return false;
                }
            }

            //When we get here, 'o' is a Collection consisting of correct
            //type of enums.
            return setValue(Sets.newHashSet(c));

        } else if (o != null && enumClass.isAssignableFrom(o.getClass())) {
            // A single constant is wrapped in a one-element set.
            return setValue(Sets.newHashSet(o));
        }
        return false;
    }

    @Override
    @JsonIgnore
    public boolean tryAdd(Object o) {
        boolean valueChanged = false;

        // An immutable holder is rejected before anything is copied.
        if (isImmutable()) {
            return valueChanged;
        }

        HashSet<Enum<?>> enumSet = (HashSet<Enum<?>>) getValue();
        // The method works on a copy so that a rejected collection leaves the stored set
        // untouched.
        HashSet<Enum<?>> updatedEnumSet = Sets.newHashSet(enumSet);

        if (o instanceof Collection<?>) {
            Collection<?> c = (Collection<?>) o;

            //Checking whether object are of right type  in the collection
            for (Object obj : c) {
                if (!enumClass.isAssignableFrom(obj.getClass())) {
                    //not setting value in case 'o' would not be of correct type.
                    return valueChanged;
                }
            }

            for (Object obj : c) {
                updatedEnumSet.add((Enum<?>) obj);
                // Any non-empty valid collection reports a change even when its elements are
                // already present: {A} plus [A] returns true. An empty collection returns false.
                valueChanged = true;
            }

        } else if (o != null && enumClass.isAssignableFrom(o.getClass())) {
            updatedEnumSet.add((Enum<?>) o);
            valueChanged = true;
        }

        if (valueChanged) {
            setValue(updatedEnumSet);
        }
        return valueChanged;

    }

    public static JsonDeserializer<? extends EnumValue> getDeserializer() {
        return null;
    }

}
