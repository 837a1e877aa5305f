/*
 * Plain holder: title and code strings, jifen int, create_time long.
 */
package com.dy.game.entity;

public class Jifen {
	public String title, code;
	public int jifen;
	public long create_time;
}
