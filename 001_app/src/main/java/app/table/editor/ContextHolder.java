package app.table.editor;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A file chooser given as an object and the method that shows it: the method is called with the
 * parent component and returns the chosen file, or null.
 */
final class ContextHolder implements FileChooser {
   private final Object chooser;
   private final Method method;

   ContextHolder(Object chooser, Method method) {
      this.chooser = chooser;
      this.method = method;
   }

   public File chooseFile(Component parent) {
      try {
         Object r = method.getParameterTypes().length == 0 ? method.invoke(chooser) : method.invoke(chooser, parent);
         return r instanceof File ? (File) r : null;
      } catch (IllegalAccessException e) {
         throw new IllegalStateException(e);
      } catch (InvocationTargetException e) {
         throw new IllegalStateException(e.getCause());
      }
   }
}
