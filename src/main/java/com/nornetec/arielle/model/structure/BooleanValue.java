/*
 * Boolean holder whose JSON form is the string "value,immutable". The JsonCreator constructor
 * parses that string, and toEncodedValue writes it back.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Splitter;

import java.util.Iterator;
import java.util.Locale;

public class BooleanValue extends AbstractValueSet {

    public BooleanValue() {
        super(null, false);
    }

    public BooleanValue(Boolean value, boolean immutable) {
        super(value, immutable);
    }

    @JsonCreator
    public BooleanValue(String encodedValue) {
        // The holder starts mutable so the setValue below succeeds. The parsed flag is applied
        // afterwards.
        super(Boolean.valueOf(false), false);

        // The input needs at least two comma-separated parts, or next() throws
        // NoSuchElementException. parseBoolean reads anything except "true" (in any case) as
        // false, so "true, true" gives true and immutable.
        Iterable<String> values = Splitter.on(",").split(encodedValue);
        Iterator<String> iterator = values.iterator();
        super.setValue(Boolean.parseBoolean(iterator.next().trim()));
        super.setImmutable(Boolean.parseBoolean(iterator.next().trim()));
    }

    @JsonValue
    public String toEncodedValue() {
        // For example "false,true". A null value writes "null,false", which the JsonCreator
        // constructor reads back as false.
        return getValue() + "," + isImmutable();
    }

    @JsonIgnore
    @Override
    public boolean isValid(Object o) {

        if (o instanceof String) {
            // Only "true" in any letter case becomes true. Every other string becomes false.
            o = "true".equals(o.toString().toLowerCase(Locale.ROOT));
        }

        if (o instanceof Boolean) {
            // An immutable holder accepts only its stored value. A mutable one accepts any
            // Boolean.
            return (isImmutable()) ? o.equals(getValue()) : true;

        } else {
            return false;
        }
    }

    @Override
    public ValuePrototype getValuePrototype() {
        return ValuePrototype.BOOLEAN;
    }

    @Override
    @JsonIgnore
    public boolean trySet(Object o) {
        // Only Boolean inputs are accepted, and setValue still refuses if the holder is immutable.
        if (o instanceof Boolean) {
            return setValue(o);
        }
        return false;
    }

    @Override
    @JsonIgnore
    public boolean tryAdd(Object o) {
        return false;
    }

}
