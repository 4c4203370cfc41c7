/*
 * Collects a material's shading settings, texture slots and node layers, and turns a list of
 * materials into one Python function body that sets up Blender materials. createMaterialsScript
 * first emits each referenced image and texture, then each material's properties and slots, then
 * each material's node tree, so the tex_, img_ and mat_ variables for listed materials exist
 * before later lines use them. addSlot and addLayer must run before the script is built, because
 * they record texture names and adjust the alpha and specular values the script reads. The class
 * also holds an escape-time grid sampler whose points collectEscapePoints filters by iteration
 * count.
 */
package blender.export;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import math.EscapePoint;

public class Material {

	/**
	 * Used as the Blender material name and inside Python variable names such as mat_<name>, so it
	 * must be valid within a Python identifier.
	 */
	private String name;
	private Color specularColor = Color.WHITE;
	/**
	 * java.awt.Color stores 0.8 as 204 per channel, which buildScript writes back as 204/255 =
	 * 0.8.
	 */
	public Color diffuseColor = new Color(0.8f, 0.8f, 0.8f);
	public float specularIntensity = 0.1f;
	private float specularHardness = 100f;
	/**
	 * Stays 1 unless a slot maps ALPHA; then it becomes 0 and buildScript turns transparency on.
	 */
	private float alpha = 1f;
	private boolean raytraceMirror = false;
	/**
	 * Names of the textures this material's slots and layers use; createMaterialsScript merges
	 * them to decide which images and textures to define.
	 */
	private Set textureNames = new TreeSet();
	private List slots = new ArrayList();
	private List layers = new ArrayList();

	public Material(String name) {
		this.name = name;
	}

	/**
	 * Appends a node layer that mixes material m over the current stack; texture may be null, in
	 * which case no name is recorded and buildNodes creates no stencil texture node for it.
	 */
	public final void addLayer(Material m, String texture, BlendType bt,
			TexCoord texCoords, boolean alphaMix, boolean stencilAlpha) {
		layers.add(new MaterialLayer(m, texture, bt, texCoords, alphaMix, stencilAlpha));
		if (texture != null)
			textureNames.add(texture);
	}

	public final void addSlot(TextureSlot textureSlot) {
		slots.add(textureSlot);
		// Binds the slot to this material so its lines target mat_<name>; adding the same slot to
		// a second material retargets it to the last one.
		textureSlot.materialName = name;
		textureNames.add(textureSlot.textureName);
		if (textureSlot.channels.contains(MaterialChannel.ALPHA))
			alpha = 0f;
		raytraceMirror = textureSlot.channels
				.contains(MaterialChannel.RAYMIR);
		// The texture supplies specular intensity, so the base value is zeroed.
		if (textureSlot.channels.contains(MaterialChannel.SPECUALR_INTENSITY))
			specularIntensity = 0.0f;

	}

	private static void appendLine(StringBuilder script, String line) {
		// The tab indent places each line inside the function body that createMaterialsScript
		// opens.
		script.append("\t" + line + "\n");
	}

	private StringBuilder buildScript() {
		StringBuilder builder = new StringBuilder();
		appendLine(builder, "mat_" + name + " = getOrCreateMaterial('" + name
				+ "')");
		// AWT channels are 0-255 integers; dividing by 255f writes them as 0-1 floats.
		appendLine(builder, "mat_" + name + ".diffuse_color = ("
				+ (diffuseColor.getRed()) / 255f + ","
				+ (diffuseColor.getGreen()) / 255f + ","
				+ (diffuseColor.getBlue()) / 255f + ")");
		appendLine(builder, "mat_" + name + ".specular_color = ("
				+ (specularColor.getRed()) / 255f + ","
				+ (specularColor.getGreen()) / 255f + ","
				+ (specularColor.getBlue()) / 255f + ")");
		appendLine(builder, "mat_" + name + ".specular_intensity = "
				+ specularIntensity);
		appendLine(builder, "mat_" + name + ".specular_hardness = "
				+ specularHardness);
		if (alpha < 1.0f) {
			appendLine(builder, "mat_" + name + ".use_transparency = True");
			appendLine(builder, "mat_" + name + ".alpha = " + alpha);
		} else {	
			appendLine(builder, "mat_" + name + ".use_transparency = False");
				
		}
		if(raytraceMirror){
			appendLine(builder, "mat_" + name + ".raytrace_mirror.use = True");
		}else{
			appendLine(builder, "mat_" + name + ".raytrace_mirror.use = False");				
		}
		// Emitted ahead of the slot lines so the clear call runs before any texture_slots.add()
		// below.
		appendLine(builder, "clear_material_slots(mat_" + name + ")");
		Iterator it = slots.iterator();
		while (it.hasNext()) {
			TextureSlot slot = (TextureSlot) it.next();
			builder.append(slot.buildScript());
		}
		return builder;
	}

