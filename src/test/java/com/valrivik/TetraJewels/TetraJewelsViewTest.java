/*
 * Tests the game view as the activity creates it, using the main looper's idle time as the game
 * clock. Tests put tiles straight into the board and the falling piece, then let real ticks pack
 * it, so packing, drops, run and bonus scoring, touch handling, game over and the menu all go
 * through the view's own code.
 */
package com.valrivik.TetraJewels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valrivik.TetraJewels.piecePk.Piece;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/**
 * The game's jobs, through the view as TetraJewels creates it, with the main looper as time.
 */
@RunWith(RobolectricTestRunner.class)
public class TetraJewelsViewTest
{
	private static final int E = TetraJewelsView.Empty;
	private TetraJewels activity = Robolectric.buildActivity(TetraJewels.class).setup().get();
	/**
	 * Field initialisers run in order, so the activity exists before the view is looked up.
	 */
	private TetraJewelsView view = gameView();

	private TetraJewelsView gameView()
	{
		ViewGroup l_layout = TetraJewelsTest.layout(activity);
		return (TetraJewelsView) l_layout.getChildAt(l_layout.getChildCount() - 1);
	}

	/** Lets the game run until the falling piece is packed and the next one comes in. */
	private void untilPacked()
	{
		Piece l_piece = view.current;
		// Packing ends with nextPiece, which replaces current; the cap of 2000 slices of 10 ms
		// stops a piece that never lands from hanging the test.
		for (int i = 0; i < 2000 && view.current == l_piece; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	/** Sets the falling piece's tiles and column, then drops it there by the game's own tick. */
	private void packAt(int p_col, int p_queue, int p_middle, int p_head)
	{
		// pack reads these fields, so setting them before landing decides what is written: queue
		// on top, head at the bottom.
		view.current.queue = p_queue;
		view.current.middle = p_middle;
		view.current.head = p_head;
		view.current.startCell.colonne = p_col;
		untilPacked();
	}

	private void tap(float p_x, float p_y)
	{
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p_x, p_y, 0));
	}

	@Test
	public void pieceFallsRestsOnTilesAndIsPacked()
	{
		// With row 10 filled, contactRow(3) is 9, so the piece rests on rows 7 to 9.
		view.board[10][3] = 0;
		packAt(3, 1, 2, 3);
		assertArrayEquals(new int[] { 1, 2, 3, 0 }, new int[] { view.board[7][3], view.board[8][3], view.board[9][3], view.board[10][3] });
		assertEquals(-1, view.current.startCell.ligne);
		assertEquals(3, view.current.startCell.colonne);
	}

	@Test
	public void runIsRemovedAndChainScoresSecondRoundDouble()
	{
		view.board[10][0] = 0;
		view.board[10][1] = 0;
		view.board[10][3] = 2;
		view.board[10][4] = 2;
		view.removed = 28;
		// Column 2 gets 1, 2, 0 on rows 8 to 10, giving 0 0 0 on row 10; after that drop, 2 lands
		// between the two 2s.
		packAt(2, 1, 2, 0);
		// row 10: 0 0 0 goes (round 1), then 2 2 2 after the drop (round 2)
		assertEquals(3 * 10 + 3 * 20, view.score);
		assertEquals(1, view.level);
		assertEquals(1, view.board[10][2]);
		assertEquals(E, view.board[10][3]);
	}

	@Test
	public void runsInColumnsAndDiagonals()
	{
		view.board[10][0] = 4;
		view.board[10][1] = 1;
		view.board[9][1] = 4;
		// The piece fills rows 8 to 10 of column 2 with 4, 4, 0.
		packAt(2, 4, 4, 0);
		// column 2 holds 4 4 0 from row 8: the diagonal (10,0) (9,1) (8,2) goes, the column does not
		assertArrayEquals(new int[] { E, 1, E, 4, 0 }, new int[] { view.board[10][0], view.board[10][1], view.board[8][2], view.board[9][2], view.board[10][2] });
		// Lands 3, 4, 4 on rows 6 to 8 above the remaining 4, making a vertical run of three 4s on
		// rows 7 to 9.
		packAt(2, 3, 4, 4);
		assertArrayEquals(new int[] { E, 3, 0 }, new int[] { view.board[8][2], view.board[9][2], view.board[10][2] });
	}

