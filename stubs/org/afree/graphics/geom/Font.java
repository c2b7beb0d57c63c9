package org.afree.graphics.geom;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. A font: family name, Typeface style and size in pixels. */
public class Font {

	private final String name;
	private final int style;
	private final int size;

	public Font(String name, int style, int size) {
		this.name = name;
		this.style = style;
		this.size = size;
	}

	public String getName() { return name; }
	public int getStyle() { return style; }
	public int getSize() { return size; }
}