	/**
	 * Builds a chain in which material_node's Color and Alpha start two running stacks, each layer
	 * mixes its material's colour into the colour stack through a MIX_RGB node, and the final
	 * stack sockets feed the OUTPUT node. Columns are 300 units apart by layer index: with two
	 * layers the mix nodes sit at x 300 and 600 and the output at 900.
	 */
	private StringBuilder buildNodes() {
		StringBuilder builder = new StringBuilder();
		// With no layers only use_nodes = False is emitted and the node setup is skipped.
		if (layers.size() <= 0) {
			appendLine(builder, "mat_" + name + ".use_nodes = False");
			return builder;
		}
		appendLine(builder, "mat_" + name + ".use_nodes = True");
		appendLine(builder, "clear_material_nodes(mat_" + name + ")");
		appendLine(builder, "tree = mat_" + name + ".node_tree");
		appendLine(builder, "links = tree.links");
		int nodeIndex = 0;
		appendLine(builder, "geom_node = tree.nodes.new(type='GEOMETRY')");
		appendLine(builder, "geom_node.location = 0,300");
		// Both coordinate sockets are fetched once and shared by every stencil texture node; the
		// layer's TexCoord picks which one is linked.
		appendLine(builder, "uv_output_socket = geom_node.outputs['UV']");
		appendLine(builder, "orco_output_socket = geom_node.outputs['Orco']");
		appendLine(builder,
				"material_node = tree.nodes.new(type='MATERIAL_EXT')");
		appendLine(builder, "material_node.location = 0,0");
		appendLine(builder, "material_node.material = mat_" + name);
		appendLine(builder,
				"color_stack_output_socket = material_node.outputs['Color']");
		appendLine(builder,
				"alpha_stack_output_socket = material_node.outputs['Alpha']");

		Iterator it = layers.iterator();
		while (it.hasNext()) {
			MaterialLayer layer = (MaterialLayer) it.next();
			nodeIndex++;
			appendLine(builder, "mix_node = tree.nodes.new(type='MIX_RGB')");
			appendLine(builder, "mix_node.location = "
					+ (nodeIndex * 300) + ",0");
			appendLine(builder, "mix_node.blend_type = '" + layer.blendType
					+ "'");
			appendLine(builder,
					"mat_to_stack_node = tree.nodes.new(type='MATERIAL')");
			appendLine(builder, "mat_to_stack_node.location = "
					+ (nodeIndex * 300) + ",-" + 300);
			// Refers to the layer material's mat_ variable, so that material must be in the same
			// list passed to createMaterialsScript.
			appendLine(builder, "mat_to_stack_node.material = mat_"
					+ layer.material.name);
			appendLine(builder, "links.new(color_stack_output_socket,"
					+ " mix_node.inputs['Color1'])");
			appendLine(builder, "links.new(mat_to_stack_node.outputs['Color'], "
					+ "mix_node.inputs['Color2'])");
			if (layer.texture != null) {
				// A stencil node is built when the texture drives the colour factor (alphaMix off)
				// or the alpha mix (stencilAlpha); the links below use it under exactly these
				// conditions, so they always see this layer's node.
				if (!layer.alphaMix || layer.stencilAlpha) {
					appendLine(builder,
							"stencil_texture_node = tree.nodes.new(type='TEXTURE')");
					appendLine(builder, "stencil_texture_node.texture = tex_"
							+ layer.texture);
					appendLine(builder, "tex_" + layer.texture
							+ ".use_mipmap = False");
					appendLine(builder, "tex_" + layer.texture
							+ ".use_interpolation = False");
					appendLine(builder,
							"stencil_texture_node.location = "
									+ (nodeIndex * 300) + "," + 300);
					if (layer.texCoord == TexCoord.UV) {
						appendLine(
								builder,
								"links.new(uv_output_socket, stencil_texture_node.inputs['Vector'])");
					} else {
						appendLine(
								builder,
								"links.new(orco_output_socket, stencil_texture_node.inputs['Vector'])");
					}
				}
			}
			// Fac comes from the stencil texture's colour when alphaMix is off and a texture
			// exists, otherwise from the layer material's alpha when alphaMix is on; with neither,
			// Fac stays unlinked.
			if (!layer.alphaMix && layer.texture != null) {
				appendLine(builder,
						"links.new(stencil_texture_node.outputs['Color'], mix_node.inputs['Fac'])");

			} else if (layer.alphaMix) {
				appendLine(builder,
						"links.new(mat_to_stack_node.outputs['Alpha'], mix_node.inputs['Fac'])");
			}

			// Advancing the stack variable makes the next layer mix on top of this one.
			appendLine(builder,
					"color_stack_output_socket = mix_node.outputs['Color']");

			// A second MIX_RGB at y 600 blends the alpha stack with the layer's alpha through the
			// same stencil, so transparency follows the colour mix.
			if (layer.stencilAlpha && layer.texture != null) {
				appendLine(builder, "mix_node = tree.nodes.new(type='MIX_RGB')");
				appendLine(builder, "mix_node.location = "
						+ (nodeIndex * 300) + "," + (300 * 2));
				appendLine(
						builder,
						"links.new(alpha_stack_output_socket, mix_node.inputs['Color1'])");
				appendLine(builder,
						"links.new(mat_to_stack_node.outputs['Alpha'], mix_node.inputs['Color2'])");
				appendLine(
						builder,
						"links.new(stencil_texture_node.outputs['Color'], mix_node.inputs['Fac'])");
				appendLine(builder,
						"alpha_stack_output_socket = mix_node.outputs['Color']");
			}
		}

		// The output node takes the column after the last layer.
		nodeIndex++;
		appendLine(builder, "output_node = tree.nodes.new(type='OUTPUT')");
		appendLine(builder, "output_node.location = "
				+ (nodeIndex * 300) + ",0");
		appendLine(builder,
				"links.new(color_stack_output_socket, output_node.inputs['Color'])");
		appendLine(builder,
				"links.new(alpha_stack_output_socket, output_node.inputs['Alpha'])");

		return builder;
	}

