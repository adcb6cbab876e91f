package com.intellij.database.model.basic;

/** A view. */
public interface BasicView extends BasicTableOrView {
}
