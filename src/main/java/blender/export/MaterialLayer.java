/*
 * Holds one node layer's settings, which Material.buildNodes reads to mix another material over
 * the colour stack and, with stencilAlpha, the alpha stack.
 */
package blender.export;

final class MaterialLayer {
	Material material;
	String texture;
	TexCoord texCoord;
	boolean alphaMix;
	boolean stencilAlpha;
	BlendType blendType;

	public MaterialLayer(Material m, String texture, BlendType bt,
			TexCoord texCoords, boolean alphaMix, boolean stencilAlpha) {
		this.material = m;
		this.texture = texture;
		this.alphaMix = alphaMix;
		this.stencilAlpha = stencilAlpha;
		this.texCoord = texCoords;
		this.blendType = bt;
	}
}
