/*
 * Pairs a name with a list of FormattedNameValue entries and compares both fields. Because
 * equality uses instanceof rather than an exact class check, a subclass instance can equal one of
 * this class.
 */
package com.nornetec.arielle.benchmarkresult.impl;

import java.util.List;

public class FormattedNameValueObject {

    private String name;

    /**
     * May be null after the no-arg constructor. Under List.equals it is compared element by
     * element in order, using FormattedNameValue equality, which ignores children.
     */
    private List<FormattedNameValue> value;

    public FormattedNameValueObject() {
    }

    public FormattedNameValueObject(String name, List<FormattedNameValue> value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<FormattedNameValue> getValue() {
        return value;
    }

    public void setValue(List<FormattedNameValue> value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FormattedNameValueObject)) return false;

        final FormattedNameValueObject that = (FormattedNameValueObject) o;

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
        return "FormattedNameValueObject{" +
                "name='" + name + '\'' +
                ", value=" + value +
                '}';
    }
}
