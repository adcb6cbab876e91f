// Stand-in for the host platform: its repackaged bytecode library, here the library itself (org.ow2.asm).
package org.jetbrains.org.objectweb.asm;

public abstract class MethodVisitor extends org.objectweb.asm.MethodVisitor {
  protected MethodVisitor(int api) {
    super(api);
  }
}
