/*
 * Holds a comma-separated string of floats as its value, plus an immutable flag. isValid splits
 * the string and parses each piece as a float, and parse failures propagate as exceptions.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FloatListValue extends AbstractValueSet {
    private static final Logger log = LoggerFactory.getLogger(FloatListValue.class);

    public FloatListValue(String commaSeparatedValues, boolean immutable) {
        super(commaSeparatedValues, immutable);
        this.setValue(commaSeparatedValues);
        this.setImmutable(immutable);
    }

    /**
     * Create a FloatListValue from a comma-separated string of form "<value>,<immutable>".
     *
     * @param commaSeparatedString Comma-separated string holding the value and the immutable flag
     */
    @JsonCreator
    public FloatListValue(String commaSeparatedString) {
        // For example "1.5,true" gives the value "1.5" and makes the holder immutable. Input
        // without a comma throws ArrayIndexOutOfBoundsException at parts[1].
        super("", false);

        String[] parts = commaSeparatedString.split(",");

        this.setValue(parts[0]);
        // Only the first two comma-separated parts are read.
        this.setImmutable(Boolean.parseBoolean(parts[1]));

    }

    @Override
    @JsonIgnore
    public ValuePrototype getValuePrototype() {
        return ValuePrototype.FLOAT_LIST;
    }

    @Override
    @JsonIgnore
    public boolean trySet(Object value) {
        return true;
    }

    @Override
    @JsonIgnore
    public boolean tryAdd(Object value) {
        return true;
    }

    @Override
    @JsonIgnore
    public boolean isValid(Object object) {
        boolean isValid = false;

        // Anything other than a String is invalid.
        if (object instanceof String) {
            isValid = true;
            // For example "1.5,2,-3" splits into ["1.5","2","-3"], all of which parse, so the
            // result is true.
            List<String> listValue = getStringList((String) object);
            for (Object value : listValue) {
                if (value instanceof String) {
                    //parsefloat will throw an exception if it cannot convert something.
                    //catching exception here wouldn't accomplish anything. Let's just
                    //throw.
                    Float.parseFloat((String) value);
                } else {
                    isValid = false;
                }
            }
        }

        return isValid;
    }

    private List<String> getStringList(String listValue) {
        List<String> list = new ArrayList<String>();
        // String.split drops trailing empty strings, so "1,2," gives two items. "1,,2" keeps an
        // empty item, which parseFloat rejects.
        for (String s : listValue.split(",")) {
            list.add(s);
        }

        return list;
    }
}
