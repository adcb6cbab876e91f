/*
 * Finds classes that extend or implement a target class by walking class files in directories and
 * archives and reading only their bytecode headers with ASM. The processor visits each root,
 * builds a dotted package name from the directory names as it descends, and checks each class
 * file's superclass and interface chain. It loads every ancestor's bytes from the same file list
 * and caches each verdict. Matching names go to the consumer, and the returned callback is set
 * done or rejected when the walk ends.
 */
package com.intellij.database.util;

import com.intellij.database.DatabaseBundle;
import com.intellij.ide.highlighter.ArchiveFileType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.PerformInBackgroundOption;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.org.objectweb.asm.AnnotationVisitor;
import org.jetbrains.org.objectweb.asm.ClassReader;
import org.jetbrains.org.objectweb.asm.ClassVisitor;
import org.jetbrains.org.objectweb.asm.FieldVisitor;
import org.jetbrains.org.objectweb.asm.MethodVisitor;
import org.jetbrains.org.objectweb.asm.Opcodes;

public final class ClassInheritorsScanner implements Disposable {
  private static final Logger LOG = Logger.getInstance(ClassInheritorsScanner.class);
  /**
   * Holds the indicators of scans started here; only clearQueue removes them, so a finished scan's
   * indicator stays until the next scan or dispose.
   */
  private final ConcurrentLinkedQueue<ProgressIndicator> myIndicators = new ConcurrentLinkedQueue<>();
  private final Class<?> myTargetClass;
  private final Project myProject;

  public ClassInheritorsScanner(@Nullable Project project, @NotNull Class<?> targetClass) {
    myTargetClass = targetClass;
    myProject = project;
  }

  public ActionCallback scanClasses(Supplier<List<VirtualFile>> files, Consumer<String> consumer) {
    return scanClassesInner(false, files, consumer);
  }

