/*
 * Draws a square grid with stones, translucent hint lines and a preview stone at a cursor. Touches
 * and d-pad keys move that cursor and are reported to each listener as gridMoved or gridClicked.
 * The grid size must be set first, because each size setter reallocates the stone array. Stone
 * changes and clearLines redraw at once, but addLine and the preview setters only store, so
 * refresh has to follow them.
 */
package org.privatia.android.ai;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.privatia.gameServer.client.GridBoard;
import org.privatia.gameServer.client.GridBoardListener;

/**
 * The board: a grid with the stones, the hint lines and a preview stone under the pointer, which
 * touches and the d-pad move.
 */
public class PenteView extends View implements GridBoard {

	private int gridWidth, gridHeight;
	/**
	 * One entry per intersection at y * gridWidth + x: 0 for empty, otherwise the player number
	 * that indexes stones.
	 */
	private int[] pieces = new int[0];
	private List<BoardLine> lines = new ArrayList<BoardLine>();
	private List<GridBoardListener> listeners = new ArrayList<GridBoardListener>();
	/**
	 * Indexed by player number; slot 0 stays null because empty points are never drawn.
	 */
	private Bitmap[] stones = new Bitmap[3];
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean aiThinking;
	private boolean thinkingPieceVisible;
	private boolean thinkingPieceValid;
	private int thinkingPiecePlayer = 1;
	/**
	 * Where the preview stone is drawn and where key clicks land; it is 0,0 until resetDPad or a
	 * touch moves it.
	 */
	private int cursorX, cursorY;

	public PenteView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		stones[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.white);
		stones[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.black);
	}

	/**
	 * Setting the width and then the height leaves an array of width * height; each call also
	 * drops all stones.
	 */
	public void setGridWidth(int gridWidth) {
		this.gridWidth = gridWidth;
		clearPieces();
	}

	public void setGridHeight(int gridHeight) {
		this.gridHeight = gridHeight;
		clearPieces();
	}

	public int getGridWidth() {
		return gridWidth;
	}

	public void setSettings(SharedPreferences settings) {
	}

	public void setLevel(int level) {
	}

	public void addGridBoardListener(GridBoardListener listener) {
		listeners.add(listener);
	}

	/**
	 * While the computer thinks, touches and keys do nothing.
	 */
	public void setAiThinking(boolean aiThinking) {
		this.aiThinking = aiThinking;
	}

	public void setThinkingPieceVisible(boolean visible) {
		thinkingPieceVisible = visible;
	}

	public void setThinkingPieceValid(boolean valid) {
		thinkingPieceValid = valid;
	}

	public void setThinkingPiecePlayer(int player) {
		thinkingPiecePlayer = player;
	}

	public void refresh() {
		invalidate();
	}

	public void resetDPad() {
		cursorX = gridWidth / 2;
		cursorY = gridHeight / 2;
	}

	public void addLine(BoardLine line) {
		lines.add(line);
	}

	public void clearLines() {
		lines.clear();
		invalidate();
	}

	public void setPiece(int x, int y, int player) {
		pieces[y * gridWidth + x] = player;
		invalidate();
	}

	public void clearPieces() {
		pieces = new int[gridWidth * gridHeight];
		invalidate();
	}

	/**
	 * Side of one cell in pixels, taken from the smaller view side so the grid stays square; e.g.
	 * a 760 pixel side and 19 columns give 40. It is 0 before the width is set, and the touch
	 * handler treats 0 as not ready.
	 */
	private float cell() {
		return gridWidth == 0 ? 0 : Math.min(getWidth(), getHeight()) / (float) gridWidth;
	}

	/**
	 * Intersection i sits in the middle of its cell, so with 40 pixel cells column 0 is at 20 and
	 * column 18 is at 740.
	 */
	private float centre(int i) {
		return (i + 0.5f) * cell();
	}

	private RectF square(int x, int y) {
		float c = cell() / 2;
		return new RectF(centre(x) - c, centre(y) - c, centre(x) + c, centre(y) + c);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.rgb(222, 184, 135));
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(1);
		for (int i = 0; i < gridWidth; i++) {
			canvas.drawLine(centre(i), centre(0), centre(i), centre(gridHeight - 1), paint);
		}
		for (int i = 0; i < gridHeight; i++) {
			canvas.drawLine(centre(0), centre(i), centre(gridWidth - 1), centre(i), paint);
		}
		for (int i = 0; i < pieces.length; i++) {
			if (pieces[i] != 0) {
				canvas.drawBitmap(stones[pieces[i]], null, square(i % gridWidth, i / gridWidth), null);
			}
		}
		paint.setStrokeCap(Paint.Cap.ROUND);
		for (BoardLine l : lines) {
			// Each hint is drawn twice at half opacity: a wide stroke-colour line, then a narrower
			// fill-colour line over it, which gives an outlined band. Alpha is set after setColor
			// because setColor replaces it.
			paint.setColor(l.strokeColor);
			paint.setAlpha(128);
			paint.setStrokeWidth(cell() * 0.6f);
			canvas.drawLine(centre(l.x1), centre(l.y1), centre(l.x2), centre(l.y2), paint);
			paint.setColor(l.fillColor);
			paint.setAlpha(128);
			paint.setStrokeWidth(cell() * 0.4f);
			canvas.drawLine(centre(l.x1), centre(l.y1), centre(l.x2), centre(l.y2), paint);
		}
		// The shared paint's alpha makes the bitmap half transparent; the style goes back to FILL
		// afterwards so later draws are not outlines.
		if (thinkingPieceVisible) {
			paint.setAlpha(128);
			canvas.drawBitmap(stones[thinkingPiecePlayer], null, square(cursorX, cursorY), paint);
			if (!thinkingPieceValid) {
				paint.setColor(Color.RED);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(3);
				canvas.drawOval(square(cursorX, cursorY), paint);
				paint.setStyle(Paint.Style.FILL);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed, even ignored ones, so the view keeps receiving the rest of the
		// gesture.
		if (aiThinking || cell() == 0) {
			return true;
		}
		// Pixels map to the cell they fall in; e.g. x 415 with 40 pixel cells gives column 10.
		int x = (int) Math.floor(event.getX() / cell()), y = (int) Math.floor(event.getY() / cell());
		if (x < 0 || y < 0 || x >= gridWidth || y >= gridHeight) {
			return true;
		}
		cursorX = x;
		cursorY = y;
		int action = event.getActionMasked();
		// Lifting the finger clicks with button 1, and pressing or dragging only moves; any other
		// action just moves the cursor.
		for (GridBoardListener l : listeners) {
			if (action == MotionEvent.ACTION_UP) {
				l.gridClicked(x, y, 1);
			} else if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
				l.gridMoved(x, y);
			}
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean click = keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER;
		int dx = keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? 1 : 0;
		int dy = keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? 1 : 0;
		// Keys other than the arrows, centre and Enter go to the default handling.
		if (!click && dx == 0 && dy == 0) {
			return super.onKeyDown(keyCode, event);
		}
		// While the computer thinks, the key is consumed but ignored. Arrows are clamped to the
		// grid, and a click uses the cursor without moving it.
		if (!aiThinking) {
			cursorX = Math.max(0, Math.min(gridWidth - 1, cursorX + dx));
			cursorY = Math.max(0, Math.min(gridHeight - 1, cursorY + dy));
			for (GridBoardListener l : listeners) {
				if (click) {
					l.gridClicked(cursorX, cursorY, 1);
				} else {
					l.gridMoved(cursorX, cursorY);
				}
			}
		}
		return true;
	}
}
