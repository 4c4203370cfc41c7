/*
 * Runs whole generations and a few of the parts they use, then checks what each run leaves in a
 * temporary output folder. Each test changes the saved preferences that smallQuickCity resets
 * first and calls generate, which runs CityGenerator with standard output and error captured. It
 * then reads back SCG_output.py, the pickles through pickle and the images through read. The
 * preferences node persists between runs and tests, so it is cleared before each test. log and
 * errors hold only the latest run's streams and are replaced by each generate call.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import net.razorvine.pickle.Pickler;
import net.razorvine.pickle.Unpickler;

import app.blender.BlenderMeshBuilder;
import app.blender.TextureGenerator;
import blender.export.BlendType;
import blender.export.Material;
import blender.export.SceneScript;
import blender.export.TexCoord;
import com.vividsolutions.jts.geom.Polygon;
import graph.Edge;
import graph.EdgeAnchor;
import graph.Graph;
import graph.Node;
import growth.CellRegion;
import growth.GrowthModel;
import growth.GrowthTip;
import math.RandomUtil;
import math.Vector2;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.PosixParser;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ui.OptionsFrame;

/**
 * Runs CityGenerator as Launcher joins it: a parsed -generateCity command line, the settings in
 * the options window's preferences node, run() on this thread.
 */
public class CityGeneratorTest {
  /**
   * A fresh temporary folder for each test, holding both the output folder and any input images
   * that image writes.
   */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * The node the options window uses, so the run reads the settings put here as if they had been
   * saved from that window.
   */
  private final Preferences prefs = Preferences.userNodeForPackage(OptionsFrame.class);
  /**
   * Output folder for the no-argument generate; a new empty one is made for each test.
   */
  private File out;
  /**
   * Standard output of the latest generate call, searched for the street and block counts and the
   * error summary.
   */
  private String log;
  /**
   * Standard error of the latest generate call, where failures that stop a run are reported.
   */
  private String errors;

  @Before
  public void smallQuickCity() throws Exception {
    // Removes everything a previous test or a user saved, so only the keys below and each test's
    // own puts are set.
    prefs.clear();
    prefs.putInt("CITY_SEED", 3);
    // A 300 m square keeps runs short, and several tests derive vertex counts and corner
    // coordinates from this 300.
    prefs.putInt("CITY_SIZE_SQUARE_METERS", 300);
    // Terrain, street and building materials and low-poly buildings all start off, so each test
    // turns on only what it checks; texture sizes stay small for speed.
    prefs.putBoolean("TERRAIN_GENERATE", false);
    prefs.putInt("TERRAIN_TEXTURES_SIZE", 32);
    prefs.putBoolean("STREETS_CREATE_MATERIALS", false);
    prefs.putInt("STREETS_TEXTURE_SIZE", 64);
    prefs.putBoolean("BUILDING_CREATE_MATERIALS", false);
    prefs.putBoolean("BUILDING_CREATE_LOW_POLY", false);
    prefs.putInt("BUILDING_TEXTURES_SIZE", 32);
    out = folder.newFolder("out");
  }

  /** Returns SCG_output.py's text, or null when the run wrote none. */
  private String generate() throws Exception {
    return generate(out.getPath());
  }

  /**
   * Declares the four options and parses a -generateCity command line naming outputDir, so
   * CityGenerator gets a CommandLine like one built from real program arguments.
   */
  private String generate(String outputDir) throws Exception {
    Options options = new Options();
    options.addOption("showJavaVersion", false, "");
    options.addOption("showOptions", false, "");
    options.addOption("generateCity", false, "");
    options.addOption("outputDir", true, "");
    CommandLine commandLine = new PosixParser().parse(options, new String[] {"-generateCity", "-outputDir", outputDir});

    // Both streams are swapped for buffers and restored in finally, so a run that throws still
    // leaves the console working for later tests; autoflush sends every print to the buffer at
    // once.
    PrintStream stdout = System.out;
    PrintStream stderr = System.err;
    ByteArrayOutputStream outBuffer = new ByteArrayOutputStream();
    ByteArrayOutputStream errBuffer = new ByteArrayOutputStream();
    System.setOut(new PrintStream(outBuffer, true));
    System.setErr(new PrintStream(errBuffer, true));
    try {
      // run() is called directly on the test thread, so generation has finished or thrown before
      // the buffers are read.
      new CityGenerator(commandLine).run();
    } finally {
      System.setOut(stdout);
      System.setErr(stderr);
    }
    // Reached only after a normal return; when run throws, log and errors keep the previous call's
    // text.
    log = outBuffer.toString();
    errors = errBuffer.toString();
    File script = new File(outputDir, "SCG_output.py");
    // A missing script means the run stopped early; unreadableInputsStopBeforeTheScript relies on
    // this null.
    return script.isFile() ? new String(Files.readAllBytes(script.toPath()), "UTF-8") : null;
  }

