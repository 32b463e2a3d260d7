package org.privatia.tree;

/**
 * A threat on the board. Types: 1 a capture threat, 5 an open three, 6 a split three, 7 a four.
 */
public class Threat {

	public int type;
	private int[] ends;

	Threat(int type, int end1, int end2) {
		this.type = type;
		ends = new int[] { end1, end2 };
	}

	/**
	 * The two board positions between which the threat lies.
	 */
	public int[] getEnds() {
		return ends;
	}
}
