// Stand-in for the host platform.
package com.intellij.ide.account.service;

/** The account service that requests go to. */
public interface AccountService {
}
