/*
 * Grid position by ligne (row) and colonne; copying leaves color 0.
 */
package com.valrivik.TetraJewels;

public class Point
{
	public int ligne;
	public int colonne;
	public int color;

	public Point(int l, int c)
	{
		ligne = l;
		colonne = c;
	}

	public Point(Point p)
	{
		ligne = p.ligne;
		colonne = p.colonne;
	}

}
