/*
 * Builds groups of stacked block meshes for a level and keeps them for later picking. build makes
 * one ChunkList per group, with a footprint that grows from group to group. For each layer it
 * creates a BlenderMeshBuilder holding a base prism, a stack of alternating thin and thicker
 * prisms, a trim prism and optional rows of posts along each edge. Each mesh goes both into its
 * group's first row as a Placement with a height offset and into the flat parts list. pickGroup
 * and getParts read only what build has added.
 */
package level;

import math.Vector3;
import math.RandomUtil;

import app.blender.BlenderMeshBuilder;

import java.util.ArrayList;
import java.util.List;

public final class LevelBuilder {
	
	/**
	 * One ChunkList per built group, appended in build order.
	 */
	List groups = new ArrayList();
	
	private List parts = new ArrayList();

	public final List getParts() {
		return parts;
	}
	public final ChunkList pickGroup() {
		return  (ChunkList) groups.get(RandomUtil.randomInt(0, groups.size()));
	}

	
	/**
	 * Each call appends groups and parts to those already held. A null or empty material list
	 * leaves that material as an empty string.
	 */
	public final void build(int groupCount, int chunkCount, List baseMaterials, List trimMaterials) {

		float master_size = 0f;
		// Groups grow in order: with groupCount 5, sl is 10 and master_size runs 10, 20, up to 50,
		// with footprint x and y each drawn between half of it and all of it.
		float sl = 50f/groupCount;
		for (int g = 0; g < groupCount; g++) {
			
			master_size+=sl;
			
			ChunkList g_slots = new ChunkList();
			int layerNumber = 0;
			// addItem stores nothing without a row; every layer of the group goes into this one
			// row.
			g_slots.addRow();
			
			
			int layerCount = RandomUtil.randomInt(2, 6);
			// x and y stay fixed for the whole group, so all its layers share one footprint; only
			// z is redrawn per layer.
			Vector3 base_size = new Vector3(
				RandomUtil.randomRange((master_size/2f), master_size),
				RandomUtil.randomRange((master_size/2f), master_size),
				0
				);
			
			int sideCount = RandomUtil.randomInt(1, 10);
			// sideGap spaces the posts along x on the upper and lower edges; the left and right
			// edges space theirs by the y size.
			float sideGap = base_size.x/sideCount;
			// A negative value moves the posts inward from the footprint edge, and a positive one
			// moves them outward.
			float sideOffsetMin = RandomUtil.randomInt(-3, 5);
			float sideOffsetMax = RandomUtil.randomRange(1, 5)/sideCount;
			float sideHeight = RandomUtil.randomInt(3, 13);
			// Each edge gets posts with chance 0.75, decided once per group and shared by all of
			// its layers.
			boolean sidesR = 0.75f > RandomUtil.random.nextFloat();
			boolean sidesL = 0.75f > RandomUtil.random.nextFloat();
			boolean sidesU = 0.75f > RandomUtil.random.nextFloat();
			boolean sidesD = 0.75f > RandomUtil.random.nextFloat();

			// One base material and one trim material are picked per group and shared by every
			// layer.
			String baseMaterial = "";
			if (baseMaterials != null) {
				if (baseMaterials.size() > 0) {
					baseMaterial = (String) baseMaterials.get(RandomUtil.randomInt(0, baseMaterials.size()));
				}
			}
			
			String trimMaterial = "";
			if (trimMaterials != null) {
				if (trimMaterials.size() > 0) {
					trimMaterial = (String) trimMaterials.get(RandomUtil.randomInt(0, trimMaterials.size()));
				}
			}
			
			for (int l = 0; l < layerCount; l++) {
				layerNumber++;

				// layerNumber runs from 1 to layerCount, so the mesh names within a group are
				// distinct.
				BlenderMeshBuilder slot_object = new BlenderMeshBuilder("build"+g+'_'+layerNumber, false);
				base_size.z = RandomUtil.randomClamped(3f, 3f, 2.5f,6f);
				slot_object.addPrism(new Vector3(0, 0, 0), base_size, true, 0.0f, null, baseMaterial, baseMaterial);
				
				Vector3 margins = new Vector3(
						RandomUtil.randomClamped((base_size.x*1.05f), 10f, (base_size.x*1.1f), (base_size.x*1.5f)),
						RandomUtil.randomClamped((base_size.y*1.05f), 10f, (base_size.y*1.1f), (base_size.y*1.5f)),
						0
						);

				
				int steps = RandomUtil.randomInt(1, 4);
				Vector3 desc = new Vector3(
						margins.x,
						margins.y,
						RandomUtil.randomClamped(0.1f, 0.1f, 0.05f, 0.2f)
					);
				Vector3 asc = new Vector3(
						margins.x,
						margins.y,
						RandomUtil.randomRange(desc.z*1.5f, desc.z*3f)
					);
				boolean mkDesc = true;
				float desc_height = base_size.z;
				// Prisms alternate desc and asc from the top of the base, with a desc.z gap
				// between them but none after the last. With base z 3, desc.z 0.1, asc.z 0.2 and 2
				// steps, desc starts at 3, the gap runs to 3.2, and asc starts at 3.2 and ends at
				// 3.4.
				for (int s = 0; s < steps; s++) {
					if (mkDesc) {
						slot_object.addPrism(new Vector3(0, 0, desc_height), desc, true, 0.0f, null, "", "");
						desc_height+=desc.z;
					} else {
						slot_object.addPrism(new Vector3(0, 0, desc_height), asc, true, 0.0f, null, "", "");
						desc_height+=asc.z;	
					}
					mkDesc = !mkDesc;
					if (s < steps-1) desc_height+=desc.z;
				}
				// This is the stacked span above the base, 0.4 in that example. The trim prism
				// takes 95% of it and 80% to 95% of each margin.
				float ladder_height = desc_height-base_size.z;
				slot_object.addPrism(new Vector3(0, 0, base_size.z), new Vector3(
						RandomUtil.randomRange((margins.x*0.8f), (margins.x*0.95f)),
						RandomUtil.randomRange((margins.y*0.8f), (margins.y*0.95f)),
						ladder_height*0.95f
						), true, 0.0f, null, trimMaterial, trimMaterial);
				
				if (sidesU) {
					for (int i = 0; i < sideCount; i++){
						// Posts start at x = -base_size.x/2 and step by sideGap, so the last one
						// sits one gap short of the far edge; the right and left rows step the
						// same way along y.
						slot_object.addPrism(new Vector3((sideGap*i)-(base_size.x*0.5f), (base_size.y*0.5f)+sideOffsetMin, 0), new Vector3(sideOffsetMax, sideHeight, base_size.z), true, 0.0f, null, trimMaterial, trimMaterial);
					}
				} if (sidesD) {
					for (int i = 0; i < sideCount; i++){
						slot_object.addPrism(new Vector3((sideGap*i)-(base_size.x*0.5f), (-base_size.y*0.5f)-sideOffsetMin, 0), new Vector3(sideOffsetMax, sideHeight, base_size.z), true, 0.0f, null, trimMaterial, trimMaterial);
					}
				} if (sidesR) {
					for (int i = 0; i < sideCount; i++){
						slot_object.addPrism(new Vector3((base_size.x*0.5f)+sideOffsetMin, (base_size.y/sideCount*i)-(base_size.y*0.5f), 0), new Vector3(sideHeight, sideOffsetMax, base_size.z), true, 0.0f, null, trimMaterial, trimMaterial);
					}
				} if (sidesL) {
					for (int i = 0; i < sideCount; i++){
						slot_object.addPrism(new Vector3(-(base_size.x*0.5f)-sideOffsetMin, (base_size.y/sideCount*i)-(base_size.y*0.5f),  0), new Vector3(sideHeight, sideOffsetMax, base_size.z), true, 0.0f, null, trimMaterial, trimMaterial);
					}
				}
				
				
				// The Placement offset is the base height plus half the stack, 3.2 in the example
				// above.
				float height = base_size.z+(ladder_height*0.5f);
				
				g_slots.addItem(0, new Placement(slot_object, height));
				
				// The same builder object is held by both the Placement and parts.
				this.parts.add(slot_object);
			}
			
			groups.add(g_slots);
		}
		
	}

}
