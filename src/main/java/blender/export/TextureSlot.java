/*
 * Describes one texture slot, with its texture, scale, coordinates, blend mode and the material
 * channels it drives, and emits the Python lines that add it to a material. Material.addSlot must
 * set materialName before buildScript runs, since the generated lines target mat_<materialName>.
 */
package blender.export;

import java.util.HashSet;

public final class TextureSlot {
	public TextureSlot(float scaleX, float scaleY, String texture,
			TexCoord texCoords, MaterialChannel channel) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
		this.textureName = texture;
		this.texCoords = texCoords;
		channels.add(channel);
		// Field initializers run before this body, so channels already exists here and the true
		// set below is not undone by the false initializer.
		if (!useRgbToIntensity
				&& (channel == MaterialChannel.RAYMIR || channel == MaterialChannel.SPECUALR_INTENSITY)) {
			useRgbToIntensity = true;
		}
	}

	/**
	 * The constructor adds one channel; package code can add more, and each present channel adds
	 * its own use_map line.
	 */
	HashSet channels = new HashSet();
	private float scaleX;
	private float scaleY;
	public BlendType blendType = BlendType.MIX;
	private TexCoord texCoords;
	public boolean useColorRamp = false;
	private boolean useRgbToIntensity = false;
	String textureName;
	String materialName;

	private static void appendLine(StringBuilder script, String line) {
		script.append("\t" + line + "\n");
	}

	final StringBuilder buildScript() {
		StringBuilder script = new StringBuilder();
		appendLine(script, "tex_slot = mat_" + materialName
				+ ".texture_slots.add()");
		appendLine(script, "tex_slot.texture = tex_" + textureName);
		// Writes the enum name, UV or ORCO, as the coordinate mode.
		appendLine(script, "tex_slot.texture_coords = '" + texCoords + "'");
		// Diffuse mapping is written False first and switched on below only when COLOR_DIFFUSE is
		// present.
		appendLine(script, "tex_slot.use_map_color_diffuse = False");
		appendLine(script, "tex_slot.scale = (" + scaleX + "," + scaleY + ",1)");
		appendLine(script, "tex_slot.blend_type = '" + blendType + "'");
		if (useRgbToIntensity)
			appendLine(script, "tex_slot.use_rgb_to_intensity = True");
		if (useColorRamp)
			appendLine(script, "tex_" + textureName + ".use_color_ramp = True");

		if (channels.contains(MaterialChannel.COLOR_DIFFUSE)) {
			appendLine(script, "tex_slot.use_map_color_diffuse = True");
		}
		if (channels.contains(MaterialChannel.EMIT)) {
			appendLine(script, "tex_slot.use_map_emit = True");
		}
		if (channels.contains(MaterialChannel.NORMAL)) {
			appendLine(script, "tex_slot.use_map_normal = True");
		}
		if (channels.contains(MaterialChannel.SPECUALR_INTENSITY)) {
			appendLine(script, "tex_slot.use_map_specular = True");
		}
		if (channels.contains(MaterialChannel.ALPHA)) {
			appendLine(script, "tex_slot.use_map_alpha = True");
		}
		if (channels.contains(MaterialChannel.RAYMIR)) {
			appendLine(script, "tex_slot.use_map_raymir = True");
		}
		return script;
	}
}
