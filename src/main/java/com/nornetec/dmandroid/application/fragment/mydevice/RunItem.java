/*
 * A plain holder pairing a label with a score, both as text, in public mutable fields.
 */
package com.nornetec.dmandroid.application.fragment.mydevice;

public class RunItem {
    public String label;
    public String score;
		
    public RunItem() { }

    public RunItem(String label, String score) {
        this.label = label;
        this.score = score;
    }
}
