/*
 * Starts a real run through Launcher.main, then polls Swing's frames until the progress window
 * shows and its log ends with either the finished or the failure message. Private widgets of that
 * window are read by reflection to check their text, colours and progress value, and ExitTrap
 * catches System.exit so the exit button can be tested. main returns while the run is still going,
 * which is why generate polls. stopMonitor interrupts any ProgressMonitor thread, disposes the
 * window and restores both console streams after each test.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import support.ExitTrap;
import ui.OptionsFrame;
import ui.ProgressFrame;

/**
 * Starts -generateCity through Launcher.main and reads the progress window it opens.
 */
public class ProgressWindowTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The console streams as they were when the test object was built, put back after each test.
   */
  private final PrintStream stdout = System.out;
  private final PrintStream stderr = System.err;
  /**
   * The window that generate found, disposed after each test.
   */
  private ProgressFrame window;

  @Before
  public void smallCity() throws Exception {
    Preferences prefs = Preferences.userNodeForPackage(OptionsFrame.class);
    // Cleared first so that no setting from another test or from a user leaks in; a small city
    // without terrain or materials keeps the run short.
    prefs.clear();
    prefs.putInt("CITY_SIZE_SQUARE_METERS", 300);
    prefs.putBoolean("TERRAIN_GENERATE", false);
    prefs.putBoolean("STREETS_CREATE_MATERIALS", false);
    prefs.putBoolean("BUILDING_CREATE_MATERIALS", false);
  }

  @After
  public void stopMonitor() {
    // Monitor threads are found by type among all live threads, since the test holds no reference
    // to them.
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread instanceof ProgressMonitor) thread.interrupt();
    }
    if (window != null) window.dispose();
    System.setOut(stdout);
    System.setErr(stderr);
  }

  /** Runs the program and returns the log once the closing message is in it. */
  private StyledDocument generate(String outputDir) throws Exception {
    Launcher.main(new String[] {"-generateCity", "-outputDir", outputDir});
    // Polls every 50 ms for up to 600 rounds, about 30 seconds, before failing.
    for (int i = 0; i < 600; i++) {
      for (Frame frame : Frame.getFrames()) {
        // The window is looked up on every round, since it may not be showing yet in the first
        // ones.
        if (frame instanceof ProgressFrame && frame.isShowing()) window = (ProgressFrame) frame;
      }
      String text = window == null ? "" : window.logPane.getText();
      if (text.contains("SCG has finished") || text.contains("Something went wrong")) {
        // The text shows before its append has finished styling it; let the Swing thread finish.
        SwingUtilities.invokeAndWait(() -> { });
        return window.logPane.getStyledDocument();
      }
      Thread.sleep(50);
    }
    throw new AssertionError("the run did not end");
  }

  private static Color colour(StyledDocument log, String text) throws Exception {
    // Finds the first occurrence of text and reads the foreground colour of the character run that
    // holds its first character.
    int at = log.getText(0, log.getLength()).indexOf(text);
    assertTrue(text, at >= 0);
    return StyleConstants.getForeground(log.getCharacterElement(at).getAttributes());
  }

  /**
   * Reads a private field of the current window by name; the caller's T decides the cast, which is
   * unchecked until the value is used.
   */
  private <T> T part(String name) throws Exception {
    Field field = ProgressFrame.class.getDeclaredField(name);
    field.setAccessible(true);
    return (T) field.get(window);
  }

  @Test
  public void showsTheStepsAndTheLogAndExitEndsTheProgram() throws Exception {
    File out = folder.newFolder("out");
    StyledDocument log = generate(out.getPath());
    // Standard output keeps the log's own dark text colour.
    assertTrue(window.logPane.getForeground().getRed() < 64);
    assertTrue(new File(out, "SCG_output.py").isFile());
    assertEquals(window.logPane.getForeground(), colour(log, "street(s)"));
    assertEquals(window.logPane.getForeground(), colour(log, "SCG has finished"));
    // Gives the Swing thread time to update the step label and progress bar after the log's last
    // line.
    Thread.sleep(200);
    assertEquals("Done!... ", this.<JLabel>part("stepLabel").getText());
    assertEquals(10000, this.<JProgressBar>part("progressBar").getValue());
    assertTrue(this.<JLabel>part("memoryLabel").getText().matches("Memory consumption \\d+ MB / \\d+ MB"));

    AbstractButton exit = part("exitButton");
    // Clicking exit on the Swing thread must ask for exit status 0, which ExitTrap returns instead
    // of ending the JVM.
    assertEquals(Integer.valueOf(0), ExitTrap.exitStatus(exit::doClick));
  }

  @Test
  public void errorsShowInRedAndEndTheRun() throws Exception {
    File notADirectory = folder.newFile("out.txt");
    StyledDocument log = generate(notADirectory.getPath());
    // The error line must be red, while the closing failure message keeps the log's normal colour.
    assertEquals(Color.RED, colour(log, "is not a directory"));
    assertEquals(window.logPane.getForeground(), colour(log, "Something went wrong"));
    assertFalse(log.getText(0, log.getLength()).contains("SCG has finished"));
    // No script may appear in the folder that holds the file.
    assertFalse(new File(folder.getRoot(), "SCG_output.py").exists());
  }
}
