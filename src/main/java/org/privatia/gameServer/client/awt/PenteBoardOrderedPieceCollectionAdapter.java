package org.privatia.gameServer.client.awt;

import org.privatia.gameServer.client.GridBoard;
import org.privatia.gameServer.core.OrderedPieceCollectionListener;

/**
 * Puts the state's stones on a board, flipping rows: position 0 is x 0, y size - 1.
 */
public class PenteBoardOrderedPieceCollectionAdapter implements OrderedPieceCollectionListener {

	private GridBoard board;

	public PenteBoardOrderedPieceCollectionAdapter(GridBoard board, boolean unused) {
		this.board = board;
	}

	public void pieceChanged(int move, int player) {
		int size = board.getGridWidth();
		board.setPiece(move % size, size - 1 - move / size, player);
	}

	public void piecesCleared() {
		board.clearPieces();
	}
}
