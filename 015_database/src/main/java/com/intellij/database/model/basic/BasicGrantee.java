package com.intellij.database.model.basic;

/** Who grants are given to: a user or a role. */
public interface BasicGrantee extends BasicNamedElement {
}
