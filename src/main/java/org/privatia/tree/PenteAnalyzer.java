package org.privatia.tree;

import org.privatia.game.PenteState;

/**
 * Finds each player's threats by reading the board along every line.
 */
public class PenteAnalyzer {

	private PenteState state;
	private int size;

	public PenteAnalyzer(PenteState state) {
		this.state = state;
		size = state.getBoardSize();
	}

	public PositionAnalysis analyzeMove() {
		PositionAnalysis analysis = new PositionAnalysis();
		for (int p = 1; p <= 2; p++) {
			for (int m = 0; m < size * size; m++) {
				for (int dx = -1; dx <= 1; dx++) {
					for (int dy = -1; dy <= 1; dy++) {
						if (dx != 0 || dy != 0) {
							find(analysis, p, m, dx, dy);
						}
					}
				}
			}
		}
		return analysis;
	}

	/**
	 * Reads the line from m in direction (dx, dy), one point behind it to five ahead, as X for p's
	 * stones, O for the other player's, _ for empty and # off the board.
	 */
	private void find(PositionAnalysis analysis, int p, int m, int dx, int dy) {
		StringBuilder line = new StringBuilder();
		for (int k = -1; k <= 5; k++) {
			int x = m % size + dx * k, y = m / size + dy * k;
			int v = x < 0 || y < 0 || x >= size || y >= size ? -1 : state.getPosition(y * size + x);
			line.append(v == -1 ? '#' : v == 0 ? '_' : v == p ? 'X' : 'O');
		}
		String s = line.toString();
		if (s.startsWith("XOO_", 1)) {
			add(analysis, p, 1, m, dx, dy, 0, 3);
		}
		// Lines read both ways, so the others are taken in one direction of each pair only.
		if (dx < 0 || dx == 0 && dy < 0) {
			return;
		}
		if (s.startsWith("_XXX_")) {
			add(analysis, p, 5, m, dx, dy, 0, 2);
		}
		if (s.startsWith("_XX_X_") || s.startsWith("_X_XX_")) {
			add(analysis, p, 6, m, dx, dy, 0, 3);
		}
		// A four with both ends empty is taken once, from its first stone.
		String five = s.substring(1, 6);
		if (five.replace("X", "").equals("_") && !(s.charAt(1) == '_' && s.charAt(6) == '_')) {
			add(analysis, p, 7, m, dx, dy, s.charAt(1) == 'X' ? 0 : 1, s.charAt(5) == 'X' ? 4 : 3);
		}
	}

	private void add(PositionAnalysis analysis, int p, int type, int m, int dx, int dy, int from,
		int to) {
		analysis.threats.get(p).add(new Threat(type, m + (dy * size + dx) * from,
			m + (dy * size + dx) * to));
	}
}
