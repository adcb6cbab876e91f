/*
 * Checked login-flow exception that also holds a class-wide Handler array, read and replaced
 * through static accessors.
 */
package com.intellij.login.flow;

import com.intellij.ide.account.Handler;

public class LoginException extends Exception {

    private static Handler[] handlers;

    static {
        // Starts handlers as a one-slot array whose slot is null.
        if (getHandlers() == null) {
            setHandlers(new Handler[1]);
        }
    }

    public LoginException() {
        super();
    }

    public LoginException(Throwable cause) {
        super(cause);
    }

    public static void setHandlers(Handler[] handlers) {
        // Stores the caller's array reference itself.
        LoginException.handlers = handlers;
    }

    public static Handler[] getHandlers() {
        return handlers;
    }
}
