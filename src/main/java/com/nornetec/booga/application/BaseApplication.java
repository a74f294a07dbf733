/*
 * Android application base class that holds whichever main activity callers last set, so code
 * holding the application can reach that activity; the getter returns null until a setter call.
 */
package com.nornetec.booga.application;

import android.app.Application;

import com.nornetec.booga.application.activity.AbstractMainActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseApplication extends Application {
    private static final Logger logger = LoggerFactory.getLogger(BaseApplication.class);

    private AbstractMainActivity currentActivity;

    public AbstractMainActivity getCurrentMainActivity() {
        return currentActivity;
    }

    public void setCurrentMainActivity(AbstractMainActivity currentActivity) {
        this.currentActivity = currentActivity;
    }
}