  /**
   * With sync set, the scan runs under a modal progress the user can cancel, and this returns once
   * it ends. Otherwise it is queued as a background task whose own progress is not cancellable, so
   * it stops only through a later scan or dispose.
   */
  public ActionCallback scanClassesInner(boolean sync, Supplier<List<VirtualFile>> files, Consumer<String> consumer) {
    clearQueue();
    ProgressManager pm = ProgressManager.getInstance();
    MyProcessor runnable = new MyProcessor(files, consumer, pm);
    String title = DatabaseBundle.message("progress.scan.for.drivers.title");
    if (sync) {
      pm.runProcessWithProgressSynchronously(runnable, title, true, myProject);
    }
    else {
      pm.run(new Task.Backgroundable(myProject, title, false, PerformInBackgroundOption.ALWAYS_BACKGROUND) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          runnable.run();
        }
      });
    }
    // This is usually still pending in the background case; run sets it done after all roots, or
    // rejected if the walk throws.
    return runnable.myCallback;
  }

  /**
   * Opens the entry at a slash-separated path from the first root that has it. Directories are
   * used as they are, archives through their jar root, and other files are skipped. An IOException
   * moves on to later roots, and the caller closes the stream.
   */
  @Nullable
  private static InputStream getResourceAsStream(String url, Collection<VirtualFile> files) {
    for (VirtualFile file : files) {
      VirtualFile root;
      if (file.isDirectory()) {
        root = file;
      }
      else if (file.getFileType() instanceof ArchiveFileType) {
        root = JarFileSystem.getInstance().getJarRootForLocalFile(file);
      }
      else {
        root = null;
      }
      if (root == null) continue;
      VirtualFile child = root.findFileByRelativePath(url);
      if (child == null) continue;
      try {
        return child.getInputStream();
      }
      catch (IOException ignored) {
      }
    }
    return null;
  }

  @Override
  public void dispose() {
    clearQueue();
  }

  /**
   * Cancels every queued indicator; a running processor then stops at its next checkCanceled.
   */
  private void clearQueue() {
    ProgressIndicator i;
    while ((i = myIndicators.poll()) != null) {
      i.cancel();
    }
  }

  /**
   * The package builder and current root are mutable state shared across visitor callbacks, so
   * each instance serves a single scan.
   */
  private final class MyProcessor extends VirtualFileVisitor<Void> implements Runnable {
    final ProgressManager myProgressManager;
    final NotNullLazyValue<List<VirtualFile>> myFiles;
    // 0 = not checked yet, 1 = inheritor, -1 = not an inheritor
    final Object2IntMap<String> myCache = new Object2IntOpenHashMap<>();
    final Consumer<String> myConsumer;
    /**
     * Dotted package of the directory being visited, with a trailing dot, e.g. "com.acme." inside
     * com/acme.
     */
    final StringBuilder myPackage = new StringBuilder();
    final ActionCallback myCallback = new ActionCallback();
    ProgressIndicator myIndicator;
    VirtualFile myRoot;

    MyProcessor(Supplier<List<VirtualFile>> files, Consumer<String> consumer, ProgressManager pm) {
      myProgressManager = pm;
      // The supplier runs once, on first get inside run, and the same list also serves ancestor
      // lookups.
      myFiles = NotNullLazyValue.lazy(files);
      myConsumer = consumer;
    }

    @Override
    public void run() {
      try {
        myIndicator = myProgressManager.getProgressIndicator();
        myIndicators.add(myIndicator);
        myIndicator.setIndeterminate(true);
        JarFileSystem jarFileSystem = JarFileSystem.getInstance();
        for (VirtualFile root : myFiles.get()) {
          myIndicator.checkCanceled();
          // An archive given as a local file is walked through its jar root; when no jar root
          // comes back, the file itself is walked.
          VirtualFile jarRoot = root.isInLocalFileSystem() ? jarFileSystem.getJarRootForLocalFile(root) : root;
          myPackage.setLength(0);
          myRoot = Objects.requireNonNullElse(jarRoot, root);
          VfsUtilCore.visitChildrenRecursively(myRoot, this, RuntimeException.class);
        }
        myCallback.setDone();
      }
      finally {
        // Any exception, cancellation included, skips setDone, so the callback is rejected rather
        // than left pending.
        if (!myCallback.isDone()) {
          myCallback.setRejected();
        }
      }
    }

    @Override
    public void afterChildrenVisited(@NotNull VirtualFile file) {
      // Drops the last segment when a directory is left: for "com.acme." the search starts before
      // the trailing dot, finds index 3 and keeps "com."; with one segment it finds -1 and empties
      // the builder.
      if (!myPackage.isEmpty()) myPackage.setLength(Math.max(0, myPackage.lastIndexOf(".", myPackage.length() - 2) + 1));
    }

    @Override
    public boolean visitFile(@NotNull VirtualFile child) {
      myIndicator.checkCanceled();
      // The walked root and parentless roots add no package segment.
      if (child.getParent() == null || child.equals(myRoot)) return true;
      if (child.isDirectory()) {
        myIndicator.setText(DatabaseBundle.message("progress.scan.for.drivers.text", child.getPath()));
        myIndicator.setText2("");
        String name = child.getName();
        // Names that cannot be a package segment, such as META-INF, are not descended into.
        if (!StringUtil.isJavaIdentifier(name)) return false;
        myPackage.append(name).append(".");
        return true;
      }
      if ("class".equals(child.getExtension())) {
        myIndicator.setText2(DatabaseBundle.message("progress.scan.for.drivers.text2", child.getPresentableName()));
        // Driver.class under com/acme gives "com.acme.Driver", which is then turned into the slash
        // form used by both lookup and ASM.
        String className = myPackage + child.getNameWithoutExtension();
        if (isInheritor(className.replace('.', '/'), myTargetClass.getName().replace('.', '/'), myTargetClass.isInterface())) {
          myIndicator.checkCanceled();
          myConsumer.accept(className);
        }
      }
      return false;
    }

    private InputStream getInputStream(String resource) {
      return getResourceAsStream(resource, myFiles.get());
    }

    /**
     * Recurses up the superclass chain, and for interface targets also through the interface
     * lists. For the interface java/sql/Driver, a class with super java/lang/Object and interfaces
     * [java/sql/Driver] fails the direct test. Its Object lookup finds no bytes, and then the
     * interface loop matches, so the class is cached as 1.
     */
    private boolean isInheritor(String className, String baseClassName, boolean isInterface) {
      boolean inheritor = false;
      int flag = myCache.getInt(className);
      if (flag == 0) {
        String classResource = className + ".class";
        try (InputStream inputStream = getInputStream(classResource)) {
          // A class found in no root returns false without caching, so it is looked up again next
          // time.
          if (inputStream == null) return false;
          Ref<Boolean> result = new Ref<>(Boolean.FALSE);
          ClassReader reader = new ClassReader(inputStream);
          reader.accept(new ClassVisitor(Opcodes.ASM9) {

            @Override
            public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
              // A class file whose declared name differs from its path leaves the result false.
              if (!name.equals(className)) return;
              boolean isIntf = (access & Opcodes.ACC_INTERFACE) != 0;
              if (isIntf && !isInterface) return;
              // This is a direct match when the super name is the target and the
              // class-or-interface kind agrees; otherwise the superclass is tested recursively.
              if (superName != null && isIntf == isInterface && superName.equals(baseClassName) ||
                  superName != null && isInheritor(superName, baseClassName, isInterface)) {
                result.set(Boolean.TRUE);
                return;
              }
              if (isInterface) {
                for (String anInterface : interfaces) {
                  if (anInterface.equals(baseClassName) ||
                      isInheritor(anInterface, baseClassName, true)) {
                    result.set(Boolean.TRUE);
                    return;
                  }
                }
              }
            }

            @Override
            public FieldVisitor visitField(int access, String name, String desc, String signature, Object value) {
              return null;
            }

            @Override
            public MethodVisitor visitMethod(int access, String name, String desc, String signature, String[] exceptions) {
              return null;
            }

            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
              return null;
            }
          }, ClassReader.SKIP_DEBUG);
          inheritor = result.get();
        }
        catch (ProcessCanceledException e) {
          // Cancellation is rethrown so it is neither logged nor cached as a non-inheritor.
          throw e;
        }
        catch (Exception e){
          LOG.warn(e);
        }
        // Unreadable class files are cached as -1 along with real non-inheritors.
        myCache.put(className, inheritor ? 1 : -1);
        return inheritor;
      }
      else {
        inheritor = flag == 1;
        return inheritor;
      }
    }
  }
}
