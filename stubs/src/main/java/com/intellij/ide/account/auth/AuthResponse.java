// Stand-in for the host platform.
package com.intellij.ide.account.auth;

/** The account service's answer to a request. */
public class AuthResponse {
}
