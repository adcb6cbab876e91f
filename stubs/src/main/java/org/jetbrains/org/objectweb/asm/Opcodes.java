// Stand-in for the host platform: its repackaged bytecode library, here the library itself (org.ow2.asm).
package org.jetbrains.org.objectweb.asm;

public interface Opcodes extends org.objectweb.asm.Opcodes {
}
