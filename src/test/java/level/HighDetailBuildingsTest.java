package level;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.blender.BlenderMeshBuilder;
import blender.export.SceneScript;
import com.vividsolutions.jts.geom.Polygon;
import graph.Graph;
import growth.CellRegion;
import growth.GrowthModel;
import growth.GrowthTip;
import math.RandomUtil;
import math.Vector2;
import net.razorvine.pickle.Unpickler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * High-detail buildings are full-edition only, so CityGenerator never builds them here; this
 * test starts behind that check and calls the parts the generator would.
 */
public class HighDetailBuildingsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void layersArePlacedAsInstancesOfTheBuiltParts() throws Exception {
    RandomUtil.random.setSeed(5);
    LevelBuilder level = new LevelBuilder();
    level.build(2, 50, Arrays.asList("SCG_build0_base"), Arrays.asList("SCG_build0_roof_base"));
    List parts = level.getParts();
    // Each group stacks two to five layers, each a part of its own.
    assertTrue(parts.size() >= 4 && parts.size() <= 10);

    GrowthModel streets = new GrowthModel(300, new Graph(), null);
    streets.grow(GrowthTip.spawnRing(4, 20, streets, new Vector2(150, 150), 7.5f, 30f, 0.15f, 0.3f, 0.01f,
        (float) Math.PI * 0.4f, (float) Math.PI * 0.6f));
    assertFalse(streets.cells.isEmpty());
    for (Object cell : streets.cells) {
      CellRegion region = (CellRegion) cell;
      for (Object polygon : region.clipped) {
        SceneScript.scatterLayers(level, null, 0, (Polygon) polygon, 1f, region);
      }
    }

    int instances = 0;
    for (Object part : parts) {
      // Each part gets a folder of its own, so its one pickle is the only file there.
      File partFolder = folder.newFolder();
      String directory = partFolder.getPath() + File.separator;
      BlenderMeshBuilder builder = (BlenderMeshBuilder) part;
      builder.exportPickle(directory);
      String script = builder.buildScript(true);
      File[] pickles = partFolder.listFiles();
      assertEquals(1, pickles.length);
      assertTrue(script.contains("pickle.load(open(r'" + directory + pickles[0].getName() + "','rb'))"));

      FileInputStream in = new FileInputStream(pickles[0]);
      Map data = (Map) new Unpickler().load(in);
      in.close();
      List positions = (List) data.get("instancesPos");
      assertEquals(positions.size(), ((List) data.get("instancesRot")).size());
      assertTrue(((Map) data.get("facesMaterial")).containsKey("SCG_build0_base"));
      // Placed parts become vertex duplis of their mesh; unplaced ones get no dupli object.
      assertEquals(positions.size() > 0, script.contains("dupliObject.dupli_type = 'VERTS'"));
      instances += positions.size();
    }
    assertTrue(instances > 0);
  }
}
