package org.privatia.gameServer.client;

/**
 * A board that shows stones on its intersections, counted from the top left.
 */
public interface GridBoard {

	int getGridWidth();

	/**
	 * Player 0 takes the stone off.
	 */
	void setPiece(int x, int y, int player);

	void clearPieces();
}
