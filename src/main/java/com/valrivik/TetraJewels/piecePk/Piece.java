package com.valrivik.TetraJewels.piecePk;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.valrivik.TetraJewels.Point;

import java.util.Random;

/**
 * A vertical column of three tiles. queue is drawn in the top row, middle in the next, head at the
 * bottom; startCell is the top tile's cell.
 */
public class Piece
{
	// bitmaps
	private static Bitmap Bonus;
	private static Bitmap Diamonds;

	// bonus display. TOFIX : make this better
	public static int Tile_Bonus = 10;

	// random top
	private static Random rd = new Random();

	// inactive time before pocking
	private static int MaxCountDown = 14;

	private static int TileSize = 52;

	private static int NbMaxTile = 6;

	private static int Nb_Row_Bille = 11;

	private static int Nb_Col_Bille = 6;

	// anchors
	public int xAnchor = 0;
	public int yAnchor = 0;

	// if true, blocked in packing
	public boolean mustBePacked = false;

	// if true, cannot down
	public boolean downBlocked = false;

	// true if this piece is the active piece
	private boolean active = false;

	// down slide
	private int decalage = 0;

	// private display anchors
	private int 	_xAnchor 					= 0;
	private int 	_yAnchor 					= 0;

	// inactive time before pocking
	private int 	mustBePackedCountDown = MaxCountDown;

	// start cell for this piece
	public Point 	startCell;

	// head, middle and queue of the piece
	public int 		head;
	public int 		middle;
	public int 		queue;

	public Piece (Piece p_piece, boolean p_active)
	{
		head 	= p_piece.head;
		middle 	= p_piece.middle;
		queue 	= p_piece.queue;
		active 	= p_active;
	}

	/**
	 * Tile ranges by level: 0 and 1 give 0..3, 2 and 3 give 0..4, 4 and any other level give 0..5.
	 * Math.abs of a remainder stays below the divisor.
	 */
	public Piece (boolean p_active, int p_level, boolean p_bonus)
	{
		switch (p_level)
		{
			case 0 :
			case 1 :
				head 	= Math.abs(rd.nextInt() % (NbMaxTile - 2));
				middle 	= Math.abs(rd.nextInt() % (NbMaxTile - 2));
				queue 	= Math.abs(rd.nextInt() % (NbMaxTile - 2));
				break;
				
			case 2 :
				head 	= Math.abs(rd.nextInt() % (NbMaxTile - 1));
				middle 	= Math.abs(rd.nextInt() % (NbMaxTile - 1));
				queue 	= Math.abs(rd.nextInt() % (NbMaxTile - 1));
				break;
				
			case 3 :
				head 	= Math.abs(rd.nextInt() % (NbMaxTile - 1));
				middle 	= Math.abs(rd.nextInt() % (NbMaxTile - 1));
				queue 	= Math.abs(rd.nextInt() % (NbMaxTile - 1));
				// When this test passes, one tile is copied onto another, so at least two tiles
				// match.
				if (head!=middle && middle!=queue && middle!=queue)
				{
					switch (Math.abs(rd.nextInt() % 3))
					{
						case 0 : 
							head = queue;
							break;
						case 1 :
							head = middle;
							break;
						default :
							middle = queue;
							break;
					}
				}
				break;
				
			case 4 :
				head 	= Math.abs(rd.nextInt() % NbMaxTile);
				middle 	= Math.abs(rd.nextInt() % NbMaxTile);
				queue 	= Math.abs(rd.nextInt() % NbMaxTile);
				if (head!=middle && middle!=queue && middle!=queue)
				{
					switch (Math.abs(rd.nextInt() % 3))
					{
						case 0 : 
							head = queue;
							break;
						case 1 :
							head = middle;
							break;
						default :
							middle = queue;
							break;
					}
				}
				break;
				
			default : 
				head 	= Math.abs(rd.nextInt() % NbMaxTile);
				middle 	= Math.abs(rd.nextInt() % NbMaxTile);
				queue 	= Math.abs(rd.nextInt() % NbMaxTile);
				break;
		}

		// Bonus lands on head in two of three cases and on middle in one; queue never becomes
		// bonus.
		if (p_bonus)
		{
			switch (Math.abs(rd.nextInt() % 3))
			{
				case 0 : 
					head = Tile_Bonus;
					break;
				case 1 :
					head = Tile_Bonus;
					break;
				default :
					middle = Tile_Bonus;
					break;
			}
		}

		active 	= p_active;
	}

