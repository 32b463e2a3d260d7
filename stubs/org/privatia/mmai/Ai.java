/*
 * Stand-in for the Pente engine, whose search, scoring tables and opening book are not rebuilt
 * here: on a background thread it answers with the empty intersection nearest the last stone.
 */
package org.privatia.mmai;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.privatia.game.SimpleGomokuState;
import org.privatia.gameServer.core.PenteStatePieceCollectionAdapter;

public class Ai {

	private int level;
	private int size;
	private List<AiListener> listeners = new ArrayList<AiListener>();
	private Thread search;
	private boolean destroyed;

	public Ai(int game, int level, int option, int seat, int size) {
		this.level = level;
		this.size = size;
	}

	/**
	 * The stand-in needs none of the engine's data.
	 */
	public void init(InputStream scs, InputStream openingBook, InputStream table) {
	}

	public void setVisualization(boolean visualization) {
	}

	public void addAiListener(AiListener listener) {
		listeners.add(listener);
	}

	public int getLevel() {
		return level;
	}

	public synchronized void getMove(final int[] moves) {
		if (destroyed) {
			return;
		}
		search = new Thread() {
			public void run() {
				int move = choose(moves);
				synchronized (Ai.this) {
					if (search != this) {
						return;
					}
					search = null;
				}
				for (AiListener l : listeners) {
					l.moveReady(moves, move);
				}
			}
		};
		search.start();
	}

	/**
	 * A search in progress delivers no move.
	 */
	public synchronized void stopThinking() {
		search = null;
	}

	public synchronized void destroy() {
		destroyed = true;
		search = null;
	}

	/**
	 * The tournament rule keeps player 1's second stone away from the centre.
	 */
	private int choose(int[] moves) {
		PenteStatePieceCollectionAdapter state =
			new PenteStatePieceCollectionAdapter(new SimpleGomokuState(size, size));
		state.setTournamentRule(true);
		for (int m : moves) {
			state.addMove(m);
		}
		int last = moves[moves.length - 1], best = -1, bestDistance = Integer.MAX_VALUE;
		for (int m = 0; m < size * size; m++) {
			int distance = Math.max(Math.abs(m % size - last % size), Math.abs(m / size - last / size));
			if (distance < bestDistance && state.isValidMove(m, state.getCurrentPlayer())) {
				best = m;
				bestDistance = distance;
			}
		}
		return best;
	}
}
