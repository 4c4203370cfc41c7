/*
 * Emits the Python lines that load one image, and places building prisms and stacked chunk
 * instances over polygon regions. Material.createMaterialsScript uses an instance's imageScript;
 * the static helpers take a JTS polygon and its cell region and orient everything by nearestAngle
 * toward the region's ring. Heights come from the terrain when one is given, and every base starts
 * 5 units below that height or below zero.
 */
package blender.export;

import app.blender.BlenderMeshBuilder;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.Polygon;
import com.vividsolutions.jts.operation.distance.DistanceOp;
import growth.CellRegion;
import level.ChunkList;
import level.LevelBuilder;
import level.Placement;
import math.RandomUtil;
import math.Vector2;
import math.Vector3;
import terrain.TerrainGenerator;

import java.util.List;

public class SceneScript {
	private String name;
	private String url;

	SceneScript(String name, String url) {
		this.name = name;
		this.url = url;
	}

	private static void appendLine(StringBuilder script, String line) {
		script.append("\t" + line + "\n");
	}

	/**
	 * Builds the Python lines that load this image into Blender.
	 */
	final StringBuilder imageScript() {
		StringBuilder builder = new StringBuilder();
		// The url goes into a Python raw string so backslashes in paths stay literal.
		appendLine(builder, "img_" + name + " = getOrLoadImage(" + "name='"
				+ name + "'," + "url=r'" + url + "', reload=True)");
		appendLine(builder, "img_" + name + ".use_premultiply = True");
		return builder;

	}

	public SceneScript() {
	}

	/**
	 * Returns the angle of the offset from the centroid's nearest point to the nearest point on the
	 * region's ring, as Vector2.angle gives it.
	 */
	public static float nearestAngle(Geometry geometry, CellRegion cellRegion) {
		// The centroid is a single point, so coordinates[0] is the centroid itself and
		// coordinates[1] the closest point on the ring.
		Coordinate coordinates[] = DistanceOp.nearestPoints(geometry.getCentroid(),
				cellRegion.ring);
		Vector2 nearest = new Vector2((float) coordinates[0].x,
				(float) coordinates[0].y);
		Vector2 nearestCoordinate = new Vector2((float) coordinates[1].x,
				(float) coordinates[1].y);
		return nearestCoordinate.subtract(nearest, false).angle();
	}

	public static void scatterBuildings(BlenderMeshBuilder meshBuilder,
			Polygon polygon, float noise, CellRegion region,
			TerrainGenerator terrain, List wallMaterials, List roofMaterials, final int count) {

		float angle = nearestAngle(polygon, region);

		Coordinate c = polygon.getCentroid().getCoordinate();
		for (int i = 0; i < count; i++) {
			// Positions fall in a square of side sqrt(area) around the centroid, which can reach
			// past the polygon; an area of 400 gives offsets up to 10 either way.
			float ds = (float) Math.sqrt(polygon.getArea()) * 0.5f;
			float px = RandomUtil.randomRange((float) (c.x - ds),
					(float) (c.x + ds));
			float py = RandomUtil.randomRange((float) (c.y - ds),
					(float) (c.y + ds));

			float pz = 0;
			if (terrain != null)
				pz = terrain.heightAt(px, py, false);

			pz -= 5;

			// Footprints grow with area but never drop below 4: area 400 gives rand*20+1, so any
			// draw under 0.15 is raised to 4.
			float sx = (float) Math.max(4, RandomUtil.random.nextFloat()
					* polygon.getArea() * 0.05f + 1);
			float sy = (float) Math.max(4, RandomUtil.random.nextFloat()
					* polygon.getArea() * 0.05f + 1);
			// Height is 5 plus whatever randomClamped returns for noise squared times a fifth of
			// the area.
			float sz = 5
					+ RandomUtil.randomClamped(
							(float) (Math.pow(noise, 2) * polygon.getArea() * 0.2f),
							20.0f, 3.0f, 3000.0f);
			float ez = pz + sz;

			// Fallback material names are used when a list is null or empty.
			String wallMaterial = "SCG_build";
			if (wallMaterials != null && wallMaterials.size() > 0)
				wallMaterial = (String) wallMaterials.get(RandomUtil.randomInt(0,
						wallMaterials.size()));
			String roofMaterial = "SCG_build_roof";
			if (roofMaterials != null && roofMaterials.size() > 0)
				roofMaterial = (String) roofMaterials.get(RandomUtil.randomInt(0,
						roofMaterials.size()));

			meshBuilder.addPrism(new Vector3(px, py, pz), new Vector3(sx, sy,
					sz), false, angle, new Vector3(0, 0, 0),
					wallMaterial, roofMaterial);
			// Two smaller blocks, 30% of the footprint and 10% of the height, sit at the roof
			// height ez, each shifted by a random offset within half the footprint.
			for (int j = 0; j < 2; j++) {
				meshBuilder.addPrism(new Vector3(px, py, ez), new Vector3(
						sx * 0.3f, sy * 0.3f, sz * 0.1f), false, angle,
						new Vector3(RandomUtil.randomRange(-sx / 2, sx / 2),
								RandomUtil.randomRange(-sy / 2, sy / 2), 0),
						wallMaterial, roofMaterial);
			}
		}

	}

	public static void scatterLayers(LevelBuilder level, TerrainGenerator terrain,
			int layer, Polygon polygon, float noise, CellRegion region) {
		ChunkList chunkList = level.pickGroup();
		// JTS places an interior point inside the polygon, unlike the centroid, so the stack
		// starts on the region.
		Coordinate c = polygon.getInteriorPoint().getCoordinate();
		float angle = nearestAngle(polygon, region);
		// Count scales with area and noise squared: area 1000 with noise 0.5 draws 30 to 60 and
		// keeps a quarter, 7 to 15 after truncation.
		int count = (int) (RandomUtil.randomRange(
				(float) polygon.getArea() * 0.03f,
				(float) polygon.getArea() * 0.06f)
				* noise * noise);
		float x = (float) c.x;
		float y = (float) c.y;

		float z = -5;
		if (terrain != null) {
			z += terrain.heightAt(x, y, false);
		}
		for (int i = 0; i < count; i++) {

			Placement layerInfo = chunkList.pickRandom(0);
			layerInfo.block.addInstance(x, y, z, angle);
			// Each placement lifts the next by its own offset plus 0.5, stacking instances
			// vertically at one spot.
			z += layerInfo.offset + 0.5f;
		}

	}

}
