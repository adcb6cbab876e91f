/*
 * Declares only abstract methods, some taking another instance of this interface.
 */
package com.intellij.ide.z.d;

public interface ip {
    void a(ip next);
    int[] b();
    long a(long input);
    void b(long value);
    boolean b(ip end);
}
