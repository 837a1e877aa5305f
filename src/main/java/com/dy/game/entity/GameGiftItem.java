/*
 * Plain data holder for one gift entry: public fields, no logic.
 */
package com.dy.game.entity;

public class GameGiftItem {
	public int infoid, total;
	public long starttime;
	public String title, content, game_image, usercode;
}
