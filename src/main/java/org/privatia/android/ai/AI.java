/*
 * Runs a Pente game screen where one person plays either a native engine or a second person on the
 * same device. onCreate reads the chosen level, seat, board size and AI flag, links the board view
 * to the game state through adapter listeners, and loads the engine's data tables. It then either
 * replays saved moves or starts a new game. A human tap goes through gridClicked to addMove,
 * updateCaps and, in AI games, go(); the engine answers in moveReady, which posts back to the UI
 * thread. Each move redraws hint lines via analyze(), and finished or restarted games pass through
 * showAd before newGame.
 */
package org.privatia.android.ai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.Iterator;

import org.privatia.game.PenteState;
import org.privatia.game.SimpleGomokuState;
import org.privatia.gameServer.client.GridBoardListener;
import org.privatia.gameServer.client.awt.PenteBoardOrderedPieceCollectionAdapter;
import org.privatia.gameServer.core.PenteStatePieceCollectionAdapter;
import org.privatia.mmai.Ai;
import org.privatia.mmai.AiListener;
import org.privatia.tree.PenteAnalyzer;
import org.privatia.tree.PositionAnalysis;
import org.privatia.tree.Threat;

public class AI extends BaseActivity {

	/**
	 * Both arrays are indexed by BoardLine type 1 to 3, so index 0 is never set or read.
	 */
	private static int[] STROKE_COLORS;
	private static int[] FILL_COLORS;

	/**
	 * Hint modes are matched against the numeric string stored under the "hints" preference, which
	 * onStart parses.
	 */
	private static final int HINTS_OFF = 0;
	private static final int HINTS_ON = 1;
	private static final int HINTS_THREATS = 2;
	private static final int HINTS_CAPS = 3;

    /**
     * Board taps and moves are accepted only while status is STATUS_IN_GAME.
     */
    private static final int STATUS_PAUSED = 0;
    private static final int STATUS_IN_GAME = 1;
    private static final int STATUS_GAME_OVER = 2;

	private Ai nativeComputer;

	private long nativeStart;

	private PenteView board;
	private CapView caps;
	private ProgressBar pb;
	private PenteState state;

	/**
	 * The human's player number, 1 or 2, in AI games; the engine plays as 3 - seat.
	 */
	private int seat = 1;
	private int size = 0;
	private boolean aiGame = true;
	private int status = STATUS_PAUSED;
	/**
	 * Starts at -1 so the first onStart always sees a changed mode and runs analyze().
	 */
	private int hintMode = -1;
	private boolean showHintMsg = false;

	private SharedPreferences settings;
	private SharedPreferences gameSettings;

	/**
	 * An ad is only attempted when the stored games-played count is a multiple of this value.
	 */
	private static final int AD_DISPLAY_FREQ = 2;
	private boolean startNewGameAfterAd;
	
	/**
	 * Capture counts from the previous updateCaps call, indexed by player 1 and 2; index 0 is
	 * unused.
	 */
	int[] oldCaps = new int[3];

	static {
		STROKE_COLORS = new int[4];
		STROKE_COLORS[1] = Color.rgb(128, 0, 0);
		STROKE_COLORS[2] = Color.rgb(0, 0, 128);
		STROKE_COLORS[3] = Color.rgb(0, 128, 0);

		FILL_COLORS = new int[4];
		FILL_COLORS[1] = Color.rgb(255, 0, 0);
		FILL_COLORS[2] = Color.rgb(0, 0, 255);
		FILL_COLORS[3] = Color.rgb(0, 255, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.board);

		gameSettings = getSharedPreferences("prefs", MODE_PRIVATE);
		settings = PreferenceManager.getDefaultSharedPreferences(this);

		// Defaults are written only on first run, detected by the missing "vibrate" key; "1" is
		// HINTS_ON.
		if (!settings.contains("vibrate")) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("vibrate", true);
			editor.putString("hints", "1");
			editor.commit();
		}

		int level = gameSettings.getInt("aiLevel", 1);
		seat = gameSettings.getInt("player", 1);
		size = gameSettings.getInt("size", 1);
		int ai = gameSettings.getInt("ai", 1);
		showHintMsg = gameSettings.getBoolean("hintMsg", true);

