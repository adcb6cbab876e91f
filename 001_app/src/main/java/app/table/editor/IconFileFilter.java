/*
 * File chooser filter that shows folders and raster image files, chosen by file name extension.
 */
package app.table.editor;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class IconFileFilter extends FileFilter {
    public static final String JPEG = "jpeg";
    public static final String JPG = "jpg";
    public static final String GIF = "gif";
    public static final String TIFF = "tiff";
    public static final String TIF = "tif";
    public static final String PNG = "png";
    public static final String SVG = "svg";
    public static final String SVGZ = "svgz";

    public boolean accept(File file) {
        // Folders always pass, so the user can navigate into them.
        if (file.isDirectory()) {
            return true;
        }

        String extension = getExtension(file);
        if (extension != null) {
            // Matches the six raster extensions, ignoring case; a file without an extension is
            // rejected.
            return extension.equalsIgnoreCase(TIFF)
                    || extension.equalsIgnoreCase(TIF)
                    || extension.equalsIgnoreCase(GIF)
                    || extension.equalsIgnoreCase(JPEG)
                    || extension.equalsIgnoreCase(JPG)
                    || extension.equalsIgnoreCase(PNG);
        }

        return false;
    }

    public String getDescription() {
        return "Icon Files";
    }

    public static String getExtension(File file) {
        String extension = null;
        String name = file.getName();
        int dotIndex = name.lastIndexOf('.');
        // An extension needs a dot that is neither first nor last: photo.PNG gives png, while
        // .hidden and name. give null.
        if (dotIndex > 0 && dotIndex < name.length() - 1) {
            extension = name.substring(dotIndex + 1).toLowerCase();
        }

        return extension;
    }
}
