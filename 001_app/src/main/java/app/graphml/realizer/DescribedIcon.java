package app.graphml.realizer;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An {@link ImageIcon} that carries an additional description string.
 */
class DescribedIcon extends ImageIcon {
    /**
     * Held apart from ImageIcon's own description, so getIconDescription and getDescription can
     * differ.
     */
    String description;

    /**
     * Creates an icon from the specified URL.
     *
     * @param uRL A uRL.
     * @param description The description for the icon.
     */
    public DescribedIcon(URL uRL, String description) {
        super(uRL);
        this.description = description;
    }

    /**
     * Creates an icon from the specified file.
     *
     * @param imageFile A pathname string.
     * @param description The description for the icon.
     */
    public DescribedIcon(String imageFile, String description) {
        super(imageFile);
        this.description = description;
    }

    /**
     * Returns the description.
     * @return The description.
     */
    public String getIconDescription() {
        return description;
    }
}
