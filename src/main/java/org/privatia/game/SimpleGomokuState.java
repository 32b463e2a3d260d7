package org.privatia.game;

import java.util.Arrays;

/**
 * A gomoku board with its move list: players alternate from player 1, and five in a row wins.
 */
public class SimpleGomokuState {

	private int width;
	private int height;
	private int[] board;
	private int[] moves;
	private int numMoves;
	private int winner;
	private boolean overlines;

	public SimpleGomokuState(int width, int height) {
		this.width = width;
		this.height = height;
		board = new int[width * height];
		moves = new int[width * height];
	}

	/**
	 * True lets six or more in a row win too, false only exactly five.
	 */
	public void allowOverlines(boolean allow) {
		overlines = allow;
	}

	public int getWidth() {
		return width;
	}

	public int getPosition(int move) {
		return board[move];
	}

	/**
	 * Puts a stone on or, with player 0, takes it off, outside the move list.
	 */
	public void setPosition(int move, int player) {
		board[move] = player;
	}

	public int getCurrentPlayer() {
		return numMoves % 2 + 1;
	}

	public int getNumMoves() {
		return numMoves;
	}

	public int[] getMoves() {
		return Arrays.copyOf(moves, numMoves);
	}

	public int getWinner() {
		return winner;
	}

	public void addMove(int move) {
		int player = getCurrentPlayer();
		board[move] = player;
		if (numMoves == moves.length) {
			moves = Arrays.copyOf(moves, numMoves * 2);
		}
		moves[numMoves++] = move;

		int x = move % width, y = move / width;
		int[][] directions = { { 1, 0 }, { 0, 1 }, { 1, 1 }, { 1, -1 } };
		for (int[] d : directions) {
			int n = 1 + count(x, y, d[0], d[1], player) + count(x, y, -d[0], -d[1], player);
			if (n == 5 || n > 5 && overlines) {
				winner = player;
			}
		}
	}

	/**
	 * Moves stop once a game is won, so the last move is the one that won it.
	 */
	public void undoMove() {
		board[moves[--numMoves]] = 0;
		winner = 0;
	}

	public void clear() {
		Arrays.fill(board, 0);
		numMoves = 0;
		winner = 0;
	}

	private int count(int x, int y, int dx, int dy, int player) {
		int n = 0;
		for (x += dx, y += dy; x >= 0 && y >= 0 && x < width && y < height &&
			board[y * width + x] == player; x += dx, y += dy) {
			n++;
		}
		return n;
	}
}
