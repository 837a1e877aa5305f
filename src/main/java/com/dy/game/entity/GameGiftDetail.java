/*
 * Plain holder: three ints, two long times and six strings.
 */
package com.dy.game.entity;

public class GameGiftDetail {
	public int infoid, gameid, total;
	public long starttime, endtime;
	public String title, content, usercode, game_image, androidurl, baoming;
}
