/*
 * Drives OptionsFrame through its private controls, read by reflection, and its package-visible
 * fields, checking defaults, which controls enable which, and how settings round-trip through the
 * ui package's preferences node. Each test clears that node before building a frame and disposes
 * the frame afterwards, so one test's saved keys cannot change another's defaults. The save test
 * writes through the Save button, then builds a second frame to confirm it loads the same values.
 * The close test checks that only Save and Close writes anything. The chooser tests click Open
 * asynchronously, poll until the shared chooser shows, then approve or cancel it on the event
 * thread.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import support.ExitTrap;

/**
 * Opens the options window as Launcher does, on the caller's thread, with the preferences of the
 * test store (java.util.prefs.userRoot).
 */
public class OptionsFrameTest {
  /**
   * Supplies a real file for the chooser to approve in the Open test.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private final Preferences prefs = Preferences.userNodeForPackage(OptionsFrame.class);
  /**
   * Stays null if a test fails before building a frame, which closeWindow allows for.
   */
  private OptionsFrame frame;

  @Before
  public void noSavedSettings() throws Exception {
    // This must run before the frame is built, since the frame loads saved values when
    // constructed.
    prefs.clear();
  }

  @After
  public void closeWindow() {
    if (frame != null) frame.dispose();
  }

  /**
   * Reads a private field of the current frame by name. The cast is unchecked, so a wrong T fails
   * with ClassCastException where the result is used. A misspelled name becomes an
   * IllegalStateException.
   */
  private <T> T control(String name) {
    try {
      Field field = OptionsFrame.class.getDeclaredField(name);
      field.setAccessible(true);
      return (T) field.get(frame);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private boolean enabled(String name) {
    // The explicit type witness is needed because isEnabled is called directly on the result,
    // leaving no target type to infer T from.
    return this.<JComponent>control(name).isEnabled();
  }

  private void click(String name) {
    // doClick fires the action listeners on this thread before returning, so their effects are
    // visible to the next assertion.
    this.<AbstractButton>control(name).doClick();
  }

  private void spin(String name, int value) {
    this.<JSpinner>control(name).setValue(value);
  }

  /**
   * Returns the boxed model value, so assertEquals(0, ...) passes only if the model holds an
   * Integer.
   */
  private Object spinner(String name) {
    return this.<JSpinner>control(name).getValue();
  }

  @Test
  public void opensWithTheDefaultsAndTheFreeEditionLimits() throws Exception {
    frame = new OptionsFrame();
    assertTrue(frame.isShowing());
    JTabbedPane tabs = control("tabbedPane");
    // Joins the first four titles so that one comparison checks both the titles and their order.
    assertEquals("General Terrain Streets Buildings",
        tabs.getTitleAt(0) + " " + tabs.getTitleAt(1) + " " + tabs.getTitleAt(2) + " " + tabs.getTitleAt(3));

    assertEquals(500, frame.citySizeSlider.getValue());
    assertEquals("500 m\u00b2", frame.areaLabel.getText());
    assertEquals(0, spinner("seedSpinner"));
    assertEquals(10, spinner("vertexSpacingSpinner"));
    assertEquals(256, spinner("terrainTexturesSizeSpinner"));
    assertEquals(15, spinner("slopeSpinner"));
    assertEquals(2, spinner("totalMaterialsSpinner"));
    assertTrue(this.<AbstractButton>control("manhattanRadio").isSelected());

    // The free edition: red limits, the slider stops at 500, no high-detail buildings.
    assertEquals(500, frame.citySizeSlider.getMaximum());
    // Each entry packs a field name and the number its text must end with, split at the colon. For
    // example, "terrainLimitLabel:256" reads terrainLimitLabel and expects the text to end in 256.
    for (String label : new String[] {"citySizeLimitLabel:500", "terrainLimitLabel:256", "streetsLimitLabel:1024", "buildingsLimitLabel:256"}) {
      JLabel limit = control(label.split(":")[0]);
      assertTrue(limit.isVisible());
      assertEquals("SCG standard is limited to " + label.split(":")[1], limit.getText());
    }
    assertTrue(this.<JLabel>control("proOnlyLabel").isVisible());
    assertFalse(this.<AbstractButton>control("highDetailBuildingsCheckBox").isSelected());
    assertFalse(enabled("highDetailBuildingsCheckBox"));
    assertFalse(enabled("highPolyCountSpinner"));
  }

  @Test
  public void checkBoxesEnableTheControlsThatDependOnThem() throws Exception {
    frame = new OptionsFrame();
    assertTrue(enabled("sampleSizeSpinner"));
    // Unchecking terrain materials disables the sampling and texture size controls but leaves
    // vertex spacing enabled.
    click("terrainMaterialsCheckBox");
    assertFalse(enabled("sampleSizeSpinner") || enabled("terrainTexturesSizeSpinner") || enabled("samplingSizeLabel"));
    assertTrue(enabled("vertexSpacingSpinner"));
    // Re-checking materials first means the next checks show the effect of generateTerrainCheckBox
    // alone.
    click("terrainMaterialsCheckBox");
    click("generateTerrainCheckBox");
    // Without terrain, its materials box and every terrain size control are off.
    assertFalse(enabled("vertexSpacingSpinner") || enabled("terrainMaterialsCheckBox") || enabled("sampleSizeSpinner")
        || enabled("terrainTexturesSizeLabel"));
    click("generateTerrainCheckBox");
    // Sampling comes back only because materials is checked again; it needs both boxes on.
    assertTrue(enabled("terrainMaterialsCheckBox") && enabled("sampleSizeSpinner"));

    // Random terrain starts on, so the mountains slider is active and the heightmap path is idle
    // until the click flips them.
    assertTrue(enabled("mountainsSlider") && !enabled("heightmapPathField") && !enabled("heightmapOpenButton"));
    click("randomTerrainCheckBox");
    assertTrue(!enabled("mountainsSlider") && enabled("heightmapPathField") && enabled("heightmapOpenButton"));

    click("streetMaterialsCheckBox");
    assertFalse(enabled("streetsTextureSizeSpinner") || enabled("streetsTextureSizeLabel"));
    click("buildingMaterialsCheckBox");
    assertFalse(enabled("totalMaterialsSpinner") || enabled("buildingTexturesSizeSpinner"));
    click("buildingMaterialsCheckBox");
    assertTrue(enabled("totalMaterialsSpinner") && enabled("buildingTexturesSizeLabel"));

    // The area label follows the slider at once, without saving.
    frame.citySizeSlider.setValue(300);
    assertEquals("300 m\u00b2", frame.areaLabel.getText());
  }

  @Test
  public void saveWritesWhatTheWindowAndTheGeneratorRead() throws Exception {
    frame = new OptionsFrame();
    frame.citySizeSlider.setValue(300);
    click("daytimeCheckBox");
    spin("seedSpinner", 42);
    click("terrainMaterialsCheckBox");
    click("randomTerrainCheckBox");
    frame.heightmapPathField.setText("/maps/height.png");
    spin("vertexSpacingSpinner", 25);
    spin("slopeSpinner", 40);
    click("parisRadio");
    click("lowDetailBuildingsCheckBox");
    spin("totalMaterialsSpinner", 5);
    spin("buildingTexturesSizeSpinner", 128);
    frame.populationMapPathField.setText("/maps/people.png");
    // Save writes the settings but keeps the window open.
    click("saveButton");
    assertTrue(frame.isShowing());

    // Comparing sorted sets ignores the order of keys() and fails on any extra or missing key. The
    // set includes untouched settings, so Save writes every setting, not only the changed ones.
    assertEquals(new TreeSet(Arrays.asList("CITY_SIZE_SQUARE_METERS", "IS_DAYTIME", "CITY_SEED",
        "TERRAIN_GENERATE", "TERRAIN_GENERATE_MATERIALS", "TERRAIN_IS_RANDOM", "TERRAIN_HEIGHTMAP_PATH",
        "TERRAIN_MOUNTAINS_PERCENT", "TERRAIN_WATER_PERCENT", "TERRAIN_VERTS_SAMPLE_SIZE", "TERRAIN_PIXEL_SAMPLE_SIZE",
        "TERRAIN_TEXTURES_SIZE", "TERRAIN_MAX_HEIGHT", "STREETS_CREATE_MATERIALS", "STREETS_TEXTURE_SIZE",
        "STREETS_SLOPE_PERCENT", "STREETS_PRESET", "BUILDING_CREATE_LOW_POLY", "BUILDING_CREATE_HIGH_POLY",
        "BUILDING_CREATE_MATERIALS", "BUILDING_TOTAL_HIGH_POLY_MODELS", "BUILDING_TOTAL_MATERIALS",
        "BUILDING_TEXTURES_SIZE", "BUILDING_POPMAP_PATH")), new TreeSet(Arrays.asList(prefs.keys())));
    assertEquals(300, prefs.getInt("CITY_SIZE_SQUARE_METERS", 0));
    assertFalse(prefs.getBoolean("IS_DAYTIME", true));
    assertEquals(42, prefs.getInt("CITY_SEED", 0));
    assertFalse(prefs.getBoolean("TERRAIN_GENERATE_MATERIALS", true));
    // Spinner percentages are stored as fractions: slope 40 becomes 0.4f. The untouched mountains
    // value is stored as 0.7f.
    assertEquals(0.4f, prefs.getFloat("STREETS_SLOPE_PERCENT", 0), 1e-6f);
    assertEquals(0.7f, prefs.getFloat("TERRAIN_MOUNTAINS_PERCENT", 0), 1e-6f);
    assertEquals("Paris", prefs.get("STREETS_PRESET", ""));
    assertEquals(5, prefs.getInt("BUILDING_TOTAL_MATERIALS", 0));

    frame.dispose();
    // A fresh frame has only the stored values to go on, so each check below tests loading. A
    // disabled sampleSizeSpinner shows that the enabling rules are applied to loaded states, not
    // only on clicks.
    frame = new OptionsFrame();
    assertEquals(300, frame.citySizeSlider.getValue());
    assertEquals("300 m\u00b2", frame.areaLabel.getText());
    assertFalse(this.<AbstractButton>control("daytimeCheckBox").isSelected());
    assertEquals(42, spinner("seedSpinner"));
    assertFalse(this.<AbstractButton>control("terrainMaterialsCheckBox").isSelected());
    assertFalse(enabled("sampleSizeSpinner"));
    assertTrue(enabled("heightmapOpenButton"));
    assertEquals("/maps/height.png", frame.heightmapPathField.getText());
    assertEquals(25, spinner("vertexSpacingSpinner"));
    assertEquals(40, spinner("slopeSpinner"));
    assertTrue(this.<AbstractButton>control("parisRadio").isSelected());
    // Stays unchecked because the click before Save cleared it.
    assertFalse(this.<AbstractButton>control("lowDetailBuildingsCheckBox").isSelected());
    assertEquals(5, spinner("totalMaterialsSpinner"));
    assertEquals(128, spinner("buildingTexturesSizeSpinner"));
    assertEquals("/maps/people.png", frame.populationMapPathField.getText());
  }

  @Test
  public void closingWritesOnlyThroughSaveAndClose() throws Exception {
    frame = new OptionsFrame();
    spin("seedSpinner", 7);
    // Close without saving writes nothing, even though the seed changed; ExitTrap is expected to
    // report status 0.
    assertEquals(Integer.valueOf(0), ExitTrap.exitStatus(() -> click("closeButton")));
    assertEquals(0, prefs.keys().length);
    // Closing the window from its title bar takes the same non-writing path.
    assertEquals(Integer.valueOf(0), ExitTrap.exitStatus(
        () -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING))));
    assertEquals(0, prefs.keys().length);

    // Only this path stores the changed seed, read back as 7.
    assertEquals(Integer.valueOf(0), ExitTrap.exitStatus(() -> click("saveAndCloseButton")));
    assertEquals(7, prefs.getInt("CITY_SEED", 0));
  }

