/*
 * Single callback, notified when scanning has finished, carrying no result.
 */
package com.nornetec.booga.services;

public interface ScannerListener {
    void scanningFinished();
}
