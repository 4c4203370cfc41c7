package ui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public final class ImageFileFilter extends FileFilter
{
    public boolean accept(File file)
    {
        boolean b;
        // A name without a dot gives a single part, so the whole name is treated as the extension.
        String[] nameParts = file.getName().split("\\.");
        String extension = nameParts[(-1 + nameParts.length)];

        // The match is case-sensitive, so "photo.JPG" is only accepted if it is a directory.
        if ((extension.equals("jpg")) || (extension.equals("png")) || (extension.equals("gif")))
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
