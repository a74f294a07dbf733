/*
 * Extends the name/value pair with a unit string. Equality first applies the parent's exact-class
 * check on name and value, then compares unit, and hashCode folds unit into the parent's hash in
 * the same way.
 */
package com.nornetec.arielle.benchmarkresult.impl;

public class FormattedNameValueUnit extends FormattedNameValue {

    private String unit;

    public FormattedNameValueUnit() {
    }

    public FormattedNameValueUnit(String name, String value, String unit) {
        super(name, value);
        this.unit = unit;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FormattedNameValueUnit)) return false;
        // The parent's getClass test means that passing the instanceof check is not enough; o must
        // be exactly this runtime class.
        if (!super.equals(o)) return false;

        final FormattedNameValueUnit that = (FormattedNameValueUnit) o;

        if (unit != null ? !unit.equals(that.unit) : that.unit != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (unit != null ? unit.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FormattedNameValueUnit{" +
                "unit='" + unit + '\'' +
                "} " + super.toString();
    }
}
