/*
 * Float holder with inclusive min and max bounds and an immutable flag. Its JSON form is the
 * string "value,immutable,min,max". trySet accepts only Numbers that pass isValid, so the range
 * check applies to every write made through it.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Splitter;

import java.util.Iterator;

/**
 * This class represents a float value that can be restricted by minimum and maximum value.
 */
public class FloatValue extends AbstractValueSet {

    private float min;
    private float max;

    public FloatValue() {
        // The default range covers every finite float.
        this(null, false, -Float.MAX_VALUE, Float.MAX_VALUE);
    }

    public FloatValue(float min, float max) {
        this(null, false, min, max);
    }

    public FloatValue(Float value, boolean immutable, float min, float max) {
        super(value, immutable);
        this.min = min;
        this.max = max;
    }

    @JsonCreator
    public FloatValue(String encodedValue) {
        // This initial value is replaced below, while the holder is still mutable.
        super(Integer.valueOf(0), false);

        Iterable<String> values = Splitter.on(",").split(encodedValue);
        Iterator<String> iterator = values.iterator();
        String first = iterator.next().trim();
        // The literal "null" becomes a null value. For example "2.5,false,0.0,10.0" gives 2.5,
        // mutable, with the range 0 to 10.
        this.setValue("null".equals(first) ? null : Float.parseFloat(first));
        this.setImmutable(Boolean.parseBoolean(iterator.next().trim()));
        // min and max are assigned directly, so the immutable flag does not protect them.
        this.min = Float.parseFloat(iterator.next().trim());
        this.max = Float.parseFloat(iterator.next().trim());
    }

    @JsonValue
    public String toEncodedValue() {
        // Produces the same four-part format the JsonCreator constructor reads, with null written
        // as "null".
        return getValue() + "," + isImmutable() + "," + min + "," + max;
    }

    public float getMinValue() {
        return min;
    }

    public float getMaxValue() {
        return max;
    }

    @Override
    @JsonIgnore
    public boolean isValid(Object o) {
        boolean valid = false;

        if (o instanceof String) {
            // Numeric strings are converted to Float. A non-numeric string throws
            // NumberFormatException.
            o = Float.parseFloat((String) o);
        }

        if (o instanceof Number) {
            Number val = (Number) o;
            if (isImmutable()) {
                // Number.equals also compares the type, so a Double 2.5 does not match a stored
                // Float 2.5.
                valid = val.equals(getValue());
            } else {
                // Both bounds are inclusive: with min 0 and max 10, 10.0 passes and 10.1 fails.
                valid = !(val.floatValue() < min || val.floatValue() > max);
            }
        }

        return valid;
    }

    @Override
    public ValuePrototype getValuePrototype() {
        return ValuePrototype.FLOAT;
    }

    @Override
    @JsonIgnore
    public boolean trySet(Object o) {
        // A Number is required here even though isValid accepts strings, so the string "3" is
        // rejected.
        if (o instanceof Number && isValid(o)) {
            return setValue(o);
        }
        return false;
    }

    @Override
    @JsonIgnore
    public boolean tryAdd(Object o) {
        return false;
    }

    @Override
    public String toString() {
        return "FloatValue [max=" + max + ", min=" + min + ", getValue()=" + getValue() + ", isImmutable()="
                + isImmutable() + "]";
    }
}
