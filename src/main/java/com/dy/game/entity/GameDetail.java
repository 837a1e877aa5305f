/*
 * Plain holder: gameid, count and twelve public string fields, no behavior.
 */
package com.dy.game.entity;

public class GameDetail {
	public int gameid;
	public String name, type, size, versions, description, image, jietu1, jietu2, jietu3, jietu4, androidurl, baoming;
	public int count;
}
