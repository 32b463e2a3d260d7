package org.privatia.android.ai;

/**
 * A hint line between two intersections, counted from the top left.
 */
public class BoardLine {

	public int x1, y1, x2, y2;
	public int fillColor;
	public int strokeColor;
	public int type;
}
