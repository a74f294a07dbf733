/*
 * Declares a single method that returns a file name as a String.
 */
package com.nornetec.booga.application.activity;

public interface ViewNameSupport {

    public String getFile();

}
