package org.afree.chart.axis;

/** Stand-in for the AFreeChart charting library (org.afree, an Android port of JFreeChart), which is not served; written from this app's callers, with only the members they use. An axis of plain numbers. */
public class NumberAxis extends ValueAxis {

	private boolean autoTickUnitSelection = true;
	private NumberTickUnit tickUnit = new NumberTickUnit(1.0);

	public boolean isAutoTickUnitSelection() {
		return autoTickUnitSelection;
	}

	public void setAutoTickUnitSelection(boolean auto) {
		this.autoTickUnitSelection = auto;
	}

	/** A fixed tick unit. */
	public void setTickUnit(NumberTickUnit unit) {
		this.tickUnit = unit;
		this.autoTickUnitSelection = false;
	}

	/** The tick distance in use: the fixed one, or about a fifth of the range. */
	public double getTickSize() {
		if (!autoTickUnitSelection) {
			return tickUnit.getSize();
		}
		double raw = getRange().getLength() / 5;
		if (raw <= 0) {
			return 1;
		}
		double p = Math.pow(10, Math.floor(Math.log10(raw)));
		double m = raw / p;
		return (m < 1.5 ? 1 : m < 3.5 ? 2 : m < 7.5 ? 5 : 10) * p;
	}
}