  /** Clicks Open... and waits for the shared chooser to show. */
  private void open(String button) throws Exception {
    AbstractButton open = control(button);
    // The chooser is modal, so clicking synchronously would block this thread until it was
    // answered. Polling 100 times at 50 ms waits about five seconds.
    SwingUtilities.invokeLater(open::doClick);
    for (int i = 0; i < 100 && !frame.fileChooser.isShowing(); i++) {
      Thread.sleep(50);
    }
    assertTrue(frame.fileChooser.isShowing());
    assertTrue(frame.fileChooser.getFileFilter() instanceof ImageFileFilter);
  }

  private void answer(boolean approve, File file) throws Exception {
    // Answering on the event thread closes the modal dialog, which lets the queued Open click
    // resume.
    SwingUtilities.invokeAndWait(() -> {
      if (approve) {
        frame.fileChooser.setSelectedFile(file);
        frame.fileChooser.approveSelection();
      } else {
        frame.fileChooser.cancelSelection();
      }
    });
    // Lets the Open button's handler finish after the dialog closes.
    SwingUtilities.invokeAndWait(() -> { });
  }

  @Test
  public void openFillsThePathWithTheChosenFile() throws Exception {
    frame = new OptionsFrame();
    File map = folder.newFile("map.png");
    // Turning random terrain off enables the heightmap Open button, which the loop clicks.
    click("randomTerrainCheckBox");
    for (String[] pair : new String[][] {{"heightmapOpenButton", "heightmapPathField"}, {"populationMapOpenButton", "populationMapPathField"}}) {
      JTextField field = control(pair[1]);
      field.setText("before");
      open(pair[0]);
      // Cancelling must leave the field's previous text untouched.
      answer(false, null);
      assertEquals("before", field.getText());
      open(pair[0]);
      answer(true, map);
      // Approving writes the chosen file's absolute path into the paired field.
      assertEquals(map.getAbsolutePath(), field.getText());
    }
  }
}
