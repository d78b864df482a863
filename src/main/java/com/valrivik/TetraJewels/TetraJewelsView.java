/*
 * Runs a falling-tile game on an 11-row by 6-column board of sprite indexes. A main-thread Handler
 * posts tick every delay() milliseconds; step moves the three-tile piece down toward its column's
 * contact row, or packs it once the piece reports it must be packed. Packing compacts columns,
 * clears each bonus tile with every tile matching the one beneath it, then removes runs of three
 * in rounds, each round worth more and followed by a drop, before the next piece enters at column
 * 3. Touches move, swap or drop the piece, and newGame restarts everything in place.
 */
package com.valrivik.TetraJewels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.valrivik.TetraJewels.piecePk.Piece;

import java.util.Arrays;

/**
 * The game board: pieces fall on the main thread's Handler, are packed into the board, and runs of
 * three or more tiles of one colour vanish.
 */
public class TetraJewelsView extends View
{
	/**
	 * Row 0 is the top of the board; TileSize is the pixel size both on screen and in the sprite
	 * strips.
	 */
	static final int Nb_Row_Bille = 11;
	static final int Nb_Col_Bille = 6;
	static final int TileSize = 52;
	static final int Empty = -1;
	static final int Menu_New = 1;
	static final int Menu_Score = 2;

	// board corner, next piece corner
	static final int xRef = 8;
	static final int yRef = 8;
	/**
	 * 8 + 6 * 52 + 24 = 344, the left edge of the next-piece and score column.
	 */
	static final int xNext = xRef + Nb_Col_Bille * TileSize + 24;

	private TetraJewels mActivity;
	private Bitmap Diamonds;
	private Paint paint = new Paint();
	/**
	 * Every step runs on the main thread, where touches and draws also run, so the board is read
	 * and written without locking.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable tick = new Runnable()
	{
		public void run()
		{
			step();
		}
	};

	/**
	 * Indexed board[row][column]; a cell holds a sprite row index or Empty.
	 */
	int[][] board = new int[Nb_Row_Bille][Nb_Col_Bille];
	Piece current;
	Piece next;
	int score;
	int level;
	/**
	 * Running total of removed tiles; remove derives level from it.
	 */
	int removed;
	int nbPieces;
	boolean gameOver;

	public TetraJewelsView(Context p_context)
	{
		super(p_context);
		Diamonds = BitmapFactory.decodeResource(getResources(), R.drawable.diamonds);
		Piece.initPiecesBitmap(Diamonds, BitmapFactory.decodeResource(getResources(), R.drawable.bonus));
		paint.setTextSize(24);
		newGame();
	}

	public void setActivity(TetraJewels p_activity)
	{
		mActivity = p_activity;
	}

