/*
 * Plain holder for a view's id, container, position, size, margin, maximum height and visibility,
 * with a getter and a setter for each. It starts with -1 for id, x, width, height and margin, 0
 * for y, 460 for maxHeight and visible true. The setters store any value without checks, and
 * nothing else in the class reads these fields.
 */
package unnamed;

import android.view.ViewGroup;

public class ViewPlacement {
	int viewId = -1;
	ViewGroup container = null;
	int x = -1;
	int y = 0;
	int width = -1;
	int height = -1;
	int margin = -1;
	int maxHeight = 460;
	boolean visible = true;
	
	
	public int getViewId() {
		return viewId;
	}
	public void setViewId(int viewId) {
		this.viewId = viewId;
	}
	public ViewGroup getContainer() {
		return container;
	}
	public void setContainer(ViewGroup container) {
		this.container = container;
	}
	public int getX() {
		return x;
	}
	public void setX(int x) {
		this.x = x;
	}
	public int getY() {
		return y;
	}
	public void setY(int y) {
		this.y = y;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getMargin() {
		return margin;
	}
	public void setMargin(int margin) {
		this.margin = margin;
	}
	public int getMaxHeight() {
		return maxHeight;
	}
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
