/*
 * Draws each player's captured stones as a strip of small stone bitmaps with a count beside them.
 * AI.updateCaps sets counts through setCaptures and then calls refresh. onSizeChanged fixes the
 * piece size and scales the bitmaps, and onDraw lays one player's strip from the near edge and the
 * other's from the far edge.
 */
package org.privatia.android.ai;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

class CapView extends View {

	private int width, height;
	private int[] captures = new int[3];
	private Bitmap[] stones = new Bitmap[3];
	protected int gridPieceSize;
	private Paint paint = new Paint();
	/**
	 * Decided once on the first draw from the view's shape, so it is fixed for the view's
	 * lifetime.
	 */
	private Boolean landscape = null;

	public CapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		clear();
		Resources res = context.getResources();

		stones[1] = BitmapFactory.decodeResource(res, R.drawable.white);
		stones[2] = BitmapFactory.decodeResource(res, R.drawable.black);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		paint.setAlpha(0);

		canvas.drawRect(0, 0, width, height, paint);

		if (landscape == null) {
			landscape = getWidth() < getHeight();
		}

		// draw pieces
		int player;
		int x;
		int y;
		int x1, y1, x2, y2;
		String txt;

		// A view taller than wide lists player 1 down from the top; otherwise player 2 runs right
		// from the left edge.
		if (landscape) {
			player = 1;
			x = 1;
			y = 1;
		} else {
			player = 2;
			x = 1;
			y = 1;
		}

		// Each stone drawn is the opponent's colour, stones[3 - player], i.e. the stones this
		// player captured, spaced gridPieceSize + 1 pixels apart.
		for (int i = 0; i < captures[player]; i++) {
			x1 = x;
			x2 = x + gridPieceSize;
			y1 = y;
			y2 = y + gridPieceSize;

			if (x1 > x2) {
				int tmp = x1;
				x1 = x2;
				x2 = tmp;
			}
			if (y1 > y2) {
				int tmp = y1;
				y1 = y2;
				y2 = tmp;
			}

			// scale the bitmap to the desired size
			canvas.drawBitmap(stones[3 - player], null, new RectF(x1, y1, x2, y2), null);
			
			if (landscape) {
				y += gridPieceSize + 1;
			} else {
				x += gridPieceSize + 1;
			}
		}

		paint.setColor(Color.WHITE);
		if (captures[player] > 0 && (captures[player] + captures[3 - player]) != 18) {
			txt = Integer.toString(captures[player]);
			if (landscape) {
				x = (int) ((width - paint.measureText(txt)) / 2);
				y += paint.getFontSpacing();
			} else {
				x += 1;
				y += (gridPieceSize - 2);
			}
			
			canvas.drawText(txt, x, y, paint);

		}

		// The second strip starts at the far edge and steps backward. Example, wide layout: the
		// first stone spans x 16 down to 0 of width, and the next starts 17 pixels further in.
		if (landscape) {
			player = 2;
			x = gridPieceSize;
			y = height - gridPieceSize;
		} else {
			player = 1;
			x = width;
			y = 1;
		}

		for (int i = 0; i < captures[player]; i++) {
			x1 = x;
			x2 = x - gridPieceSize;
			y1 = y;
			y2 = y + gridPieceSize;

			// x2 lies left of x1 here, so the swap keeps the RectF left edge below the right edge.
			if (x1 > x2) {
				int tmp = x1;
				x1 = x2;
				x2 = tmp;
			}
			if (y1 > y2) {
				int tmp = y1;
				y1 = y2;
				y2 = tmp;
			}

			// scale the bitmap to the desired size
			canvas.drawBitmap(stones[3 - player], null, new RectF(x1, y1, x2, y2), null);

			if (landscape) {
				y -= gridPieceSize + 1;
			} else {
				x -= gridPieceSize + 1;
			}
		}

		if (captures[player] > 0 && (captures[player] + captures[3 - player]) != 18) {
			txt = Integer.toString(captures[player]);
			if (landscape) {
				x = (int) ((width - paint.measureText(txt)) / 2);
				y += gridPieceSize - 1;
			} else {
				// The count sits to the left of the last stone drawn.
				x = (int) (x - (1 + paint.measureText(txt)));
				y += gridPieceSize - 2;
			}
			canvas.drawText(txt, x, y, paint);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;

		// Fixed at 16 pixels whatever the view size; both stone bitmaps are rescaled to it.
		gridPieceSize = 16;

		Bitmap scaledWhite = Bitmap.createScaledBitmap(stones[1], gridPieceSize,
			gridPieceSize, true);
		Bitmap scaledBlack = Bitmap.createScaledBitmap(stones[2], gridPieceSize,
			gridPieceSize, true);

		stones[1] = scaledWhite;
		stones[2] = scaledBlack;
	}

	public void clear() {
		captures[1] = 0;
		captures[2] = 0;

		// update the view to reflect the new game
		invalidate();
	}

	public void destroy() {

	}

	/**
	 * Counts above 10 are stored as 10; for example, 12 draws ten stones.
	 */
	public void setCaptures(int player, int captures) {
		int c = captures;
		if (c > 10) {
			c = 10;
		}
		this.captures[player] = c;
	}

	public void refresh() {
		invalidate();
	}
}
