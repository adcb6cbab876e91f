package app.table.editor;

import java.io.File;
import java.lang.reflect.Method;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A factory for creating file dialogs.
 *
 */
class FileChooserFactory {

	private FileChooserFactory() {
		super();
	}

	/**
	 * Sets the current directory of a file chooser
	 */
	static void setDirectory(FileChooser chooser, File dir) {
		// Only a chooser backed by a JFileChooser takes the directory. Any other chooser ignores
		// it.
		if (chooser instanceof FileChooserRunner) {
			((FileChooserRunner)chooser).chooser.setCurrentDirectory(dir);
		}
	}

	/**
	 * Lookup order: a JFileChooser stored under the title key is reused. Otherwise a Method under
	 * the extension key is used, if an object is also stored under the title key. Otherwise a new
	 * open dialog is built.
	 */
	static FileChooser createChooser( final Flags option, final FileChooserSpec kind) {
		final Object fc = option.getAttribute(kind.getTitle());
		if (fc instanceof JFileChooser) {
			return new FileChooserRunner((JFileChooser)fc);
		}
		final Object method = option.getAttribute(kind.getExtension());
		if (method instanceof Method && fc != null) {
			return new ContextHolder(fc, (Method)method);
		}
		
		final JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		FileFilter filter = kind.createFileFilter(option);
		// A null filter leaves the chooser's default filters unchanged.
		if (filter != null) {
			fileChooser.addChoosableFileFilter(filter);
			fileChooser.setFileFilter(filter);
		}
		return new FileChooserRunner(fileChooser);
	}


	/**
	 * The chooser of an image or icon option: the model names the attributes that hold a chooser
	 * of the application's own, and gives the file filter.
	 */
	static FileChooser createChooser( final Flags option, final OptionModel model) {
		return createChooser(option, new FileChooserSpec() {
			public String getTitle() {
				return model.getFileChooserKey();
			}

			public String getExtension() {
				return model.getFileChooserMethodKey();
			}

			public FileFilter createFileFilter(Flags flags) {
				return model.getFileFilter(flags);
			}
		});
	}
}
