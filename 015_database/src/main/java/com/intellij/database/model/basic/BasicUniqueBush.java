package com.intellij.database.model.basic;

/** A node that roots a bush of the explorer's forest (a data source): it stands once in the forest, in one folder. */
public interface BasicUniqueBush extends BasicNode {
}