		if (ai == 0) {
			aiGame = false;
		}

		board = findViewById(R.id.board);
		board.setGridWidth(size);
		board.setGridHeight(size);
		board.setSettings(settings);
		board.setLevel(level);

		caps = findViewById(R.id.caps);
		pb = findViewById(R.id.pb);
		pb.setIndeterminate(true);
		pb.setVisibility(View.INVISIBLE);

		TextView top = findViewById(R.id.topText);
		if (aiGame) {
			// Any size other than 13 is labelled 19x19.
			top.setText("Pente: " + (seat == 1 ? "P1" : "P2") + " Level: " + level +
				" " + (size == 13 ? "13x13" : "19x19"));
		}
		else {
			top.setText("Pente: Two Player Game " + (size == 13 ? "13x13" : "19x19"));
		}

		Button newGame = findViewById(R.id.boardNew);
		newGame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// In AI games the setup screen is reopened and this activity finishes; a
				// two-player game restarts here, possibly after an ad.
				if (aiGame) {
					startActivity(new Intent(AI.this, GameSetup.class));
					finish();
				} else {
					startNewGameAfterAd = true;
					showAd();
				}
			}
		});

		Button undo = findViewById(R.id.boardUndo);
		undo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				undo();

			}
		});

		Button options = findViewById(R.id.boardOptions);
		options.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(AI.this, EditPreferences.class));
			}
		});

		Button rules = findViewById(R.id.boardHelp);
		rules.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(AI.this, Help.class));
			}
		});

		pb = findViewById(R.id.pb);
		pb.setIndeterminate(true);
		pb.setVisibility(View.INVISIBLE);

		// The board adapter listens to the state adapter, so every change to state is mirrored on
		// the view without explicit redraw calls here.
		PenteBoardOrderedPieceCollectionAdapter penteBoard =
			new PenteBoardOrderedPieceCollectionAdapter(board, false);
		
		SimpleGomokuState gs = new SimpleGomokuState(size, size);
		gs.allowOverlines(true);

		PenteStatePieceCollectionAdapter penteState =
			new PenteStatePieceCollectionAdapter(gs);
		penteState.addOrderedPieceCollectionListener(penteBoard);
		state = penteState;

		if (aiGame) {

			try {
				Resources resources = getResources();

				InputStream tbl = resources.openRawResource(R.raw.pente_tbl);
				InputStream scs = resources.openRawResource(R.raw.pente_scs);
				InputStream opnbk = resources.openRawResource(R.raw.opngbk);

				nativeComputer = new Ai(1, level,
					0, seat, size);
				nativeComputer.init(scs, opnbk, tbl);
				nativeComputer.setVisualization(false);

				nativeComputer.addAiListener(new AiListener() {
					public void startThinking() {
					}

					public void stopThinking() {
					}

					public void aiVisualizationCallBack(int[] bd) {
					}

					public void aiEvaluateCallBack() {
					}

					// board.post moves the work onto the UI thread. The turn check drops a reply
					// that arrives when it is no longer the engine's move, for example after an
					// undo or a new game.
					public void moveReady(final int[] moves, final int newMove) {
						board.post(new Runnable() {
							public void run() {

								if (state.getCurrentPlayer() == 3 - seat) {
									addMove(newMove, true);
									updateCaps(true);
									if (state.isGameOver()) {
										status = STATUS_GAME_OVER;
										alertGameOver();
									}
									board.setAiThinking(false);
									if (nativeComputer.getLevel() > 2) {
										board.bringToFront();
										pb.setVisibility(View.INVISIBLE);
									}
								}
							}
						});
					}
				});

			} catch (Throwable t) {
				// On failure the error is only logged and nativeComputer may remain null.
				Log.v("ai", "error init", t);
			}

		}

		// Rotation or process restore replays the saved move list through the same state, passing
		// false so no vibration fires.
		if (savedInstanceState != null) {
			int[] moves = savedInstanceState.getIntArray("moves");
			for (int i = 0; i < moves.length; i++) {
				addMove(moves[i], false);
			}
			updateCaps(false);

			if (state.isGameOver()) {
				status = STATUS_GAME_OVER;
			} else {
				status = STATUS_IN_GAME;
			}
		} else {
			newGame();
		}

		board.addGridBoardListener(new GridBoardListener() {
			public void gridClicked(int x, int y, int button) {

				// convertMove turns grid coordinates into the position index that state and the
				// engine use.
				int position = state.convertMove(x, y);
				int currentPlayer = state.getCurrentPlayer();

				// Input counts only during a game and, against the engine, only on the human's
				// turn.
				if (status == STATUS_IN_GAME && (!aiGame || currentPlayer == seat)) {

					if (state.isValidMove(position, currentPlayer)) {

						board.setThinkingPieceVisible(false);

						addMove(position, true);
						updateCaps(true);

						if (state.isGameOver()) {
							status = STATUS_GAME_OVER;
							alertGameOver();
						} else if (aiGame) {
							go();
						}

					} else {

						// An illegal tap hides the preview piece and leaves the state untouched.
						board.setThinkingPieceVisible(false);
						board.setThinkingPieceValid(false);
						board.refresh();
					}
				} else {
					board.setThinkingPieceVisible(false);
				}
			}

			// Hover shows a preview piece in the current player's colour, marked valid or invalid.
			public void gridMoved(int x, int y) {

				int position = state.convertMove(x, y);
				int currentPlayer = state.getCurrentPlayer();

				if (status == STATUS_IN_GAME && (!aiGame || currentPlayer == seat)) {

					board.setThinkingPiecePlayer(currentPlayer);
					board.setThinkingPieceVisible(true);

					if (state.isValidMove(position, currentPlayer)) {
						board.setThinkingPieceValid(true);
						board.refresh();
					} else {
						board.setThinkingPieceValid(false);
						board.refresh();
					}
				} else {
					board.setThinkingPieceVisible(false);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		// Only the move list is saved; onCreate rebuilds everything else by replaying it.
		savedInstanceState.putIntArray("moves", state.getMoves());
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Read on every start so a change made on the Options screen applies on return.
		state.setTournamentRule(settings.getBoolean("tournamentRule", false));

		// A non-numeric value falls back to HINTS_ON; for example the default "on" throws
		// NumberFormatException and gives 1.
		String hintStr = settings.getString("hints", "on");
		int newHintMode = HINTS_ON;

		try {
			newHintMode = Integer.parseInt(hintStr);
		} catch (NumberFormatException e) {
			newHintMode = HINTS_ON;
		}

		if (newHintMode != hintMode) {
			hintMode = newHintMode;
			analyze();
		}

		// Restarts the engine if it was stopped in onStop while it was its turn.
		if (aiGame && !state.isGameOver() && seat != state.getCurrentPlayer()) {
			go();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Halts the engine's search while the screen is hidden; onStart resumes it with go().
		if (nativeComputer != null) {
			nativeComputer.stopThinking();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (nativeComputer != null) {
			nativeComputer.destroy();
		}
	}

	/**
	 * Against the engine the winner is compared with seat; otherwise the winning player number is
	 * shown. "Play Again" requests a new game after the ad, while "Close" shows the ad only.
	 */
	private void alertGameOver() {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("Game Over");
		if (aiGame) {
			alertDialog.setMessage(seat == state.getWinner() ? "You Won!"
				: "You Lost");

		} else {
			alertDialog.setMessage("Player " + state.getWinner() + " wins!");
		}
		alertDialog.setButton("Play Again", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				startNewGameAfterAd = true;
				showAd();
			}
		});

		alertDialog.setButton2("Undo Last Move",
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int which) {
					undo();
				}
			});

		alertDialog.setButton3("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				showAd();
			}
		});

		alertDialog.show();
		if (settings.getBoolean("vibrate", false)) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(300);
		}
	}

	/**
	 * Increments the counter kept in the default preferences; newGame calls it once per game.
	 */
	private int updateGamesPlayed() {
		int games = settings.getInt("games", 0);
		SharedPreferences.Editor e = settings.edit();
		e.putInt("games", ++games);
		e.commit();
		return games;
	}

	private int getGamesPlayed() {
		return settings.getInt("games", 0);
	}

	/**
	 * If the count is even and an ad is shown, the new game waits for onActivityResult; otherwise
	 * it starts at once. For example, games=4 tries an ad, games=3 goes straight to newGame.
	 * displayAd also returns false while the SDK is still initialising.
	 */
	private void showAd() {
		boolean showedAd = false;
		if (getGamesPlayed() % AD_DISPLAY_FREQ == 0 &&
			displayAd()) {
			showedAd = true;
		}
		if (!showedAd && startNewGameAfterAd) {
			startNewGameAfterAd = false;
			newGame();
		}
	}

 	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Returning from the ad screen starts the new game that showAd deferred.
		if (startNewGameAfterAd) {
			startNewGameAfterAd = false;
			newGame();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume; initGSSDK returns early if a previous init thread is still alive.
		initGSSDK();
	}

	/**
	 * Stops the engine, then takes back moves so the human is to move again. The centre stone from
	 * newGame is never removed.
	 */
	private void undo() {

		if (aiGame && nativeComputer != null) {
			nativeComputer.stopThinking();
		}

		// Minimum move counts keep the opening centre stone. Seat 1 needs centre, engine reply and
		// own move (3); seat 2 needs the engine's centre and own move (2).
		if (!aiGame && state.getNumMoves() < 2) {
			return;
		}
		if (aiGame && seat == 1 && state.getNumMoves() < 3) {
			return;
		}
		if (aiGame && seat == 2 && state.getNumMoves() < 2) {
			return;
		}

		// When it is the human's turn, both the engine's reply and the human's move are undone.
		// Example: seat 2 with moves centre, human, engine is 3 moves, current player 2, which
		// leaves 1. While the engine is thinking, only the human's move is taken back.
		if (!aiGame || state.getCurrentPlayer() != seat) {
			state.undoMove();
		} else {
			state.undoMove();
			state.undoMove();
		}
		updateCaps(true);

		if (aiGame) {
			if (nativeComputer.getLevel() > 2) {
				board.bringToFront();
				pb.setVisibility(View.INVISIBLE);
			}
			board.setAiThinking(false);
		}

		board.setThinkingPieceVisible(false);
		// Undo from the game-over dialog reopens play.
		status = STATUS_IN_GAME;
		analyze();
	}

	/**
	 * Stops any pending engine search first, so a late reply is not applied to the cleared board.
	 */
	private void newGame() {
		if (aiGame && nativeComputer != null) {
			nativeComputer.stopThinking();
			board.setAiThinking(false);
			if (nativeComputer.getLevel() > 2) {
				board.bringToFront();
				pb.setVisibility(View.INVISIBLE);
			}
		}

		board.resetDPad();
		board.clearLines();
		state.clear();
		caps.clear();
		// Index (size*size)/2 is the centre point: 361/2=180 is row 9, column 9 on 19x19; 169/2=84
		// is row 6, column 6 on 13x13.
		addMove((size * size) / 2, false);
		status = STATUS_IN_GAME;

		updateGamesPlayed();

		// With seat 1 the centre stone counts as the human's first move, so the engine, as player
		// 2, replies now.
		if (aiGame && seat == 1) {
			go();
		}
	}

	/**
	 * Refreshes the capture view from state; attemptVibrate is false when replaying saved moves.
	 */
	private void updateCaps(boolean attemptVibrate) {
		int c1 = state.getNumCaptures(1);
		int c2 = state.getNumCaptures(2);
		
		// Vibrate only when a capture count rose. oldCaps follows every change, so an undo or a
		// new game lowers it again.
		if (c1 > oldCaps[1] || c2 > oldCaps[2]) {
			
			if (!state.isGameOver() && attemptVibrate &&
				settings.getBoolean("vibrate", false)) {
					
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				long[] pattern = { 0, 150, 150, 150 };
				vibrator.vibrate(pattern, -1);
			}
		}
		oldCaps[1] = c1;
		oldCaps[2] = c2;

		caps.setCaptures(1, c1);
		caps.setCaptures(2, c2);

		caps.refresh();
	}

	private void addMove(int move, boolean analyze) {
		state.addMove(move);
		analyze();
	}

	/**
	 * Lines are cleared before the early returns, so stale hints disappear when hints are off or
	 * the board is nearly empty.
	 */
	private void analyze() {

		board.clearLines();
		if (hintMode == HINTS_OFF) {
			return;
		}
		if (state.getNumMoves() < 3) {
			return;
		}

		PenteAnalyzer analyzer = new PenteAnalyzer(state);
		PositionAnalysis analysis = analyzer.analyzeMove();
		boolean found = false;

		// threat type 1 is drawn in the third colour, types 5-7 in the player's colour
		Iterator it = analysis.getThreats(1);
		while (it.hasNext()) {
			Threat t = (Threat) it.next();
			if ((hintMode == HINTS_THREATS || hintMode == HINTS_ON)
				&& (t.type == 5 ||
				t.type == 6 ||
				t.type == 7)
				|| ((hintMode == HINTS_CAPS || hintMode == HINTS_ON)
				&& t.type == 1)) {
				int[] ends = t.getEnds();
				BoardLine line = new BoardLine();
				if (t.type == 1) {
					line.fillColor = FILL_COLORS[3];
					line.strokeColor = STROKE_COLORS[3];
					line.type = 3;
				} else {
					line.fillColor = FILL_COLORS[1];
					line.strokeColor = STROKE_COLORS[1];
					line.type = 1;
				}
				// Position index to screen grid with the row flipped. Example for size 19, index
				// 20: x=20%19=1, y=19-1-20/19=17, so index row 0 is drawn at the bottom.
				line.x1 = ends[0] % size;
				line.y1 = size - 1 - ends[0] / size;
				line.x2 = ends[1] % size;
				line.y2 = size - 1 - ends[1] / size;
				board.addLine(line);
				found = true;
			}
		}

		// Player 2's threats use the same filter, with their own colour for types 5 to 7.
		it = analysis.getThreats(2);
		while (it.hasNext()) {
			Threat t = (Threat) it.next();
			if ((hintMode == HINTS_THREATS || hintMode == HINTS_ON)
				&& (t.type == 5
				|| t.type == 6
				|| t.type == 7)
				|| ((hintMode == HINTS_CAPS || hintMode == HINTS_ON)
				&& t.type == 1)) {
				int[] ends = t.getEnds();
				BoardLine line = new BoardLine();
				if (t.type == 1) {
					line.fillColor = FILL_COLORS[3];
					line.strokeColor = STROKE_COLORS[3];
					line.type = 3;
				} else {
					line.fillColor = FILL_COLORS[2];
					line.strokeColor = STROKE_COLORS[2];
					line.type = 2;
				}
				line.x1 = ends[0] % size;
				line.y1 = size - 1 - ends[0] / size;
				line.x2 = ends[1] % size;
				line.y2 = size - 1 - ends[1] / size;
				board.addLine(line);
				found = true;
			}
		}

		// The learning-mode toast appears once; the persisted "hintMsg" flag keeps it from showing
		// again in later sessions.
		if (found) {
			board.refresh();
			if (showHintMsg) {
				showHintMsg = false;
				SharedPreferences.Editor e = gameSettings.edit();
				e.putBoolean("hintMsg", false);
				e.commit();
				Toast msg = Toast.makeText(
					this,
					"Learning mode is on, potential captures and threats are highlighted, " +
					"click Options to configure",
					Toast.LENGTH_LONG);
				msg.show();
			}
		}
	}

	/**
	 * Marks the board busy and, above level 2, shows the spinner. It then sends the full move list
	 * to the engine, which answers through moveReady.
	 */
	private void go() {
		board.setAiThinking(true);
		if (nativeComputer.getLevel() > 2) {
			pb.bringToFront();
			pb.setVisibility(View.VISIBLE);
		}
		nativeStart = System.currentTimeMillis();
		nativeComputer.getMove(state.getMoves());
	}

}