	/**
	 * Sens horaire
	 */
	public void swap()
	{
		int l_tmp = queue;
		queue = middle;
		middle = head;
		head = l_tmp;
	}

	/**
	 * Drops at once, putting the bottom tile (ligne + 2) on row p_contactCellRow, then blocks.
	 */
	public void fall(int p_contactCellRow)
	{
		decalage 				= 0;
		startCell.ligne 		= p_contactCellRow - 2;
		downBlocked 			= true;
	}

	/**
	 * Piece down. If max down and pos not up, walking cell is increased
	 * 
	 * If iblocked, a counter is decreased. If == 0, mustBePacked set to true
	 *  
	 * @param p_contactCellRow lowest row where a piece in already in startCell column
	 */
	public void down(int p_contactCellRow)
	{
		if (!downBlocked)
		{
			// decalage is the pixel slide within a cell. At 4 px per call it takes 13 calls to
			// cover 52 px and advance one row.
			if (decalage >= TileSize)
			{
				// Stepping from contact - 3 puts the bottom tile on p_contactCellRow, the same
				// resting row fall uses.
				if (startCell.ligne >= (p_contactCellRow - 3))
				{
					startCell.ligne = startCell.ligne + 1;
					downBlocked = true;
					decalage = 0;
				}
				else
				{
					startCell.ligne = startCell.ligne + 1;
					// 52 is a multiple of 4, so the carried remainder is 0.
					decalage -= TileSize;
				}
			}
			else
				decalage += 4;
		}
		else
		{
			if (!mustBePacked)
			{
				// Once blocked, 14 more calls set mustBePacked; nothing here resets the counter.
				mustBePackedCountDown--;
				if (mustBePackedCountDown == 0)
					mustBePacked = true;
			}
		}
	}

	/**
	 * Left until wall or piece
	 *  
	 * @param p_contactCellRow lowest row where a piece in already in startCell column
	 */	
	public void left (int p_contactCellRow)
	{
		// Moves only while the contact row is below the bottom tile; column stays at 0 or more.
		if ((startCell.colonne > 0) && (p_contactCellRow > startCell.ligne + 2))
			startCell.colonne = startCell.colonne - 1;
	}

	/**
	 * Right until wall or piece
	 *  
	 * @param p_contactCellRow lowest row where a piece in already in startCell column
	 */	
	public void right (int p_contactCellRow)
	{
		// Column stays at most Nb_Col_Bille - 1, which is 5.
		if ((startCell.colonne < Nb_Col_Bille - 1) && (p_contactCellRow > startCell.ligne + 2))
			startCell.colonne = startCell.colonne + 1;
	}

	public void setStartCell (int p_x, int p_y)
	{
		// Point takes (row, column), so p_y becomes the row and p_x the column.
		startCell = new Point(p_y, p_x);
	}
	
	public void setRef (int p_x, int p_y, boolean p_active)
	{
		active		= p_active;
		xAnchor		= p_x;
		yAnchor		= p_y;
	}

	public void paint (Canvas canvas)
	{	
		paint_Diamond(canvas, queue, 0);			
		paint_Diamond(canvas, middle, 1);		
		paint_Diamond(canvas, head, 2);		
	}	

	/**
	 * Must run before paint; the bitmaps are shared by every piece.
	 */
	public static final void initPiecesBitmap (Bitmap p_diam, Bitmap p_bonus)
	{
		Diamonds 		= p_diam;
		Bonus	 		= p_bonus;
	}

	private void paint_Diamond(Canvas canvas, int color, int num)
	{	
		final int l_rectanchor;

		if (active)
		{
			_xAnchor = xAnchor + startCell.colonne * TileSize;
			_yAnchor = yAnchor + decalage + (startCell.ligne + num) * TileSize;
			// With the piece one row above the board, the top tile's clip starts at yAnchor, so
			// nothing is drawn above the board.
			if ((startCell.ligne == -1) && (num == 0))
				l_rectanchor = yAnchor;
			else
				l_rectanchor = _yAnchor;
		}
		else 
		{
			_xAnchor = xAnchor;
			_yAnchor = yAnchor + (TileSize * num);
			l_rectanchor = _yAnchor;
		}

		// clip
		canvas.save();
		canvas.clipRect(_xAnchor, l_rectanchor, _xAnchor + TileSize, _yAnchor + TileSize);    	
		if (color==Tile_Bonus)
			canvas.drawBitmap(Bonus, _xAnchor, _yAnchor, null);
		else
			canvas.drawBitmap(Diamonds, _xAnchor, _yAnchor - (TileSize * color), null);
		canvas.restore();
	}
}
