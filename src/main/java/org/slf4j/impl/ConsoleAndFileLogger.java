/*
 * Implements the slf4j Logger for this project. Every INFO, WARN and ERROR overload funnels into
 * one private log method, which builds a single entry and writes it both to System.err and to
 * InPlaceRollingLogFile. The TRACE and DEBUG methods do nothing, and their is-enabled checks
 * return false, so guarded callers skip building messages. Format overloads first go through
 * MessageFormatter, which fills the {} placeholders. Markers are dropped by the MarkerIgnoringBase
 * parent.
 */
package org.slf4j.impl;

import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes INFO, WARN and ERROR messages to the console (standard error; on Android the console goes
 * to the system log) and appends them to the {@link InPlaceRollingLogFile}. DEBUG and TRACE are
 * off.
 */
final class ConsoleAndFileLogger extends MarkerIgnoringBase {

    /**
     * Fixed because the slf4j base logger class is Serializable.
     */
    private static final long serialVersionUID = 2890411364271693546L;

    ConsoleAndFileLogger(String name) {
        // Stored in the base class's name field; each entry prints it after the level.
        this.name = name;
    }

    private void log(String level, String format, Object... arguments) {
        // E.g. format "got {} of {}" with 3 and 5 gives "got 3 of 5"; a trailing Throwable left
        // over after the placeholders are filled becomes the tuple's throwable and is printed as a
        // stack trace.
        FormattingTuple tuple = MessageFormatter.arrayFormat(format, arguments);
        log(level, tuple.getMessage(), tuple.getThrowable());
    }

    private void log(String level, String message, Throwable t) {
        // Entry shape: level, space, logger name, " - ", message, e.g. "WARN com.example.Foo -
        // disk full".
        StringBuilder line = new StringBuilder()
                .append(level).append(' ').append(name).append(" - ").append(message);
        if (t != null) {
            StringWriter trace = new StringWriter();
            t.printStackTrace(new PrintWriter(trace));
            // The trace is trimmed of its trailing line break and put after a platform line
            // separator, so one entry with an exception spans several lines in both sinks.
            line.append(System.lineSeparator()).append(trace.toString().trim());
        }
        String text = line.toString();
        // The console gets the entry first, then the file gets the identical text.
        System.err.println(text);
        InPlaceRollingLogFile.logToFile(text);
    }

    @Override
    public boolean isTraceEnabled() {
        return false;
    }

    @Override
    public void trace(String msg) {
    }

    @Override
    public void trace(String format, Object arg) {
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
    }

    @Override
    public void trace(String format, Object... arguments) {
    }

    @Override
    public void trace(String msg, Throwable t) {
    }

    @Override
    public boolean isDebugEnabled() {
        return false;
    }

    @Override
    public void debug(String msg) {
    }

    @Override
    public void debug(String format, Object arg) {
    }

    @Override
    public void debug(String format, Object arg1, Object arg2) {
    }

    @Override
    public void debug(String format, Object... arguments) {
    }

    @Override
    public void debug(String msg, Throwable t) {
    }

    @Override
    public boolean isInfoEnabled() {
        return true;
    }

    @Override
    public void info(String msg) {
        // The cast picks the Throwable overload; a bare null would match both private log methods
        // and not compile. The message is not formatted, so braces in it print literally.
        log("INFO", msg, (Throwable) null);
    }

    @Override
    public void info(String format, Object arg) {
        // A single argument is wrapped into the varargs array for the formatting path.
        log("INFO", format, arg);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        log("INFO", format, arg1, arg2);
    }

    @Override
    public void info(String format, Object... arguments) {
        log("INFO", format, arguments);
    }

    @Override
    public void info(String msg, Throwable t) {
        // The message goes straight to output without placeholder substitution, unlike the format
        // overloads.
        log("INFO", msg, t);
    }

    @Override
    public boolean isWarnEnabled() {
        return true;
    }

    @Override
    public void warn(String msg) {
        log("WARN", msg, (Throwable) null);
    }

    @Override
    public void warn(String format, Object arg) {
        log("WARN", format, arg);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        log("WARN", format, arg1, arg2);
    }

    @Override
    public void warn(String format, Object... arguments) {
        log("WARN", format, arguments);
    }

    @Override
    public void warn(String msg, Throwable t) {
        log("WARN", msg, t);
    }

    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    @Override
    public void error(String msg) {
        log("ERROR", msg, (Throwable) null);
    }

    @Override
    public void error(String format, Object arg) {
        log("ERROR", format, arg);
    }

    @Override
    public void error(String format, Object arg1, Object arg2) {
        log("ERROR", format, arg1, arg2);
    }

    @Override
    public void error(String format, Object... arguments) {
        log("ERROR", format, arguments);
    }

    @Override
    public void error(String msg, Throwable t) {
        log("ERROR", msg, t);
    }
}
