/*
 * Swing file-chooser filter that shows directories and any file whose last dot-separated name part
 * is jpg, png or gif.
 */
package ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class ImageFileFilter extends FileFilter
{
    public boolean accept(File file)
    {
        boolean b;
        // A name without a dot yields a single part, so the whole name is compared as the
        // extension.
        String[] nameParts = file.getName().split("\\.");
        String extension = nameParts[nameParts.length - 1];

        // The match ignores case, so "photo.JPG" is accepted too.
        if ((extension.equalsIgnoreCase("jpg")) || (extension.equalsIgnoreCase("png")) || (extension.equalsIgnoreCase("gif")))
            b = true;
        else if (file.isDirectory())
            b = true;
        else
            b = false;

        return b;
    }

    public String getDescription()
    {
        return "Image files (*.jpg, *.png, *.gif)";
    }
}
