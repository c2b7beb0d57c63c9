/*
 * Holds display settings for one chart line (index, offset, visibility, stroke width, style,
 * enabled and line flags) plus the views tied to it. Building one with a ChartModel appends it to
 * that model's series list, so the model's list grows by one entry for every series created and
 * the model is how series are found again.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ChartSeries {

    /**
     * -1 means no index has been assigned yet.
     */
    private int index = -1;
    private int offset = 0;
    private boolean visible = true;
    private float strokeWidth = 2.0f;
    private AxisConfig style = null;
    private boolean enabled = true;
    private boolean linesVisible = true;
    private List<View> views = new ArrayList<View>();

    /**
     * Adding to the parent's live list is the only link between a series and its model; a series
     * is never removed here.
     */
    public ChartSeries(ChartModel parent) {

        parent.getSeries().add(this);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setStyle(AxisConfig style) {
        this.style = style;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isLinesVisible() {
        return linesVisible;
    }

    public void setLinesVisible(boolean linesVisible) {
        this.linesVisible = linesVisible;
    }


}
