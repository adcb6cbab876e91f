package app.config;

import java.io.PrintStream;

/**
 * Writes the library's messages to standard error, each with its level.
 */
public final class Logger {
    static PrintStream out = System.err;

    private Logger() {
    }

    public static void log(Object message) {
        out.println(message);
    }

    /**
     * A message at the given level (0 the most detailed).
     */
    public static void log(int level, Object message) {
        out.println(level + ": " + message);
    }

    public static void info(Object message) {
        out.println("INFO: " + message);
    }

    public static void info(Object source, Object message) {
        out.println("INFO: " + source.getClass().getName() + ": " + message);
    }

    public static void warn(Object message) {
        out.println("WARNING: " + message);
    }

    public static void warning(Object message) {
        warn(message);
    }

    public static void error(Object message) {
        out.println("ERROR: " + message);
    }

    public static void exception(Throwable t) {
        out.println("ERROR: " + t);
        t.printStackTrace(out);
    }
}
