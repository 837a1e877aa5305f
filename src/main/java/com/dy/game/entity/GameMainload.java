/*
 * Plain holder: gameid plus seven public string fields, no behavior at all.
 */
package com.dy.game.entity;

public class GameMainload {
	public int gameid;
	public String game_name, game_image, server_name, server_time, daojishi, androidurl, baoming;
}
