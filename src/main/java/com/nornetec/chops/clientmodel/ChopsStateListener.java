package com.nornetec.chops.clientmodel;

/**
 * Receives every published transition of the chops client.
 */
public interface ChopsStateListener {

  void onTransition(ChopsTransition transition);
}
