package com.intellij.database.model.basic;

/** A login of the server: a user (or role) that connects and is given a password. */
public interface BasicLogin extends BasicNamedElement {
}