	void newGame()
	{
		for (int[] l_row : board)
			Arrays.fill(l_row, Empty);
		score = 0;
		level = 0;
		removed = 0;
		nbPieces = 0;
		gameOver = false;
		next = newPiece();
		nextPiece();
		// Cancelling first keeps a single tick chain; without it, a restart would run two chains
		// and double the speed.
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, delay());
		invalidate();
	}

	private int delay()
	{
		// 40 ms at level 0, 3 ms less per level, floored at 10 ms from level 10 on.
		return Math.max(10, 40 - 3 * level);
	}

	private Piece newPiece()
	{
		nbPieces++;
		// nbPieces counts every piece made, so the last argument is true on every twentieth one.
		Piece l_piece = new Piece(false, level, nbPieces % 20 == 0);
		l_piece.setRef(xNext, yRef, false);
		return l_piece;
	}

	private void nextPiece()
	{
		// The current piece is built from the previewed one, which is then replaced.
		current = new Piece(next, true);
		current.setStartCell(Nb_Col_Bille / 2, -1);
		current.setRef(xRef, yRef, true);
		next = newPiece();
		// A contact row below 2 in column 3 leaves no room for a three-tile piece, so the game
		// ends.
		if (contactRow(Nb_Col_Bille / 2) < 2)
			gameOver = true;
	}

	/**
	 * Lowest empty row of a column: Nb_Row_Bille - 1 when empty, one above its topmost tile otherwise.
	 */
	int contactRow(int p_col)
	{
		// Returns -1 when row 0 is already filled.
		int l_row = 0;
		while (l_row < Nb_Row_Bille && board[l_row][p_col] == Empty)
			l_row++;
		return l_row - 1;
	}

	void step()
	{
		if (gameOver)
			return;
		if (current.mustBePacked)
			pack();
		else
			current.down(contactRow(current.startCell.colonne));
		invalidate();
		handler.postDelayed(tick, delay());
	}

	void pack()
	{
		int l_col = current.startCell.colonne;
		int l_row = current.startCell.ligne;
		// queue sits on the top row and head on the bottom.
		board[l_row][l_col] = current.queue;
		board[l_row + 1][l_col] = current.middle;
		board[l_row + 2][l_col] = current.head;
		drop();

		int l_round = 0;
		boolean[][] l_marks = new boolean[Nb_Row_Bille][Nb_Col_Bille];
		for (int r = 0; r < Nb_Row_Bille; r++)
			for (int c = 0; c < Nb_Col_Bille; c++)
				if (board[r][c] == Piece.Tile_Bonus)
				{
					// The drop above has run, so this is the tile the bonus now rests on; on row
					// 10 it is Empty and only the bonus itself is marked.
					int l_below = (r + 1 < Nb_Row_Bille) ? board[r + 1][c] : Empty;
					l_marks[r][c] = true;
					for (int r2 = 0; r2 < Nb_Row_Bille; r2++)
						for (int c2 = 0; c2 < Nb_Col_Bille; c2++)
							if (l_below != Empty && board[r2][c2] == l_below)
								l_marks[r2][c2] = true;
				}
		// With a bonus clear, the run rounds start at 2; without one they start at 1.
		if (remove(l_marks, 1))
			l_round = 1;
		// A fresh array each round is needed because remove counts every marked cell, even one
		// already Empty, and stale marks would score again. Each round removes at least three
		// tiles, so the loop ends.
		while (markRuns(l_marks = new boolean[Nb_Row_Bille][Nb_Col_Bille]))
			remove(l_marks, ++l_round);
		nextPiece();
	}

	/**
	 * Marks every run of three or more tiles of one colour in a row, a column or a diagonal.
	 */
	private boolean markRuns(boolean[][] p_marks)
	{
		final int[][] l_dirs = { { 0, 1 }, { 1, 0 }, { 1, 1 }, { 1, -1 } };
		boolean l_found = false;
		for (int r = 0; r < Nb_Row_Bille; r++)
			for (int c = 0; c < Nb_Col_Bille; c++)
				for (int[] d : l_dirs)
				{
					int k = 0;
					// Counts equal tiles from (r, c) along the direction; an Empty start never
					// counts. Runs longer than three are marked again from each later start, which
					// marks nothing new.
					while (board[r][c] != Empty && inBoard(r + k * d[0], c + k * d[1])
							&& board[r + k * d[0]][c + k * d[1]] == board[r][c])
						k++;
					for (int i = 0; k >= 3 && i < k; i++)
						l_found = p_marks[r + i * d[0]][c + i * d[1]] = true;
				}
		return l_found;
	}

	private boolean inBoard(int p_row, int p_col)
	{
		// Row and column steps are only 0 or +1 for rows, so a row never falls below 0 and needs
		// no check.
		return p_row < Nb_Row_Bille && p_col >= 0 && p_col < Nb_Col_Bille;
	}

	/**
	 * Removes the marked tiles, scoring 10 times the round each, then lets the tiles above drop.
	 */
	private boolean remove(boolean[][] p_marks, int p_round)
	{
		int l_count = 0;
		for (int r = 0; r < Nb_Row_Bille; r++)
			for (int c = 0; c < Nb_Col_Bille; c++)
				if (p_marks[r][c])
				{
					board[r][c] = Empty;
					l_count++;
				}
		// Round 2 clearing three tiles scores 10 * 2 * 3 = 60.
		score += 10 * p_round * l_count;
		removed += l_count;
		// For example 28 removed plus 3 gives 31 and level 1.
		level = removed / 30;
		drop();
		return l_count > 0;
	}

	private void drop()
	{
		for (int c = 0; c < Nb_Col_Bille; c++)
		{
			int l_to = Nb_Row_Bille - 1;
			for (int r = Nb_Row_Bille - 1; r >= 0; r--)
				if (board[r][c] != Empty)
				{
					int l_tile = board[r][c];
					// Clearing before writing matters: when l_to equals r the tile stays put, and
					// the reverse order would erase it.
					board[r][c] = Empty;
					board[l_to--][c] = l_tile;
				}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent p_event)
	{
		if (gameOver || p_event.getAction() != MotionEvent.ACTION_DOWN)
			return true;
		int l_col = current.startCell.colonne;
		float l_x = p_event.getX() - xRef;
		// Neighbour columns are clamped to 0..5, so a tap beyond an edge passes the current column
		// to contactRow.
		if (l_x < l_col * TileSize)
			current.left(contactRow(Math.max(l_col - 1, 0)));
		else if (l_x >= (l_col + 1) * TileSize)
			current.right(contactRow(Math.min(l_col + 1, Nb_Col_Bille - 1)));
		else if (p_event.getY() < yRef + (current.startCell.ligne + 3) * TileSize)
			current.swap();
		else
			current.fall(contactRow(l_col));
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		paint.setColor(Color.DKGRAY);
		canvas.drawRect(xRef, yRef, xRef + Nb_Col_Bille * TileSize, yRef + Nb_Row_Bille * TileSize, paint);
		for (int r = 0; r < Nb_Row_Bille; r++)
			for (int c = 0; c < Nb_Col_Bille; c++)
				if (board[r][c] != Empty)
					canvas.drawBitmap(Diamonds, new Rect(0, board[r][c] * TileSize, TileSize, (board[r][c] + 1) * TileSize),
							new Rect(xRef + c * TileSize, yRef + r * TileSize, xRef + (c + 1) * TileSize, yRef + (r + 1) * TileSize), null);
		current.paint(canvas);
		next.paint(canvas);
		paint.setColor(Color.WHITE);
		canvas.drawText("Score " + score, xNext, yRef + 4 * TileSize, paint);
		canvas.drawText("Level " + level, xNext, yRef + 5 * TileSize, paint);
		if (gameOver)
			canvas.drawText("Game over", xNext, yRef + 7 * TileSize, paint);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// Stops the tick chain once the view leaves its window.
		handler.removeCallbacks(tick);
	}

	public void RefreshOptionsMenu()
	{
		// Needs setActivity to have run; the score item shows the score as it was when the menu
		// was rebuilt.
		Menu l_menu = mActivity.mMenu;
		l_menu.clear();
		l_menu.add(Menu.NONE, Menu_New, Menu.NONE, "New game");
		l_menu.add(Menu.NONE, Menu_Score, Menu.NONE, "Score " + score).setEnabled(false);
	}

	public void OptionsItemSelected(MenuItem p_item)
	{
		if (p_item.getItemId() == Menu_New)
			newGame();
	}
}
