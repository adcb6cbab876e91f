/*
 * Checked exception type declaring no fields, constructors or methods of its own.
 */
package com.intellij.license;

public class LicenseException
    extends Exception {
}
