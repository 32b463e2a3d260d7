/*
 * Drives the AI activity under Robolectric. start writes the "prefs" the activity reads, touch and
 * tap send board events at intersection centres, and private fields such as state, pieces and
 * lines are read by reflection. Engine answers arrive on another thread, so awaitMoves waits for
 * them while draining the main looper. In two-player games player 1's stone is already at the
 * centre, so the first tap is player 2's.
 */
package org.privatia.android.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.privatia.game.PenteState;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AITest {

	private ActivityController<AI> controller;
	private AI ai;

	/**
	 * Writes the same keys GameSetup writes, always with size 19, which piece and touch assume,
	 * then creates and resumes the activity.
	 */
	private void start(int aiGame, int level, int seat) {
		RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
			.putInt("ai", aiGame).putInt("aiLevel", level).putInt("player", seat).putInt("size", 19)
			.commit();
		controller = Robolectric.buildActivity(AI.class).setup();
		ai = controller.get();
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private PenteState state() throws Exception {
		return (PenteState) field(ai, "state");
	}

	private int piece(int x, int y) throws Exception {
		return ((int[]) field(ai.findViewById(R.id.board), "pieces"))[y * 19 + x];
	}

	/**
	 * Aims at the middle of the cell using the view's own cell formula, so flooring maps back to
	 * the same point; e.g. 40 pixel cells and column 10 give 420.
	 */
	private void touch(int action, int x, int y) {
		View board = ai.findViewById(R.id.board);
		float cell = Math.min(board.getWidth(), board.getHeight()) / 19f;
		board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (x + .5f) * cell, (y + .5f) * cell, 0));
	}

	/**
	 * Takes x, y pairs; each is a down, reported as a move, and then an up, reported as a click.
	 */
	private void tap(int... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			touch(MotionEvent.ACTION_DOWN, xy[i], xy[i + 1]);
			touch(MotionEvent.ACTION_UP, xy[i], xy[i + 1]);
		}
	}

	private void click(int id) {
		ai.findViewById(id).performClick();
	}

	/**
	 * Polls up to 500 times at 10 ms, idling the main looper so posted answers run, then requires
	 * the exact count, so an extra move fails too.
	 */
	private void awaitMoves(int moves) throws Exception {
		for (int i = 0; i < 500 && state().getNumMoves() < moves; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(moves, state().getNumMoves());
	}

	private AlertDialog gameOver(String message) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the next started intent off the queue, so each call checks a new one.
	 */
	private String next() {
		return shadowOf(ai).getNextStartedActivity().getComponent().getClassName();
	}

	// Two players

	@Test
	public void tapPlacesStoneAndPassesTurnOnlyOnEmptyPoints() throws Exception {
		start(0, 1, 1);
		// The tap is player 2's and makes 2 moves; 10,9 and the centre are then taken, so the
		// second taps add nothing.
		tap(10, 9);
		assertEquals(2, piece(10, 9));
		assertEquals(1, state().getCurrentPlayer());
		tap(10, 9, 9, 9);
		assertEquals(2, state().getNumMoves());
	}

	@Test
	public void previewStoneShowsWhetherThePointIsValid() throws Exception {
		start(0, 1, 1);
		View board = ai.findViewById(R.id.board);
		touch(MotionEvent.ACTION_DOWN, 10, 9);
		assertEquals(true, field(board, "thinkingPieceVisible"));
		assertEquals(true, field(board, "thinkingPieceValid"));
		// Dragging onto the centre stone marks the preview invalid.
		touch(MotionEvent.ACTION_MOVE, 9, 9);
		assertEquals(false, field(board, "thinkingPieceValid"));
	}

	@Test
	public void captureTakesPairOffBoardIntoCaptureRow() throws Exception {
		start(0, 1, 1);
		// Player 2's stones on 10,9 and 11,9 are flanked by the centre stone and by player 1's
		// 12,9.
		tap(10, 9, 0, 0, 11, 9, 12, 9);
		assertEquals(0, piece(10, 9) + piece(11, 9));
		assertEquals(2, ((int[]) field(ai.findViewById(R.id.caps), "captures"))[1]);
		Vibrator vibrator = (Vibrator) ai.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(R.id.boardUndo);
		tap(12, 9);
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void fiveInARowEndsGameWithUndoAndPlayAgain() throws Exception {
		start(0, 1, 1);
		// Player 1 gets row 9 from column 9 to 13, while player 2's stones on column 0 stay apart.
		// Negative leaves 13,9 empty, so the same move wins again; positive leaves only the centre
		// stone.
		tap(0, 0, 10, 9, 0, 2, 11, 9, 0, 4, 12, 9, 0, 6, 13, 9);
		press(gameOver("Player 1 wins!"), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, piece(13, 9));
		tap(13, 9);
		press(gameOver("Player 1 wins!"), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, state().getNumMoves());
	}

	@Test
	public void undoTakesBackLastMoveAndNewGameStartsOver() throws Exception {
		start(0, 1, 1);
		// Undo takes off only 11,9; New in a two-player game goes back to the centre stone alone.
		tap(10, 9, 11, 9);
		click(R.id.boardUndo);
		assertEquals(0, piece(11, 9));
		assertEquals(2, state().getNumMoves());
		click(R.id.boardNew);
		assertEquals(0, piece(10, 9));
		assertEquals(1, piece(9, 9));
		assertEquals(1, state().getNumMoves());
	}

	@Test
	public void recreatingKeepsThePosition() throws Exception {
		start(0, 1, 1);
		tap(10, 9);
		ai = controller.recreate().get();
		assertEquals(2, piece(10, 9));
		assertEquals(2, state().getNumMoves());
	}

	// Against the computer

	@Test
	public void engineAnswersAsPlayer2AndIgnoresTapsWhileThinking() throws Exception {
		start(1, 1, 1);
		awaitMoves(2);
		// The tap on 5,5 comes while the engine thinks and is dropped, so move 4 is the engine's.
		tap(12, 12, 5, 5);
		awaitMoves(4);
		assertEquals(0, piece(5, 5));
		int engine = state().getMoves()[3];
		assertEquals(2, state().getPosition(engine));
		assertEquals(1, state().getCurrentPlayer());
	}

	@Test
	public void engineOwnsCentreWhenHumanSitsSecond() throws Exception {
		start(1, 1, 2);
		assertEquals(1, piece(9, 9));
		tap(10, 9);
		assertEquals(2, piece(10, 9));
	}

	@Test
	public void undoOnHumansTurnTakesBackEngineAnswerAndHumanMove() throws Exception {
		start(1, 1, 1);
		awaitMoves(2);
		tap(12, 12);
		awaitMoves(4);
		// Undo takes off the engine's answer and the human's 12,12 together, going from 4 moves to
		// 2.
		click(R.id.boardUndo);
		assertEquals(2, state().getNumMoves());
		assertEquals(0, piece(12, 12));
	}

	@Test
	public void progressBarShowsWhileEngineThinksAtLevel3() throws Exception {
		start(1, 3, 1);
		awaitMoves(2);
		View pb = ai.findViewById(R.id.pb);
		tap(12, 12);
		assertEquals(View.VISIBLE, pb.getVisibility());
		awaitMoves(4);
		assertEquals(View.INVISIBLE, pb.getVisibility());
	}

	@Test
	public void winAgainstEngineSaysYouWon() throws Exception {
		start(1, 1, 1);
		for (int x = 10; x <= 13; x++) {
			// Waits for 2, 4, 6 and 8 moves so every tap lands on the human's turn; the four taps
			// and the centre stone make five.
			awaitMoves(2 * x - 18);
			tap(x, 9);
		}
		gameOver("You Won!");
	}

	// Hints

	@Test
	public void hintsShowCaptureThreatAndThreeUntilTurnedOff() throws Exception {
		start(0, 1, 1);
		// Player 1's 5,5 to 5,7 make a three, and the centre stone flanks player 2's 10,9 and 11,9
		// with 12,9 empty, so two lines appear, of types 3 and 1 in that order.
		tap(10, 9, 5, 5, 11, 9, 5, 6, 0, 0, 5, 7);
		List<BoardLine> lines = (List<BoardLine>) field(ai.findViewById(R.id.board), "lines");
		assertEquals(2, lines.size());
		assertEquals(3, lines.get(0).type);
		assertEquals(1, lines.get(1).type);
		assertEquals(1, ShadowToast.shownToastCount());
		PreferenceManager.getDefaultSharedPreferences(ai).edit().putString("hints", "0").commit();
		// The restart rereads hints, and the list read earlier must be emptied in place.
		controller.pause().stop().restart().start().resume();
		assertTrue(lines.isEmpty());
	}

	// Setup, Options and Help

	private void setup(int opponent, int level, int seat, int size, String top) {
		// Picks the spinner positions, clicks Start, opens AI from the intent it started, then
		// checks the top text and that setup finished.
		GameSetup setup = Robolectric.setupActivity(GameSetup.class);
		int[] ids = { R.id.opponent, R.id.level, R.id.seat, R.id.size };
		int[] choices = { opponent, level, seat, size };
		for (int i = 0; i < 4; i++) {
			((Spinner) setup.findViewById(ids[i])).setSelection(choices[i]);
		}
		setup.findViewById(R.id.start).performClick();
		Intent intent = shadowOf(setup).getNextStartedActivity();
		ai = Robolectric.buildActivity(AI.class, intent).setup().get();
		assertEquals(top, ((TextView) ai.findViewById(R.id.topText)).getText().toString());
		assertTrue(setup.isFinishing());
	}

	@Test
	public void setupWritesChoicesAndOpensMatchingBoard() {
		// Positions 0, 2, 1, 1 mean the computer, level 3, seat 2 and 13x13; positions 1, 0, 0, 0
		// mean two players on 19x19.
		setup(0, 2, 1, 1, "Pente: P2 Level: 3 13x13");
		assertEquals(2, ai.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("player", 0));
		setup(1, 0, 0, 0, "Pente: Two Player Game 19x19");
		assertEquals(0, ai.getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt("ai", 1));
	}

	@Test
	public void tournamentRuleFromOptionsRefusesNearSecondStone() throws Exception {
		start(0, 1, 1);
		click(R.id.boardOptions);
		EditPreferences options = Robolectric.setupActivity(EditPreferences.class);
		((CheckBoxPreference) options.findPreference("tournamentRule")).setChecked(true);
		// Setting the box writes the default preferences, and the restart makes AI read them
		// again.
		controller.pause().stop().restart().start().resume();
		// With the rule on, player 1's second stone at 10,10 near the centre is refused, and 12,9
		// is taken.
		tap(0, 0, 10, 10);
		assertEquals(2, state().getNumMoves());
		tap(12, 9);
		assertEquals(3, state().getNumMoves());
	}

	@Test
	public void buttonsOpenOptionsHelpAndSetup() {
		start(1, 1, 2);
		click(R.id.boardOptions);
		assertEquals(EditPreferences.class.getName(), next());
		click(R.id.boardHelp);
		assertEquals(Help.class.getName(), next());
		Robolectric.setupActivity(Help.class);
		// Against the computer, New opens setup and finishes the board, whereas the two-player
		// test restarts in place.
		click(R.id.boardNew);
		assertEquals(GameSetup.class.getName(), next());
		assertTrue(ai.isFinishing());
	}
}
