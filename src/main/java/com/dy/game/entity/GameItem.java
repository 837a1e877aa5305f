/*
 * Plain game row; screens pass gameid on, StartApp prints name, type, size.
 */
package com.dy.game.entity;

public class GameItem {
	public int gameid;
	public String name, type, size, desc, image, androidurl, baoming;
	public int count;
}