	@Test
	public void bonusRemovesColourBelowOrOnlyItselfOnFloor()
	{
		view.board[10][0] = 1;
		view.board[10][5] = 1;
		view.board[9][5] = 3;
		// The bonus lands on row 9 above colour 1, so both 1 tiles and the bonus go: 3 tiles in
		// round 1 score 30.
		packAt(0, 2, 4, Piece.Tile_Bonus);
		assertArrayEquals(new int[] { E, 2, 4 }, new int[] { view.board[8][0], view.board[9][0], view.board[10][0] });
		assertEquals(3, view.board[10][5]);
		assertEquals(30, view.score);
		// Column 4 is empty, so this bonus lands on row 10 with Empty beneath it.
		packAt(4, 5, 3, Piece.Tile_Bonus);
		assertArrayEquals(new int[] { 5, 3 }, new int[] { view.board[9][4], view.board[10][4] });
		assertEquals(3, view.board[10][5]);
	}

	@Test
	public void touchMovesSwapsAndDrops()
	{
		float l_y = TetraJewelsView.yRef + 30;
		float l_x = TetraJewelsView.xRef + 3 * TetraJewelsView.TileSize + 10;
		// x relative to the board is 114, left of column 3's edge at 156.
		tap(l_x - 52, l_y);
		assertEquals(2, view.current.startCell.colonne);
		tap(l_x + 52, l_y);
		assertEquals(3, view.current.startCell.colonne);
		view.board[2][4] = 0;
		// The tile at row 2 of column 4 makes that column's contact row 1, and the piece stays in
		// column 3.
		tap(l_x + 52, l_y);
		assertEquals(3, view.current.startCell.colonne);
		view.current.startCell.colonne = 0;
		// A tap left of the board at column 0 clamps to column 0, so the piece stays.
		tap(TetraJewelsView.xRef - 5, l_y);
		assertEquals(0, view.current.startCell.colonne);
		int[] l_tiles = { view.current.queue, view.current.middle, view.current.head };
		tap(TetraJewelsView.xRef + 10, l_y);
		// A swap moves middle to queue, head to middle and queue to head.
		assertArrayEquals(new int[] { l_tiles[1], l_tiles[2], l_tiles[0] }, new int[] { view.current.queue, view.current.middle, view.current.head });
		tap(TetraJewelsView.xRef + 10, 500);
		// Falling in empty column 0 stops with the top at row 8, since contactRow gives 10.
		assertEquals(8, view.current.startCell.ligne);
		assertTrue(view.current.downBlocked);
	}

	@Test
	public void fullMiddleColumnEndsGame()
	{
		for (int r = 1; r < 11; r++)
			view.board[r][3] = r % 2;
		packAt(0, 2, 3, 4);
		assertTrue(view.gameOver);
		int l_row = view.current.startCell.ligne;
		// After game over no tick is posted, so the piece stays where it was.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(l_row, view.current.startCell.ligne);
	}

	@Test
	public void menuShowsScoreAndNewGameStartsAfresh()
	{
		view.score = 120;
		view.board[10][0] = 1;
		view.gameOver = true;
		RoboMenu l_menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(l_menu);
		activity.onPrepareOptionsMenu(l_menu);
		assertEquals("Score 120", l_menu.findItem(TetraJewelsView.Menu_Score).getTitle().toString());
		assertFalse(l_menu.findItem(TetraJewelsView.Menu_Score).isEnabled());
		activity.onOptionsItemSelected(l_menu.findItem(TetraJewelsView.Menu_New));
		assertEquals(0, view.score);
		assertEquals(E, view.board[10][0]);
		assertFalse(view.gameOver);
		// A new game resets the same view instead of replacing it.
		assertSame(view, gameView());
	}
}
