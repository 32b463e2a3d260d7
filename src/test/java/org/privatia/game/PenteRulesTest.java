/*
 * Checks the Pente rules on a 19x19 state that wraps SimpleGomokuState, with no engine or view:
 * captures and their undo, capture wins, five in a row with and without overlines, the tournament
 * rule and the analyzer's threats.
 */
package org.privatia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Iterator;

import org.junit.Test;
import org.privatia.gameServer.core.PenteStatePieceCollectionAdapter;
import org.privatia.tree.PenteAnalyzer;
import org.privatia.tree.Threat;

public class PenteRulesTest {

	/**
	 * Row-major index; e.g. at(9, 9) is 180, the centre used below.
	 */
	private static int at(int x, int y) {
		return y * 19 + x;
	}

	private static PenteState play(boolean overlines, int... moves) {
		SimpleGomokuState gs = new SimpleGomokuState(19, 19);
		gs.allowOverlines(overlines);
		PenteState state = new PenteStatePieceCollectionAdapter(gs);
		for (int m : moves) {
			state.addMove(m);
		}
		return state;
	}

	@Test
	public void captureTakesFlankedPairAndUndoPutsItBack() {
		// Player 1's 8,5 flanks player 2's 6,5 and 7,5 together with 5,5; undoing it restores both
		// stones and player 1's turn.
		PenteState s = play(true, at(5, 5), at(6, 5), at(0, 0), at(7, 5), at(8, 5));
		assertEquals(0, s.getPosition(at(6, 5)) + s.getPosition(at(7, 5)));
		assertEquals(2, s.getNumCaptures(1));
		s.undoMove();
		assertEquals(2, s.getPosition(at(6, 5)));
		assertEquals(2, s.getPosition(at(7, 5)));
		assertEquals(0, s.getNumCaptures(1));
		assertEquals(1, s.getCurrentPlayer());
		// A pair played into the gap between two enemies is not taken.
		s = play(true, at(5, 5), at(0, 0), at(8, 5), at(6, 5), at(0, 2), at(7, 5));
		assertEquals(2, s.getPosition(at(7, 5)));
		assertEquals(0, s.getNumCaptures(1));
	}

	@Test
	public void tenCapturedStonesWin() {
		PenteState s = play(true);
		// In each round player 1 flanks player 2's stones at rows 1 and 2 of column x. From round
		// two on, player 2's extra stone on row 15 gives the first move back to player 1. Five
		// rounds take 10 stones.
		for (int x = 0; x < 10; x += 2) {
			if (x > 0) {
				s.addMove(at(x, 15));
			}
			for (int m : new int[] { at(x, 0), at(x, 1), at(x, 10), at(x, 2), at(x, 3) }) {
				s.addMove(m);
			}
		}
		assertEquals(10, s.getNumCaptures(1));
		assertEquals(1, s.getWinner());
		assertFalse(s.isValidMove(at(18, 18), 2));
	}

	@Test
	public void fiveInARowWinsAndSixOnlyWithOverlines() {
		int[] five = { at(0, 0), at(0, 10), at(1, 0), at(2, 10), at(2, 0), at(4, 10), at(3, 0),
			at(6, 10), at(4, 0) };
		assertEquals(1, play(false, five).getWinner());
		// Player 1's 5,0 and then 4,0 join columns 0 to 5 into six, which wins only with
		// overlines.
		int[] six = { at(0, 0), at(0, 10), at(1, 0), at(2, 10), at(2, 0), at(4, 10), at(3, 0),
			at(6, 10), at(5, 0), at(8, 10), at(4, 0) };
		assertEquals(0, play(false, six).getWinner());
		assertTrue(play(true, six).isGameOver());
	}

	@Test
	public void tournamentRuleAndOccupiedPoints() {
		// Player 1 opens at the centre and player 2 at 0,0. Under the rule, 11,11, two steps
		// diagonal from the centre, is refused, and 12,9, three columns away, is allowed.
		PenteState s = play(true, 180, 0);
		assertTrue(s.isValidMove(at(11, 11), 1));
		assertFalse(s.isValidMove(180, 1));
		s.setTournamentRule(true);
		assertFalse(s.isValidMove(at(11, 11), 1));
		assertTrue(s.isValidMove(at(12, 9), 1));
	}

	/**
	 * Lays row out on row 9 (X player 1, O player 2) and lists player 1's threats, as type:column
	 * of each end.
	 */
	private static String threats(String row) {
		SimpleGomokuState gs = new SimpleGomokuState(19, 19);
		for (int i = 0; i < row.length(); i++) {
			// Stones go straight onto the board, outside the move list; indexOf gives 0, 1 or 2.
			gs.setPosition(at(i, 9), "_XO".indexOf(row.charAt(i)));
		}
		String found = "";
		Iterator it = new PenteAnalyzer(new PenteStatePieceCollectionAdapter(gs)).analyzeMove()
			.getThreats(1);
		while (it.hasNext()) {
			Threat t = (Threat) it.next();
			// Ends are shown as columns, as offsets from the start of the row.
			found += " " + t.type + ":" + (t.getEnds()[0] - at(0, 9)) + "-" + (t.getEnds()[1] - at(0, 9));
		}
		return found.trim();
	}

	@Test
	public void analyzerFindsEachThreatUnlessBlocked() {
		assertEquals("1:0-3", threats("XOO_"));
		assertEquals("", threats("OOX"));
		assertEquals("5:1-3", threats("_XXX_"));
		assertEquals("", threats("OXXX_"));
		assertEquals("6:1-4", threats("_XX_X_"));
		assertEquals("", threats("_XX_XO"));
		assertEquals("7:1-4", threats("_XXXX_"));
		assertEquals("", threats("OXXXXO"));
	}
}
