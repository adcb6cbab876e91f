// Stand-in for the host platform.
package com.intellij.ide.account.auth;

/** A request to the account service. */
public class AuthRequest {
}
