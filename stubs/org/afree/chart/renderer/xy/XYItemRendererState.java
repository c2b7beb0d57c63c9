package org.afree.chart.renderer.xy;

import org.afree.graphics.geom.LineShape;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. Working objects of one drawing pass. */
public class XYItemRendererState {

	public LineShape workingLine = new LineShape();
}
