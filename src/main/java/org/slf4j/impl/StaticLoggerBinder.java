/*
 * Binds slf4j to ConsoleAndFileLogger: slf4j obtains the singleton through getSingleton, and the
 * binder acts as its own logger factory, so getLoggerFactory returns this. getLogger keeps one
 * logger per name in a concurrent map.
 */
package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.spi.LoggerFactoryBinder;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The project's slf4j 1.7 binding: every logger is a {@link ConsoleAndFileLogger}, one per name.
 */
public final class StaticLoggerBinder implements LoggerFactoryBinder, ILoggerFactory {

    private static final StaticLoggerBinder SINGLETON = new StaticLoggerBinder();

    /**
     * The slf4j API version this binding is compiled for; slf4j reads this field.
     */
    public static String REQUESTED_API_VERSION = "1.6.99";

    /**
     * Grows by one entry per distinct logger name and is never cleared.
     */
    private final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap<>();

    public static StaticLoggerBinder getSingleton() {
        return SINGLETON;
    }

    private StaticLoggerBinder() {
    }

    @Override
    public ILoggerFactory getLoggerFactory() {
        return this;
    }

    @Override
    public String getLoggerFactoryClassStr() {
        return StaticLoggerBinder.class.getName();
    }

    @Override
    public Logger getLogger(String name) {
        Logger logger = loggers.get(name);
        if (logger == null) {
            Logger created = new ConsoleAndFileLogger(name);
            // putIfAbsent settles the race when two threads ask for the same new name: both get
            // the logger stored first, and the other one created is dropped.
            logger = loggers.putIfAbsent(name, created);
            if (logger == null) {
                logger = created;
            }
        }
        return logger;
    }
}
