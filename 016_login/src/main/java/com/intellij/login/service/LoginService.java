package com.intellij.login.service;

/**
 * The service that carries out a login; it is handed to each {@link com.intellij.login.flow.LoginListener}.
 */
public interface LoginService {
}
