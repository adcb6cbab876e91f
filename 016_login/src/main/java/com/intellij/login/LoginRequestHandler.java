/*
 * Declares a single-method callback that produces an AuthResponse from an AuthRequest using an
 * AccountService, so a lambda can supply it.
 */
package com.intellij.login;

import com.intellij.ide.account.RequestException;
import com.intellij.ide.account.auth.AuthResponse;
import com.intellij.ide.account.auth.AuthRequest;
import com.intellij.ide.account.service.AccountService;

@FunctionalInterface
interface LoginRequestHandler {
    AuthResponse handle(AccountService accountService, AuthRequest authRequest) throws RequestException;
}
