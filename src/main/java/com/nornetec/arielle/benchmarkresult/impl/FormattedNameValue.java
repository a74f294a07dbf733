/*
 * Holds a name/value pair, optionally with nested child pairs, for Jackson-based export. Children
 * are left out of JSON when empty, and only the name and value take part in equality, hashing and
 * toString.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.collect.ImmutableList;

public class FormattedNameValue {

    private String name;

    private String value;

    /**
     * NON_EMPTY drops the children property from JSON when the list is empty, which is the default
     * for instances built without children.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private ImmutableList<FormattedNameValue> children = ImmutableList.of();

    public FormattedNameValue() { }

    public FormattedNameValue(String name, String value,
                              ImmutableList<FormattedNameValue> children) {
        this.name = name;
        this.value = value;
        this.children = children;
    }

    /**
     * Gives the pair an empty child list rather than null, so the NON_EMPTY rule omits it.
     */
    public FormattedNameValue(String name, String value) {
        this(name, value, ImmutableList.<FormattedNameValue>of());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Children have no setter; they can only be set through the three-argument constructor.
     */
    public ImmutableList<FormattedNameValue> getChildren() {
        return children;
    }

    /**
     * Equality needs the exact same runtime class and equal name and value; children are ignored,
     * and a FormattedNameValueUnit never equals a plain instance.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final FormattedNameValue that = (FormattedNameValue) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (value != null ? !value.equals(that.value) : that.value != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (name != null ? name.hashCode() : 0);
        result = 31 * result + (value != null ? value.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FormattedNameValue{" +
                "name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