	public static StringBuilder createMaterialsScript(List materials,
			String imageURLPrefix) {
		// The list's hash gives the generated function its name, and the final appended line calls
		// it so the definitions run when the script runs.
		int hc = Math.abs(materials.hashCode());
		StringBuilder script = new StringBuilder("def SCG_create_materials_"
				+ hc + "():\n");
		// A texture shared by several materials is defined once, in sorted name order.
		Set usedTextures = new TreeSet();
		for (Iterator it = materials.iterator(); it.hasNext();) {
			Material m = (Material) it.next();
			usedTextures.addAll(m.textureNames);
		}
		for (Iterator it = usedTextures.iterator(); it.hasNext();) {
			String textureName = (String) it.next();

			// Image and texture share a name, so tex_<n> binds to img_<n>; for example 'brick'
			// loads imageURLPrefix + 'brick.png', while 'brick.png' is used unchanged.
			String imageName = textureName;
			String imageFileName = imageName;
			if (!imageFileName.endsWith(".png"))
				imageFileName += ".png";
			SceneScript sceneScript = new SceneScript(imageName, imageURLPrefix
					+ imageFileName);
			script.append(sceneScript.imageScript());
			TextureScript textureScript = new TextureScript(textureName,
					imageName);
			script.append(textureScript.buildScript());
		}

		// All materials are created before any node tree is built, because layers reference other
		// materials' mat_ variables.
		for (Iterator it = materials.iterator(); it.hasNext();) {
			Material m = (Material) it.next();
			script.append(m.buildScript());
		}

		for (Iterator it = materials.iterator(); it.hasNext();) {
			Material m = (Material) it.next();
			script.append(m.buildNodes());

		}
		script.append("SCG_create_materials_" + hc + "()\n");
		return script;
	}

	public Material() {
	}

	/**
	 * Escape-time iteration of z = z^2 + c over a square grid. Each point keeps
	 * the iteration at which it escaped (0 if it never did) and the smallest
	 * squared magnitude reached.
	 */
	public static EscapePoint[][] escapeGrid(int width, float scale, float cx,
			float cy, int maxIterations) {
		// The grid is square, width by width, indexed [x][y].
		EscapePoint[][] grid = new EscapePoint[width][width];
		// Each cell spans scale/width; with width 1000, scale 2.2 and cx -0.5 the step is 0.0022
		// and x runs from -1.6 to about 0.598.
		float sx = scale / width;
		float sy = scale / width;

		for (int i = 0; i < width; i++) {
			for (int j = 0; j < width; j++) {
				float ox = (i - width / 2.0f) * sx + cx;
				float oy = (j - width / 2.0f) * sy + cy;
				float x = ox;
				float y = oy;
				int iter = 0;
				// dMin tracks only magnitudes reached after each step, so a point that escapes
				// before any step keeps this large value.
				float dMin = 1000000000f;
				float v = x * x + y * y;
				float values[] = null;
				while (iter < maxIterations) {
					// Escape means |z| reached 2 (squared magnitude 4); a start point already
					// outside records 0 iterations, like a point that never escapes.
					if (v >= 4) {
						values = new float[] { iter, dMin };
						break;
					}
					float oldX = x;
					x = x * x - y * y + ox;
					y = 2 * oldX * y + oy;
					v = x * x + y * y;
					if (v < dMin) {
						dMin = v;
					}
					iter++;
				}
				// The loop stops after its last step without testing it, so recorded counts run
				// from 0 to maxIterations - 1, with 0 also meaning no escape.
				if (values == null) {
					values = new float[] { 0, dMin };
				}

				grid[i][j] = new EscapePoint((int) values[0], ox, oy,
						values[1]);
			}
		}
		return grid;
	}

	public static List collectEscapePoints(float scale, int maxIterations,
			int gridSize) {
		// Samples a 1000 by 1000 grid spanning 2.2 around (-0.5, 0) with at most 110 iterations.
		EscapePoint[][] grid = escapeGrid(1000, 2.2f, -0.5f, 0f, 110);
		List selected = new ArrayList();
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < grid.length; j++) {
				EscapePoint ep = grid[i][j];
				// Only late escapes qualify: counts 101 to 109, since non-escaping points record 0
				// and counts stop at 109.
				if (ep.iterations > 100) {
					// Each entry is a two-float array holding the point's origin x and y.
					selected.add(new float[] { ep.x, ep.y });
				}
			}
		}
		return selected;

	}
}
