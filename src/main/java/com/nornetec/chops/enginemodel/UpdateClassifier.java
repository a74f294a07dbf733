package com.nornetec.chops.enginemodel;

/**
 * Extra facts about an update.
 */
public enum UpdateClassifier {
    /**
     * The target version can be installed from a sideloaded package.
     */
    SIDELOADABLE
}