  /**
   * Reads one pickle from the output folder, expecting a dictionary at the top, which the
   * unpickler returns as a Map; the stream is closed even when unpickling fails.
   */
  private Map pickle(String name) throws Exception {
    InputStream in = new FileInputStream(new File(out, name));
    try {
      return (Map) new Unpickler().load(in);
    } finally {
      in.close();
    }
  }

  /**
   * Writes a 16 by 16 RGB PNG to the temporary root, outside the output folder, for use as a
   * heightmap or population map.
   */
  private File image(String name, Color color) throws Exception {
    BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 16; x++) {
      for (int y = 0; y < 16; y++) {
        // A null colour draws a left-to-right ramp from black to white.
        int grey = x * 17;
        image.setRGB(x, y, color != null ? color.getRGB() : new Color(grey, grey, grey).getRGB());
      }
    }
    File file = folder.newFile(name);
    ImageIO.write(image, "png", file);
    return file;
  }

  /**
   * Fails with the file's name when ImageIO finds no reader for it and returns null; a file that
   * cannot be read makes ImageIO throw instead.
   */
  private BufferedImage read(String name) throws Exception {
    BufferedImage image = ImageIO.read(new File(out, name));
    assertTrue(name + " missing", image != null);
    return image;
  }

  /** Every image the script loads must be in the output folder. */
  private void assertImagesExist(String script) {
    // Each url=r'...' is a raw Python string, so the captured path is used as written; the class
    // [^']* stops at the closing quote.
    Matcher url = Pattern.compile("url=r'([^']*)'").matcher(script);
    while (url.find()) {
      assertTrue(url.group(1) + " missing", new File(url.group(1)).isFile());
    }
  }

  /**
   * The unpickler gives a vertex as a List or as an Object[], depending on whether it was pickled
   * as a list or a tuple; index 2 is the height.
   */
  private static double height(Object vertex) {
    return ((Number) (vertex instanceof List ? ((List) vertex).get(2) : ((Object[]) vertex)[2])).doubleValue();
  }

  private double highestVertex() throws Exception {
    // Starts at -Double.MAX_VALUE rather than Double.MIN_VALUE, which is positive, so a mesh lying
    // wholly below zero still gives its true top.
    double highest = -Double.MAX_VALUE;
    for (Object vertex : (List) pickle("SCG_mesh_SCG_city").get("verts")) {
      highest = Math.max(highest, height(vertex));
    }
    return highest;
  }

  @Test
  public void randomTerrainWritesItsMeshAndWater() throws Exception {
    prefs.putBoolean("TERRAIN_GENERATE", true);
    String script = generate();

    Map terrain = pickle("SCG_terrain");
    List verts = (List) terrain.get("verts");
    List faces = (List) terrain.get("faces");
    // 10 m between vertices over 300 m: 31 by 31 vertices, 30 by 30 quads.
    assertEquals(31 * 31, verts.size());
    assertEquals(30 * 30, faces.size());
    // Faces come back as tuples, hence Object[], and each index must point into verts.
    for (Object face : faces) {
      for (Object index : (Object[]) face) {
        assertTrue(((Number) index).intValue() < verts.size());
      }
    }
    for (Object vertex : verts) {
      assertTrue(height(vertex) >= 0 && height(vertex) <= 400);
    }
    // The script must load the terrain pickle by the output folder's full path followed by a
    // separator.
    assertTrue(script.contains("pickle.load(open(r'" + out.getPath() + File.separator + "SCG_terrain','rb'))"));
    assertTrue(script.contains("getOrCreateMaterial('SCG_lake_or_sea'), waterMesh)"));
    assertTrue(script.contains("(300,300,198.0)"));
    // The script must call the terrain-building function on a line of its own, not only define it.
    assertTrue(script.contains("SCG_build_terrain()\n"));
  }

  @Test
  public void heightmapTerrainFollowsTheImage() throws Exception {
    prefs.putBoolean("TERRAIN_GENERATE", true);
    prefs.putBoolean("TERRAIN_IS_RANDOM", false);
    prefs.put("TERRAIN_HEIGHTMAP_PATH", image("ramp.png", null).getPath());
    String script = generate();

    List verts = (List) pickle("SCG_terrain").get("verts");
    // x-major: vertex 0 is at x=0, vertex 15*31 at x=150, the last column at x=300.
    double west = height(verts.get(0));
    double middle = height(verts.get(15 * 31));
    double east = height(verts.get(30 * 31));
    // The black west edge must give height 0 and the white east edge 200, each within a metre,
    // with the middle strictly between.
    assertEquals(0, west, 1);
    assertTrue(west < middle && middle < east);
    assertEquals(200, east, 1);
    // The water lies at the water share of the maximum height: 0.3 * 200, in float.
    assertTrue(script.contains("(0,0,60.00"));
  }

  @Test
  public void withoutTerrainTheGroundIsOneFlatQuad() throws Exception {
    String script = generate();
    // With terrain off, the ground is the four corners of the 300 m square at height 0 as one face
    // with the plain terrain material, and no terrain pickle is written.
    assertTrue(script.contains("flatMesh.from_pydata([(0,0,0),(300,0,0),(300,300,0),(0,300,0)], [], [(0,1,2,3)])"));
    assertTrue(script.contains("add_material_to_mesh(getOrCreateMaterial('SCG_ter'), flatMesh)"));
    assertFalse(new File(out, "SCG_terrain").exists());
  }

  @Test
  public void terrainMaterialsWriteTheirMasksAndTextures() throws Exception {
    prefs.putBoolean("TERRAIN_GENERATE", true);
    prefs.putBoolean("TERRAIN_GENERATE_MATERIALS", true);
    String script = generate();

    // Each mask must match TERRAIN_TEXTURES_SIZE, 32, and carry no alpha.
    for (String mask : new String[] {"slope", "height", "underwater"}) {
      BufferedImage image = read("SCG_ter_ma_" + mask + ".png");
      assertEquals(32, image.getWidth());
      assertFalse(image.getColorModel().hasAlpha());
    }
    // The noise map goes through the PNG encoder with colour type 6, keeping its alpha.
    BufferedImage noise = read("SCG_ter_ma_noise.png");
    assertTrue(noise.getColorModel().hasAlpha());
    // Each terrain material must be created and bound to its own mat_ variable in the script.
    for (String material : new String[] {"SCG_lake_or_sea", "SCG_ter_slopes", "SCG_ter_height", "SCG_ter_underwater"}) {
      assertTrue(script.contains("mat_" + material + " = getOrCreateMaterial('" + material + "')"));
    }
    assertTrue(script.contains("tex_SCG_ter_ma_noise.use_color_ramp = True"));
    // The four base textures must be written to the output folder next to the masks.
    for (String texture : new String[] {"Forest_Floor", "Silvery_Blue", "Chamomile_Meadow", "Inundation"}) {
      assertTrue(new File(out, texture + ".png").isFile());
    }
    assertImagesExist(script);
  }

  @Test
  public void streetPresetsGrowStreetsAndBlocks() throws Exception {
    // Both known presets must grow at least one street and one block and report no errors; the
    // regex reads the two counts from consecutive lines, with \R matching any line break.
    for (String preset : new String[] {"Manhattan", "Paris"}) {
      prefs.put("STREETS_PRESET", preset);
      assertTrue(generate() != null);
      Matcher streets = Pattern.compile("(\\d+) street\\(s\\)\\R(\\d+) building block\\(s\\)").matcher(log);
      assertTrue(preset + ": " + log, streets.find());
      assertTrue(Integer.parseInt(streets.group(1)) > 0);
      assertTrue(Integer.parseInt(streets.group(2)) > 0);
      assertFalse(log.contains("Errors"));
    }

    // An unknown preset still yields a script, but with no streets, and its name appears in the
    // error summary.
    prefs.put("STREETS_PRESET", "Tokyo");
    assertTrue(generate() != null);
    assertTrue(log.contains("0 street(s)"));
    assertTrue(log.contains("Errors: [Streets preset unknown: Tokyo]"));
  }

  @Test
  public void streetTipsTakeTheRingSettingsAndACrossedStreetIsReindexedAsItsTwoHalves() {
    GrowthModel streets = new GrowthModel(100, new Graph(), null);
    List tips = new ArrayList();
    // A street east from (5,50) for three 20 m steps crosses the northward street of a hub at
    // (55,35) at (55,50); the hub's streets take two steps.
    tips.addAll(GrowthTip.spawnRing(2, 3, streets, new Vector2(5, 50), 7.5f, 20f, 0.15f, 0, 0, 1, 2));
    tips.addAll(GrowthTip.spawnRing(4, 2, streets, new Vector2(55, 35), 7.5f, 20f, 0.15f, 0, 0, 1, 2));
    streets.grow(tips);
    // Tips 0 and 1 come from the first ring of two, so index 2 is the hub's first tip, expected to
    // run east two 20 m steps to 55 + 2 * 20 = 95.
    List east = ((GrowthTip) tips.get(2)).vertices;
    assertEquals(2, east.size());
    assertEquals(95, ((Node) east.get(1)).position.getX(), 0.001);

    // A probe across the northern half finds that half, not the street it replaced.
    List crossings = streets.findIntersections(new Edge(new Node(50, 52), new Node(60, 52), 1));
    assertEquals(1, crossings.size());
    Edge crossed = ((EdgeAnchor) crossings.get(0)).edge;
    // The half found must be listed among its start node's edges and must end at the crossing,
    // y=50.
    assertTrue(crossed.from.edges.contains(crossed));
    assertEquals(50, crossed.to.position.getY(), 0.001);
  }

  @Test
  public void streetMaterialsWriteTheirMasksAndLayers() throws Exception {
    prefs.putBoolean("STREETS_CREATE_MATERIALS", true);
    String script = generate();

    // Each mask must be written at STREETS_TEXTURE_SIZE, 64, and used as a stencil texture in the
    // script.
    for (String mask : new String[] {"sidewalk", "asphalt", "midlines"}) {
      assertEquals(64, read("SCG_stree_ma_" + mask + ".png").getWidth());
      assertTrue(script.contains("stencil_texture_node.texture = tex_SCG_stree_ma_" + mask));
    }
    // Each street material must be stacked as a layer through a material node.
    for (String material : new String[] {"sidewalk", "asphalt", "midlines"}) {
      assertTrue(script.contains("mat_to_stack_node.material = mat_SCG_streets_" + material));
    }
    // Two base textures of the street materials must also be written.
    assertTrue(new File(out, "Weathered_Stone_Wall.png").isFile());
    assertTrue(new File(out, "Deep_Cave.png").isFile());
    assertImagesExist(script);
  }

  @Test
  public void alphaLayersMixByTheLayerMaterialsAlpha() {
    Material base = new Material("base");
    Material glass = new Material("glass");
    base.addLayer(glass, "glass_mask", BlendType.MIX, TexCoord.UV, true, true);
    String script = Material.createMaterialsScript(Arrays.asList(base, glass), "/out/").toString();
    // Only the script text is checked: the layer's material node must send its Alpha output to
    // both the mix factor and the mix's second colour.
    assertTrue(script.contains("links.new(mat_to_stack_node.outputs['Alpha'], mix_node.inputs['Fac'])"));
    assertTrue(script.contains("links.new(mat_to_stack_node.outputs['Alpha'], mix_node.inputs['Color2'])"));
  }

  @Test
  public void theTransposedBarsAreCentredOnTheirOffset() {
    // The draws drawStripes makes for one pass: shape, bar count, the two spans, the gap, the
    // first stack's offset and start, then the second stack's start and offset.
    RandomUtil.random.setSeed(7);
    // With seed 7 the first draw must exceed 0.2, which selects the bar shape this test traces;
    // the assertion guards that assumption.
    assertTrue(RandomUtil.random.nextFloat() > 0.2f);
    for (int i = 0; i < 2; i++) RandomUtil.random.nextFloat();
    // The span is 30% to 100% of the 200-pixel image, so 60 to 200 pixels.
    int xSpan = (int) (200 * RandomUtil.randomRange(0.3f, 1f));
    for (int i = 0; i < 3; i++) RandomUtil.random.nextFloat();
    // getRGB needs 0 <= x < 200, which seed 7 is expected to give.
    int x = RandomUtil.randomInt(-100, 100);
    int xOffset = (int) RandomUtil.randomRange(0, 160);

    // Reseeding replays the same sequence, so drawStripes makes exactly the draws traced above.
    RandomUtil.random.setSeed(7);
    BufferedImage bars = TextureGenerator.drawStripes(200, 200, true, true, 1, 0.2f);
    // The second stack's first bar stands on column x, xSpan tall and centred on row xOffset.
    for (int y = xOffset - xSpan / 2; y < xOffset - xSpan / 2 + xSpan; y++) {
      assertEquals("row " + y, Color.WHITE.getRGB(), bars.getRGB(x, y));
    }
  }

  @Test
  public void buildingMaterialsComeWithBuildingsOnly() throws Exception {
    prefs.putBoolean("BUILDING_CREATE_MATERIALS", true);
    prefs.putInt("BUILDING_TOTAL_MATERIALS", 2);
    // With materials on but no low-poly buildings, no building textures are written.
    generate();
    assertFalse(new File(out, "SCG_build0_win_col.png").exists());

    prefs.putBoolean("BUILDING_CREATE_LOW_POLY", true);
    String script = generate();
    // Once low-poly buildings are on, each of the two materials must have all six maps at 32
    // pixels and three materials in the script.
    for (int i = 0; i < 2; i++) {
      for (String map : new String[] {"win_col", "win_emit", "win_mask", "win_spec", "win_mir", "bars"}) {
        assertEquals(32, read("SCG_build" + i + "_" + map + ".png").getWidth());
      }
      assertTrue(script.contains("mat_SCG_build" + i + "_base = getOrCreateMaterial"));
      assertTrue(script.contains("mat_SCG_build" + i + "_roof_base = getOrCreateMaterial"));
      assertTrue(script.contains("mat_SCG_build" + i + "_win_mirr = getOrCreateMaterial"));
    }
    // BUILDING_TOTAL_MATERIALS is 2, so numbering stops at build1.
    assertFalse(new File(out, "SCG_build2_bars.png").exists());
    // The first building material must be put on the main mesh.
    assertTrue(script.contains("add_material_to_mesh(getOrCreateMaterial('SCG_build0_base'), mainMesh)"));
    assertImagesExist(script);
  }

  @Test
  public void lowDetailBuildingsFollowThePopulationMap() throws Exception {
    prefs.putBoolean("BUILDING_CREATE_LOW_POLY", true);
    String script = generate();
    Map mesh = pickle("SCG_mesh_SCG_city");
    List verts = (List) mesh.get("verts");
    assertTrue(verts.size() > 0);
    // Every prism has eight vertices and five faces without caps.
    assertEquals(verts.size() / 8 * 5, ((List) mesh.get("faces")).size());
    assertTrue(script.contains("pickle.load(open(r'" + out.getPath() + File.separator + "SCG_mesh_SCG_city','rb'))"));
    // The build call must be the script's very last line.
    assertTrue(script.endsWith("build_mesh_SCG_city()\n"));

    // An empty map keeps every building low; a full one raises them with the block's area.
    prefs.put("BUILDING_POPMAP_PATH", image("empty.png", Color.BLACK).getPath());
    generate();
    double lowest = highestVertex();
    prefs.put("BUILDING_POPMAP_PATH", image("full.png", Color.WHITE).getPath());
    generate();
    double highest = highestVertex();
    assertTrue(lowest <= 22.5);
    assertTrue(lowest + " vs " + highest, highest > 2 * lowest);
  }

  @Test
  public void lowDetailBuildingsScatterTheCountAskedFor() throws Exception {
    // A fixed seed and a street model grown by hand give a known first block to scatter into.
    RandomUtil.random.setSeed(3);
    GrowthModel streets = new GrowthModel(300, new Graph(), null);
    streets.grow(GrowthTip.spawnRing(4, 20, streets, new Vector2(150, 150), 7.5f, 30f, 0.15f, 0.3f, 0.01f, 1.2f, 1.9f));
    CellRegion block = (CellRegion) streets.cells.get(0);
    BlenderMeshBuilder city = new BlenderMeshBuilder("city", false);
    // The last argument, 3, is the building count that the assertion below multiplies by.
    SceneScript.scatterBuildings(city, (Polygon) block.clipped.get(0), 0.5f, block, null, null, null, 3);
    // The builder named city exports to SCG_mesh_SCG_city, the name that pickle reads back.
    city.exportPickle(out.getPath() + File.separator);
    // Each building is a prism with two smaller ones on its roof, eight vertices apiece.
    assertEquals(3 * 3 * 8, ((List) pickle("SCG_mesh_SCG_city").get("verts")).size());
  }

  @Test
  public void theSameSeedGivesTheSameCity() throws Exception {
    prefs.putInt("CITY_SEED", 42);
    prefs.putBoolean("BUILDING_CREATE_LOW_POLY", true);
    prefs.putBoolean("BUILDING_CREATE_MATERIALS", true);
    prefs.putBoolean("STREETS_CREATE_MATERIALS", true);
    // One randomly generated file of each kind: the city mesh, a building texture and a street
    // mask.
    String[] files = {"SCG_mesh_SCG_city", "SCG_build0_win_col.png", "SCG_stree_ma_asphalt.png"};
    generate();
    byte[][] first = new byte[files.length][];
    for (int i = 0; i < files.length; i++) {
      first[i] = content(files[i]);
    }
    // The second run overwrites the same files in the same folder, and each one must match byte
    // for byte.
    generate();
    for (int i = 0; i < files.length; i++) {
      assertArrayEquals(files[i], first[i], content(files[i]));
    }
  }

  /**
   * An image's bytes, or a pickle's data pickled again without a memo: the pickler's memo follows
   * identity hashes, so the same data can be written with different memo entries.
   */
  private byte[] content(String name) throws Exception {
    return name.endsWith(".png") ? Files.readAllBytes(new File(out, name).toPath()) : new Pickler(false).dumps(pickle(name));
  }

  @Test
  public void theFreeEditionCapsStay() throws Exception {
    // The expectations below assume the free edition, so the test stops at once if the flag is
    // set.
    assertFalse(Launcher.isFullEdition);
    // Every setting asks for more than the test expects back: 2000 m, 50 m sampling, 512 and 2048
    // pixel textures, and high-detail buildings.
    prefs.putInt("CITY_SIZE_SQUARE_METERS", 2000);
    prefs.putBoolean("TERRAIN_GENERATE", true);
    prefs.putBoolean("TERRAIN_GENERATE_MATERIALS", true);
    prefs.putInt("TERRAIN_VERTS_SAMPLE_SIZE", 50);
    prefs.putInt("TERRAIN_TEXTURES_SIZE", 512);
    prefs.putBoolean("STREETS_CREATE_MATERIALS", true);
    prefs.putInt("STREETS_TEXTURE_SIZE", 2048);
    prefs.putBoolean("BUILDING_CREATE_HIGH_POLY", true);
    prefs.putBoolean("BUILDING_CREATE_MATERIALS", true);
    prefs.putInt("BUILDING_TEXTURES_SIZE", 512);
    String script = generate();

    // The expected results show the caps: a city corner at 500, terrain masks at 256, street masks
    // at 1024, building maps at 256 and no high-detail meshes.
    assertTrue(script.contains("(500,500,198.0)"));
    assertEquals(256, read("SCG_ter_ma_slope.png").getWidth());
    assertEquals(1024, read("SCG_stree_ma_sidewalk.png").getWidth());
    // A saved high-detail request alone still turns the building materials on, but builds nothing.
    assertEquals(256, read("SCG_build0_bars.png").getWidth());
    assertFalse(script.contains("build_mesh_SCG_build"));
    // No file in the output folder may start with SCG_mesh_, not even the low-detail city, which
    // is off here.
    assertEquals(0, out.list((dir, name) -> name.startsWith("SCG_mesh_")).length);
  }

  @Test
  public void unreadableInputsStopBeforeTheScript() throws Exception {
    File notADirectory = folder.newFile("file.txt");
    // An existing file given as the output folder must stop the run before any script is written;
    // the message quotes the path with a trailing separator.
    assertNull(generate(notADirectory.getPath()));
    assertTrue(errors.contains("(" + notADirectory.getPath() + File.separator + ") is not a directory"));

    prefs.putBoolean("TERRAIN_GENERATE", true);
    prefs.putBoolean("TERRAIN_IS_RANDOM", false);
    // The heightmap is read only when terrain is on and not random, so both are set for this
    // missing file.
    prefs.put("TERRAIN_HEIGHTMAP_PATH", new File(out, "missing.png").getPath());
    assertNull(generate());
    assertTrue(errors.contains("Impossible to load the heightmap"));

    // Terrain is off again, so the missing population map is the only bad input.
    prefs.putBoolean("TERRAIN_GENERATE", false);
    prefs.put("BUILDING_POPMAP_PATH", new File(out, "missing.png").getPath());
    assertNull(generate());
    assertTrue(errors.contains("Impossible to load the population map"));
  }
}
