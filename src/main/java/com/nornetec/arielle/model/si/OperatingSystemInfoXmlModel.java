/*
 * Holds the operating system name, an environment string and the desktop width and height as ints,
 * all final and fixed at construction.
 */
package com.nornetec.arielle.model.si;

/**
 * The operating system part of the legacy system-info XML. The no-arg constructor gives empty
 * names and a 0 x 0 desktop.
 */
public class OperatingSystemInfoXmlModel {

    private final String name;
    private final String windowsEnvironment;
    private final int desktopWidth;
    private final int desktopHeight;

    /**
     * Delegates to the full constructor so the defaults of two empty strings and a 0 by 0 desktop
     * are set in one place.
     */
    public OperatingSystemInfoXmlModel() {
        this("", "", 0, 0);
    }

    public OperatingSystemInfoXmlModel(String name,
            String windowsEnvironment,
            int desktopWidth,
            int desktopHeight) {
        this.name = name;
        this.windowsEnvironment = windowsEnvironment;
        this.desktopWidth = desktopWidth;
        this.desktopHeight = desktopHeight;
    }

    public String getName() {
        return name;
    }

    public String getWindowsEnvironment() {
        return windowsEnvironment;
    }

    public int getDesktopWidth() {
        return desktopWidth;
    }

    public int getDesktopHeight() {
        return desktopHeight;
    }
}
