/*
 * Builds a city scene for Blender on its own thread. It reads the options from user Preferences,
 * makes a terrain or a flat ground quad, grows a street network, then creates building materials
 * and meshes. Textures, mesh data and one Python script go into the output folder given on the
 * command line. A single StringBuilder collects script fragments in stage order, while
 * blenderMaterials and textureImportList gather materials and bundled texture names from every
 * stage and are emitted near the end. Progress is published through volatile step and status
 * fields read by the getters, and the script file is written only after every stage finishes.
 */
package main;

import blender.export.BlendType;
import blender.export.Material;
import blender.export.MaterialChannel;
import blender.export.SceneScript;
import blender.export.TexCoord;
import blender.export.TextureSlot;

import app.blender.BlenderMeshBuilder;
import app.blender.TextureGenerator;

import com.objectplanet.image.PngEncoder;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Polygon;

import graph.Graph;
import growth.CellRegion;
import growth.GrowthModel;
import growth.GrowthTip;
import level.LevelBuilder;
import math.RandomUtil;
import math.Vector2;
import terrain.TerrainGenerator;
import ui.OptionsFrame;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;

import org.apache.commons.cli.CommandLine;

final class CityGenerator extends ProgressTask {
  /**
   * Set to -1 in run and raised once per stage plus once at the end, so a finished run leaves it
   * equal to totalSteps.
   */
  private volatile int currentStep;
  /**
   * Volatile so that values written by the generating thread are visible to other threads calling
   * the getters; 100 holds only until run recomputes it.
   */
  private volatile int totalSteps = 100;
  private volatile String status = "Generating city";
  /**
   * Supplies the outputDir option, the folder that receives every generated file and the script.
   */
  private CommandLine commandLine;

  public CityGenerator(CommandLine commandLine) {
    this.commandLine = commandLine;
  }

  @Override
  public final int getTotalSteps() {
    return totalSteps;
  }

  @Override
  public final int getCurrentStep() {
    return currentStep;
  }

  @Override
  public final String getStatus() {
    return status;
  }

