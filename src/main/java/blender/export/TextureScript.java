/*
 * Emits the Python lines that define one image texture as tex_<textureName> bound to
 * img_<imageName>. They must follow that image's SceneScript lines, which createMaterialsScript
 * ensures by emitting each image just before its texture.
 */
package blender.export;

public final class TextureScript {
	private String textureName;
	private String imageName;

	TextureScript(String textureName, String imageName) {
		this.textureName = textureName;
		this.imageName = imageName;
	}

	private static void appendLine(StringBuilder script, String line) {
		script.append("\t" + line + "\n");
	}

	final StringBuilder buildScript() {
		StringBuilder script = new StringBuilder();
		appendLine(script, "tex_" + textureName + " = getOrCreateTexture('"
				+ textureName + "','IMAGE')");
		appendLine(script, "tex_" + textureName + ".type = 'IMAGE'");
		appendLine(script, "tex_" + textureName + ".image = " + "img_"
				+ imageName);
		return script;
	}
}
