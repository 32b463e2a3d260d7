package org.privatia.gameServer.core;

/**
 * Told of each stone that is put on or taken off the board, and of a clear.
 */
public interface OrderedPieceCollectionListener {

	/**
	 * Player is 0 when the stone is taken off.
	 */
	void pieceChanged(int move, int player);

	void piecesCleared();
}
