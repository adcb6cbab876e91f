package com.intellij.login.context;

/**
 * The state of the login in progress; it is handed to each {@link com.intellij.login.flow.LoginListener}.
 */
public interface LoginContext {
}
