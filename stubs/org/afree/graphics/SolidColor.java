package org.afree.graphics;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. One plain colour. */
public class SolidColor extends PaintType {

	private final int color;

	public SolidColor(int color) {
		this.color = color;
	}

	@Override
	public int getColor() {
		return color;
	}
}