  @Override
  public final void run() {
    String temporaryOutput = "";
    // One try wraps the whole run, so an IOException or any other exception ends generation with a
    // printed message instead of escaping the thread.
    try {
      // Collects nonfatal problems, such as an unknown street preset; they are printed at the end
      // and do not stop generation.
      List errors = new ArrayList();

      Preferences preferences = Preferences.userNodeForPackage(OptionsFrame.class);
      // Side length of the square city in meters; when Launcher.isFullEdition is false it is
      // capped at 500.
      int citySize = preferences.getInt("CITY_SIZE_SQUARE_METERS", 500); //in meters, a square
      if (!Launcher.isFullEdition) citySize = Math.min(500, citySize);
      boolean isDay = preferences.getBoolean("IS_DAYTIME", true);

      int seed = preferences.getInt("CITY_SEED", 0);
      // A seed of 0 means none was chosen, so RandomUtil.random is left as it is; any other value
      // reseeds it before the random draws below.
      if (seed != 0) RandomUtil.random.setSeed(seed);

      //Terrain params
      boolean terrainGenerate = preferences.getBoolean("TERRAIN_GENERATE", true);
      // Terrain materials read maps from the terrain generator built below, so they are off
      // whenever terrain generation is off.
      boolean terrainGenerateMaterials = terrainGenerate && preferences.getBoolean("TERRAIN_GENERATE_MATERIALS", false);
      boolean terrainRandom = preferences.getBoolean("TERRAIN_IS_RANDOM", true);
      String terrainHeightmap = preferences.get("TERRAIN_HEIGHTMAP_PATH", "");
      float terrainMountains = preferences.getFloat("TERRAIN_MOUNTAINS_PERCENT", 0.7f);
      float terrainWater = preferences.getFloat("TERRAIN_WATER_PERCENT", 0.3f);
      int terrainSamplePixel = preferences.getInt("TERRAIN_PIXEL_SAMPLE_SIZE", 5);
      int terrainSampleVerts = preferences.getInt("TERRAIN_VERTS_SAMPLE_SIZE", 10);
      // Stored as an int in preferences and widened to float for the generator.
      float terrainMaxHeight = preferences.getInt("TERRAIN_MAX_HEIGHT", 200);
      int terrainTextureResolution = preferences.getInt("TERRAIN_TEXTURES_SIZE", 256);
      if (!Launcher.isFullEdition) terrainTextureResolution = Math.min(256, terrainTextureResolution);

      //street
      boolean streetGenerateMaterials = preferences.getBoolean("STREETS_CREATE_MATERIALS", true);
      float streetMaxSlope = preferences.getFloat("STREETS_SLOPE_PERCENT", 0.15f);
      int streetTextureResolution = preferences.getInt("STREETS_TEXTURE_SIZE", 512);
      if (!Launcher.isFullEdition) streetTextureResolution = Math.min(1024, streetTextureResolution);
      String streetPreset = preferences.get("STREETS_PRESET", "Manhattan");

      //Buildings
      int buildingTextures = preferences.getInt("BUILDING_TEXTURES_SIZE", 512);
      if (!Launcher.isFullEdition) buildingTextures = Math.min(256, buildingTextures);
      int buildingTotalMaterials = preferences.getInt("BUILDING_TOTAL_MATERIALS", 2);
      boolean buildingCreateLowPoly = preferences.getBoolean("BUILDING_CREATE_LOW_POLY", true);
      boolean buildingCreateHighPoly = preferences.getBoolean("BUILDING_CREATE_HIGH_POLY", false);
      // Materials are made only when at least one kind of building mesh is requested, because only
      // the building stages consume their names.
      boolean buildingMaterials = preferences.getBoolean("BUILDING_CREATE_MATERIALS", true) && (buildingCreateLowPoly || buildingCreateHighPoly);
      if (!Launcher.isFullEdition) buildingCreateHighPoly = false;
      int totalHighPolyModels = preferences.getInt("BUILDING_TOTAL_HIGH_POLY_MODELS", 2);
      String buildingPopulationMap = preferences.get("BUILDING_POPMAP_PATH", "");

      // Every output path below is made by plain concatenation onto this prefix, so it must end
      // with the platform separator.
      temporaryOutput = this.commandLine.getOptionValue("outputDir") + System.getProperty("file.separator");
      // Fragments are appended in this order: terrain or flat ground, materials, low-poly
      // buildings, then high-poly parts.
      StringBuilder finalScript = new StringBuilder("#Temporary SCG output, you can delete safely :)\n");
      finalScript.append("from suicidator_city_generator_0_5_4_Free import *\n");

      // For example, with terrain on, terrain materials off, street materials on, building
      // materials on and low-poly meshes on: 1+1+1+1+1 = 5 steps.
      totalSteps = 1;
      if (terrainGenerate) totalSteps++;
      if (terrainGenerateMaterials) totalSteps++;
      if (streetGenerateMaterials) totalSteps++;
      if (buildingMaterials) totalSteps++;
      if (buildingCreateLowPoly || buildingCreateHighPoly) totalSteps++;
      // Starts at -1 because each stage increments before it works, so the first stage reports
      // step 0.
      currentStep = -1;

      List<Material> blenderMaterials = new ArrayList<Material>();
      // A TreeSet, so a bundled texture chosen several times is copied only once, and the copies
      // happen in sorted name order.
      Set<String> textureImportList = new TreeSet<String>();
      // Checked after the step count is set; on failure run returns before any file is written,
      // and status keeps its initial text.
      if (!new File(temporaryOutput).isDirectory()) {
        System.err.println("Blender's temporary output directory (" + temporaryOutput + ") is not a directory, check your Blender options");
        return;
      }

      //Terrain related variables
      String terrainMaterialName = "SCG_ter";
      String seaMaterialName = "SCG_lake_or_sea";
      // Stays null when terrain generation is off, and that null is passed on to GrowthModel,
      // scatterBuildings and scatterLayers.
      TerrainGenerator terrain = null;

      // Always the first material in the list; the flat ground, the generated terrain and every
      // street layer refer to it by this name.
      Material defaultMaterial = new Material(terrainMaterialName);
      blenderMaterials.add(defaultMaterial);

      if (terrainGenerate) {
        currentStep++;
        status = "Generating terrain mesh";
        // The random branch passes two values drawn from -9E06..9E06 together with the height,
        // mountain and water settings; otherwise the heightmap image at the configured path is
        // used.
        if (terrainRandom) {
          terrain = new TerrainGenerator(citySize,
                  RandomUtil.randomRange(-9E06f, 9E06f),
                  RandomUtil.randomRange(-9E06f, 9E06f),
                  0.001f,
                  terrainMaxHeight, 12,
                  terrainMountains,
                  terrainWater,
                  citySize * 0.5f);
        } else {
          try {
            BufferedImage image = ImageIO.read(new File(terrainHeightmap));
            terrain = new TerrainGenerator(citySize, image, terrainMaxHeight, terrainWater);
          } catch (IOException e) {
            // A missing or unreadable heightmap ends run here, so no script is produced.
            System.err.println("Impossible to load the heightmap (" + terrainHeightmap + ") does it exist?");
            return;
          }
        }

        // Checked after the possibly long terrain construction, so an interrupt stops work before
        // the mesh is exported.
        if (interrupted()) return;
        terrain.exportMesh(temporaryOutput, terrainSampleVerts);
        // The fragment returned by buildScript receives the names of both the terrain and the sea
        // material.
        finalScript.append(terrain.buildScript(terrainMaterialName, seaMaterialName));

      } else {
        StringBuilder builder = new StringBuilder("\ndef SCG_build_flat_terrain():\n");
        builder.append("\tset_mode('OBJECT')\n");
        builder.append("\tflatMesh = getOrCreateMesh(name='SCG_flat_ground')\n");
        builder.append("\tflatObject = getOrCreateObject('SCG_flat_ground', flatMesh)\n");
        builder.append("\tclearMeshOfObject('SCG_flat_ground')\n");
        // One quad covering the city, e.g. citySize 500 gives corners
        // (0,0,0),(500,0,0),(500,500,0),(0,500,0) and the single face (0,1,2,3).
        builder.append("\tflatMesh.from_pydata([(0,0,0),(" + citySize + ",0,0),(" + citySize + "," + citySize + ",0),(0," + citySize + ",0)], [], [(0,1,2,3)])\n");
        builder.append("\tflatMesh.update()\n");
        builder.append("\tadd_material_to_mesh(getOrCreateMaterial('" + terrainMaterialName + "'), flatMesh)\n");
        // The function is called right after its definition, so the flat ground is built when the
        // script runs.
        builder.append("SCG_build_flat_terrain()\n");
        finalScript.append(builder.toString());
      }


      // Reachable only when terrainGenerate is true, so terrain is non-null here.
      if (terrainGenerateMaterials) {
        if (interrupted()) return;
        currentStep++;
        status = "Generating terrain materials";

        // Indexes 0..3 are written as the slope, height, underwater and noise maps; each file name
        // minus .png is the texture name used by the layers and slots below, so the two must
        // match.
        BufferedImage[] terrainMaps = terrain.renderMaps(terrainTextureResolution, terrainSamplePixel);
        PngEncoder png = new PngEncoder(6, 1);

        PngEncoder normal = new PngEncoder(2, 1);
        try (FileOutputStream out = new FileOutputStream(new File(temporaryOutput + terrainMaterialName + "_ma_slope.png"))) { normal.encode(terrainMaps[0], out); }
        try (FileOutputStream out = new FileOutputStream(new File(temporaryOutput + terrainMaterialName + "_ma_height.png"))) { normal.encode(terrainMaps[1], out); }
        try (FileOutputStream out = new FileOutputStream(new File(temporaryOutput + terrainMaterialName + "_ma_underwater.png"))) { normal.encode(terrainMaps[2], out); }
        // The noise map uses its own encoder, configured differently from the one used for the
        // three masks.
        try (FileOutputStream out = new FileOutputStream(new File(temporaryOutput + terrainMaterialName + "_ma_noise.png"))) { png.encode(terrainMaps[3], out); }

        //sea/lake material
        Material seaMaterial = new Material(seaMaterialName);
        // Hue, saturation and brightness are drawn from RandomUtil, the last two clamped to 0..1,
        // and then converted to an RGB Color.
        seaMaterial.diffuseColor = new Color(
                Color.HSBtoRGB(RandomUtil.randomTriangular(0.6f, 0.1f),
                        RandomUtil.randomClamped(0.5f, 0.5f, 0f, 1f),
                        RandomUtil.randomClamped(0.8f, 0.2f, 0f, 1f))
        );
        String[] seaMaterials = new String[]{"Blue_Water", "Natural_Pool", "Theres_Life_Down_There"};
        // Picks one of the three bundled water textures; its _mirr variant drives the mirror
        // channel.
        String seaTexture = seaMaterials[RandomUtil.randomInt(0, seaMaterials.length)];
        textureImportList.add(seaTexture + ".png");
        // Tiling scales with the city, e.g. 500 m gives 50 repeats on each axis.
        seaMaterial.addSlot(new TextureSlot(citySize / 10f, citySize / 10f, seaTexture, TexCoord.ORCO, MaterialChannel.COLOR_DIFFUSE));
        seaMaterial.addSlot(new TextureSlot(citySize / 10f, citySize / 10f, seaTexture + "_mirr", TexCoord.ORCO, MaterialChannel.RAYMIR));
        textureImportList.add(seaTexture + "_mirr.png");
        blenderMaterials.add(seaMaterial);

        //grass
        defaultMaterial.addSlot(new TextureSlot(citySize / 10f, citySize / 10f, "Forest_Floor", TexCoord.ORCO, MaterialChannel.COLOR_DIFFUSE));
        textureImportList.add("Forest_Floor.png");
        // The noise map written above is subtracted from the grass color through a color ramp,
        // using scale 1 so it covers the terrain once.
        TextureSlot underwaterGrass = new TextureSlot(1.0f, 1.0f, terrainMaterialName + "_ma_noise", TexCoord.ORCO, MaterialChannel.COLOR_DIFFUSE);
        underwaterGrass.blendType = BlendType.SUBTRACT;
        underwaterGrass.useColorRamp = true;
        defaultMaterial.addSlot(underwaterGrass);

        //slope
        Material slopesMaterial = new Material(terrainMaterialName + "_slopes");
        slopesMaterial.addSlot(new TextureSlot(100f, 100f, "Silvery_Blue", TexCoord.ORCO, MaterialChannel.COLOR_DIFFUSE));
        textureImportList.add("Silvery_Blue.png");
        blenderMaterials.add(slopesMaterial);

        //height
        Material heightMaterial = new Material(terrainMaterialName + "_height");
        heightMaterial.addSlot(new TextureSlot(100f, 100f, "Chamomile_Meadow", TexCoord.ORCO, MaterialChannel.COLOR_DIFFUSE));
        blenderMaterials.add(heightMaterial);
        textureImportList.add("Chamomile_Meadow.png");

        //underwater
        Material underwaterMaterial = new Material(terrainMaterialName + "_underwater");
        underwaterMaterial.addSlot(new TextureSlot(100f, 100f, "Inundation", TexCoord.ORCO, MaterialChannel.COLOR_DIFFUSE));
        blenderMaterials.add(underwaterMaterial);
        textureImportList.add("Inundation.png");

        // Each layer blends its material over the terrain material using the matching mask image
        // written above, and refers to that image by its file name.
        defaultMaterial.addLayer(slopesMaterial, terrainMaterialName + "_ma_slope", BlendType.MIX, TexCoord.ORCO, false, false);
        defaultMaterial.addLayer(heightMaterial, terrainMaterialName + "_ma_height", BlendType.MIX, TexCoord.ORCO, false, false);
        defaultMaterial.addLayer(underwaterMaterial, terrainMaterialName + "_ma_underwater", BlendType.MIX, TexCoord.ORCO, false, false);
      }

      if (interrupted()) return;
      currentStep++;
      // Street growth always runs; it is the step counted by the base value of totalSteps.
      status = "Generating streets";
      Graph graph = new Graph();

      // terrain is null here when terrain generation is off.
      GrowthModel streetCellModel = new GrowthModel(citySize, graph, terrain);
      streetCellModel.maxTips = 10000;

      List<GrowthTip> tips = new ArrayList<GrowthTip>();
      // Both presets start a ring of tips at the city center, e.g. (250, 250) for a 500 m city;
      // Manhattan uses 4 sides, while Paris uses randomInt(3, 6) sides with different numeric
      // settings.
      if (streetPreset.equals("Manhattan")) {
        tips.addAll(GrowthTip.spawnRing(
                4, //square
                20, streetCellModel, new Vector2(citySize / 2f, citySize / 2f),
                7.5f,
                30f,
                streetMaxSlope, 0.3f, 0.01f,
                (float) Math.PI * 0.4f, (float) Math.PI * 0.6f
        ));
      } else if (streetPreset.equals("Paris")) {
        tips.addAll(GrowthTip.spawnRing(
                RandomUtil.randomInt(3, 6),
                20, streetCellModel, new Vector2(citySize / 2f, citySize / 2f),
                7.5f,
                30f,
                streetMaxSlope, 0.15f, 0.04f,
                (float) Math.PI * 0.3f, (float) Math.PI * 0.7f
        ));
      } else {
        // With an unknown preset no tips are added, grow still runs on the empty list, and the
        // message is printed at the end.
        errors.add("Streets preset unknown: " + streetPreset);
      }

      streetCellModel.grow(tips);
      // After grow, cells holds the building blocks that the building stage iterates.
      System.out.println(streetCellModel.tips.size() + " street(s)");
      System.out.println(streetCellModel.cells.size() + " building block(s)");
      // Generation continues without cells, so the terrain and street outputs are still produced.
      if (streetCellModel.cells.size() <= 0)
        System.out.println("Your city won't have any building. To fix it, you can increase the city size, disable the terrain, " +
                "or make sure the center of the map is clear of mountains and rivers, and that it's not underwater");

      if (streetGenerateMaterials) {
        if (interrupted()) return;
        currentStep++;
        status = "Generating streets materials";
        // Indexes 0..2 are the sidewalk, asphalt and midline masks; their file names are reused as
        // the layer texture names below.
        BufferedImage[] streetMaps = streetCellModel.render(streetTextureResolution);
        ImageIO.write(streetMaps[0], "png", new File(temporaryOutput + "SCG_stree_ma_sidewalk.png"));
        ImageIO.write(streetMaps[1], "png", new File(temporaryOutput + "SCG_stree_ma_asphalt.png"));
        ImageIO.write(streetMaps[2], "png", new File(temporaryOutput + "SCG_stree_ma_midlines.png"));

        //Sidewalk
        Material streetsSidewalkMaterial = new Material("SCG_streets_sidewalk");
        streetsSidewalkMaterial.addSlot(new TextureSlot(citySize / 10f, citySize / 10f, "Weathered_Stone_Wall", TexCoord.ORCO, MaterialChannel.COLOR_DIFFUSE));
        textureImportList.add("Weathered_Stone_Wall.png");
        blenderMaterials.add(streetsSidewalkMaterial);
        defaultMaterial.addLayer(streetsSidewalkMaterial, "SCG_stree_ma_sidewalk", BlendType.MIX, TexCoord.ORCO, false, false);

        //Asphalt
        Material streetsAsphaltMaterial = new Material("SCG_streets_asphalt");
        streetsAsphaltMaterial.addSlot(new TextureSlot(citySize / 10f, citySize / 10f, "Deep_Cave", TexCoord.ORCO, MaterialChannel.COLOR_DIFFUSE));
        textureImportList.add("Deep_Cave.png");
        blenderMaterials.add(streetsAsphaltMaterial);
        defaultMaterial.addLayer(streetsAsphaltMaterial, "SCG_stree_ma_asphalt", BlendType.MIX, TexCoord.ORCO, false, false);

        //Midlines
        Material streetsMidlinesMaterial = new Material("SCG_streets_midlines");
        blenderMaterials.add(streetsMidlinesMaterial);
        defaultMaterial.addLayer(streetsMidlinesMaterial, "SCG_stree_ma_midlines", BlendType.MIX, TexCoord.ORCO, false, false);
      }

      // Without a population map, sampleHeight returns its default argument, so each polygon gets
      // a plain nextFloat value.
      BufferedImage populateMap = null;
      if (!buildingPopulationMap.equals("")) {
        try {
          populateMap = ImageIO.read(new File(buildingPopulationMap));
        } catch (IOException e) {
          System.err.println("Impossible to load the population map (" + buildingPopulationMap + ") does it exist?");
          return;
        }
      }

      // Parallel lists: index i of each list belongs to building set i. They stay empty when
      // building materials are off, and are still passed to the mesh stage.
      List<String> buildingMaterialNames = new ArrayList<String>();
      List<String> roofMaterialNames = new ArrayList<String>();

      if (buildingMaterials) {
        if (interrupted()) return;
        currentStep++;
        status = "Generating buildings materials";
        String[] buildingCommonMaterials = new String[]{
                "Silver_Hex",
                "Worn_Brown_Brickwork",
                "Concrete_Triangles",
                "Needlepoint_Steel",};
        Set<String> usedMaterials = new TreeSet<String>();
        // Each index adds five materials (base, roof base, window, window mirror, bars), e.g. 2
        // sets give SCG_build0_* and SCG_build1_*, ten materials in all.
        for (int i = 0; i < buildingTotalMaterials; i++) {
          String baseMaterialName = "SCG_build" + i + "_base";
          Material baseMaterial = new Material(baseMaterialName);
          blenderMaterials.add(baseMaterial);
          buildingMaterialNames.add(baseMaterialName);

          String material = buildingCommonMaterials[RandomUtil.randomInt(0, buildingCommonMaterials.length)];
          usedMaterials.add(material);
          textureImportList.add(material + ".png");
          // The same scale is used for the base and roof slots, so both tile the chosen texture
          // identically.
          int baseScale = RandomUtil.randomInt(30, 60);
          baseMaterial.addSlot(new TextureSlot(baseScale, baseScale, material, TexCoord.UV, MaterialChannel.COLOR_DIFFUSE));
          baseMaterial.addSlot(new TextureSlot(baseScale, baseScale, material + "_Height_Map", TexCoord.UV, MaterialChannel.NORMAL));
          textureImportList.add(material + "_Height_Map.png");

          String roofMaterialName = "SCG_build" + i + "_roof_base";
          Material roofBaseMaterial = new Material(roofMaterialName);
          blenderMaterials.add(roofBaseMaterial);
          roofMaterialNames.add(roofMaterialName);
          roofBaseMaterial.addSlot(new TextureSlot(baseScale, baseScale, material, TexCoord.UV, MaterialChannel.COLOR_DIFFUSE));
          roofBaseMaterial.addSlot(new TextureSlot(baseScale, baseScale, material + "_Height_Map", TexCoord.UV, MaterialChannel.NORMAL));

          Material windowMaterial = new Material("SCG_build" + i + "_win");
          // Returns five images, written below as the color, emission, mask, specular and mirror
          // maps for set i.
          BufferedImage[] windowMap = TextureGenerator.createTextures(buildingTextures, buildingTextures, 100f, isDay,
                  true, 1, 3, 1, 3, 1, 6, 1, 3,
                  0.1f, 0.1f, 0.2f, 0.2f, 0.5f, 0.6f, 0.05f, 0.1f, 0.9f, 0.8f, 1.5f,
                  2, 0f, 0.1f, 10, 9f);
          ImageIO.write(windowMap[0], "png", new File(temporaryOutput + "SCG_build" + i + "_win_col.png"));
          ImageIO.write(windowMap[1], "png", new File(temporaryOutput + "SCG_build" + i + "_win_emit.png"));
          ImageIO.write(windowMap[2], "png", new File(temporaryOutput + "SCG_build" + i + "_win_mask.png"));
          ImageIO.write(windowMap[3], "png", new File(temporaryOutput + "SCG_build" + i + "_win_spec.png"));
          ImageIO.write(windowMap[4], "png", new File(temporaryOutput + "SCG_build" + i + "_win_mir.png"));

          blenderMaterials.add(windowMaterial);
          // The window material is mixed over the base wherever the _win_mask image allows it.
          baseMaterial.addLayer(windowMaterial, "SCG_build" + i + "_win_mask", BlendType.MIX, TexCoord.UV, false, false);
          windowMaterial.addSlot(new TextureSlot(1, 1, "SCG_build" + i + "_win_col", TexCoord.UV, MaterialChannel.COLOR_DIFFUSE));
          windowMaterial.addSlot(new TextureSlot(1, 1, "SCG_build" + i + "_win_emit", TexCoord.UV, MaterialChannel.EMIT));
          windowMaterial.addSlot(new TextureSlot(1, 1, "SCG_build" + i + "_win_spec", TexCoord.UV, MaterialChannel.SPECUALR_INTENSITY));

          Material windowMirrorMaterial = new Material("SCG_build" + i + "_win_mirr");
          // Black with no specular, so this layer contributes only the mirror value taken from the
          // mask and added through the _win_mir image.
          windowMirrorMaterial.diffuseColor = Color.BLACK;
          windowMirrorMaterial.specularIntensity = 0;
          blenderMaterials.add(windowMirrorMaterial);
          windowMirrorMaterial.addSlot(new TextureSlot(1, 1, "SCG_build" + i + "_win_mask", TexCoord.UV, MaterialChannel.RAYMIR));
          baseMaterial.addLayer(windowMirrorMaterial, "SCG_build" + i + "_win_mir", BlendType.ADD, TexCoord.UV, false, false);

          String barsMaterialName = "SCG_build" + i + "_bars";
          Material barsMaterial = new Material(barsMaterialName);
          // The stripe image is the mask for a bars layer added to both the base and the roof base
          // material.
          BufferedImage barsMap = TextureGenerator.drawStripes(buildingTextures, buildingTextures, true, true, RandomUtil.randomInt(1, 6), 0.2f);
          ImageIO.write(barsMap, "png", new File(temporaryOutput + "SCG_build" + i + "_bars.png"));
          blenderMaterials.add(barsMaterial);
          baseMaterial.addLayer(barsMaterial, "SCG_build" + i + "_bars", BlendType.MIX, TexCoord.UV, false, false);
          roofBaseMaterial.addLayer(barsMaterial, "SCG_build" + i + "_bars", BlendType.MIX, TexCoord.UV, false, false);
          // A second, independent pick, so the bars can use the same texture as the walls or a
          // different one.
          material = buildingCommonMaterials[RandomUtil.randomInt(0, buildingCommonMaterials.length)];
          usedMaterials.add(material);
          int barsScale = RandomUtil.randomInt(30, 60);
          barsMaterial.addSlot(new TextureSlot(barsScale, barsScale, material, TexCoord.UV, MaterialChannel.COLOR_DIFFUSE));
          textureImportList.add(material + ".png");
          barsMaterial.addSlot(new TextureSlot(barsScale, barsScale, material + "_Height_Map", TexCoord.UV, MaterialChannel.NORMAL));
          textureImportList.add(material + "_Height_Map.png");
        }
      }

      // Always created, but filled and exported only when low-poly buildings are on.
      BlenderMeshBuilder meshBuilder = new BlenderMeshBuilder("city", false);
      LevelBuilder levelBuilder = new LevelBuilder();
      if (buildingCreateLowPoly || buildingCreateHighPoly) {
        if (interrupted()) return;
        currentStep++;
        status = "Generating buildings meshes";

        if (buildingCreateHighPoly) {
          // High-poly models are built from the material names before any polygon is scattered
          // onto them.
          levelBuilder.build(totalHighPolyModels, 50, buildingMaterialNames, roofMaterialNames);
        }

        // Every clipped polygon of every cell region gets one height value; interruption is
        // checked once per region.
        Iterator<CellRegion> regionsIterator = streetCellModel.cells.iterator();
        while (regionsIterator.hasNext()) {
          CellRegion region = regionsIterator.next();
          if (interrupted()) return;
          Iterator<Polygon> polygonsIterator = region.clipped.iterator();
          while (polygonsIterator.hasNext()) {
            Polygon polygon = polygonsIterator.next();
            Coordinate p = polygon.getCentroid().getCoordinate();
            // With a 100x100 map in a 500 m city, a centroid at (250, 250) gives scale 5, pixel
            // (50, 50) and rx = ry = 0, so the height is that pixel's lowest byte divided by 255.
            float height = Launcher.sampleHeight(populateMap, citySize, (float) p.x, (float) p.y, RandomUtil.random.nextFloat());

            if (buildingCreateLowPoly) {
              SceneScript.scatterBuildings(meshBuilder, polygon, height, region, terrain,
                  buildingMaterialNames, roofMaterialNames, 10);
            }
            if (buildingCreateHighPoly) {
              SceneScript.scatterLayers(levelBuilder, terrain, 0, polygon, height, region);
            }
          }
        }

      }

      if (blenderMaterials.size() > 0) {
        // The materials script comes after the terrain fragment; it is given the output folder
        // because the textures named in the materials are files there.
        finalScript.append(
          Material.createMaterialsScript(blenderMaterials, temporaryOutput));
      }

      Iterator<String> textureIterator = textureImportList.iterator();
      while (textureIterator.hasNext()) {
        String textureName = textureIterator.next();
        // Copies each listed image from the classpath /images/ folder; a missing resource makes
        // ImageIO.read throw, which ends run before the script is written.
        BufferedImage textureImage = ImageIO.read(Launcher.class.getResource("/images/"+textureName));
        ImageIO.write(textureImage, "png", new File(temporaryOutput + textureName));
      }

      if (buildingCreateLowPoly) {
        // Mesh data is written to the folder first; the appended fragment references that exported
        // data.
        meshBuilder.exportPickle(temporaryOutput);
        finalScript.append(meshBuilder.buildScript(true));
      }

      if (buildingCreateHighPoly) {
        // Each high-poly part is exported and scripted on its own.
        Iterator<BlenderMeshBuilder> partsIterator = levelBuilder.getParts().iterator();
        while (partsIterator.hasNext()) {
          BlenderMeshBuilder partBuilder = partsIterator.next();
          partBuilder.exportPickle(temporaryOutput);
          finalScript.append(partBuilder.buildScript(true));
        }
      }

      String scriptPath = temporaryOutput + "SCG_output.py";
      String modelScript = finalScript.toString();
      // Written last, so an interrupted or failed run leaves no script from this run.
      Launcher.writeText(scriptPath, modelScript);

      // Collected errors do not change the outcome; status still becomes Done.
      if (errors.size() > 0) System.out.println("Errors: "+errors);

      // This final increment brings currentStep to totalSteps, e.g. 5 in the example above.
      currentStep++;
      status = "Done!";
      System.out.println("You can find all your city textures in Blender's temporary folder: " + temporaryOutput);
    } catch (IOException e) {
      // Neither catch updates status, so it keeps the text of the stage that failed.
      System.err.println("An input/output error occured. Make sure your input maps are correct, " +
          "and that the output folder (" + temporaryOutput + ") is also correct");
      e.printStackTrace();
      return;
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }
  }
}
