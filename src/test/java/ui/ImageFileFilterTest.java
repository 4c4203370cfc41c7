/*
 * Checks that the image filter accepts created directories, even dotted ones, and accepts files by
 * a final .jpg, .png or .gif extension in any letter case, while rejecting .jpeg and names where
 * the image extension is not last.
 */
package ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageFileFilterTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void listsFoldersAndJpgPngGifFilesInAnyCaseOnly() throws Exception {
    ImageFileFilter filter = new ImageFileFilter();
    assertTrue(filter.accept(folder.newFolder("maps")));
    assertTrue(filter.accept(folder.newFolder("maps.d")));
    // These files are never created on disk, so acceptance here rests on the name alone.
    for (String name : new String[] {"a.jpg", "b.png", "c.gif", "d.old.png", "h.PNG", "i.Jpg"}) {
      assertTrue(name, filter.accept(new File(folder.getRoot(), name)));
    }
    for (String name : new String[] {"e.txt", "f.jpeg", "g.png.txt"}) {
      assertFalse(name, filter.accept(new File(folder.getRoot(), name)));
    }
  }
}
