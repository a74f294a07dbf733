/*
 * Answers a stateless4j guard with true only when the engine's LockingUtil reports no current
 * locks. Otherwise it logs the open locks and rejects the trigger.
 */
package com.nornetec.chops.client;

import com.nornetec.chops.engine.impl.LockingUtil;
import com.github.oxo42.stateless4j.delegates.FuncBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class IsChopsEngineIdle implements FuncBoolean {

  private static final Logger log = LoggerFactory.getLogger(IsChopsEngineIdle.class);

  /**
   * The class holds no state, so a single shared instance serves every guard.
   */
  public static final FuncBoolean FUNC = new IsChopsEngineIdle();

  @Override
  public boolean call() {
    boolean retval = true;
    // Any open lock, even just one, makes the guard refuse the transition.
    if (LockingUtil.getCurrentLocks().size() > 0) {
      log.info("Chops Engine locks open when they shouldn't be. "
          + "Trigger not accepted to avoid further mess. {}", LockingUtil.getCurrentLocks());
      retval = false;
    }
    return retval;
  }
}
