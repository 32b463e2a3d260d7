package org.privatia.gameServer.client;

/**
 * Told of the pointer on a board's intersections, counted from the top left.
 */
public interface GridBoardListener {

	void gridClicked(int x, int y, int button);

	void gridMoved(int x, int y);
}
