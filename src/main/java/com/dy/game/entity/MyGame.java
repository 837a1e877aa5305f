/*
 * Plain holder: gameid int with name, image and baoming strings.
 */
package com.dy.game.entity;

public class MyGame {
	public int gameid;
	public String name, image, baoming;
}
