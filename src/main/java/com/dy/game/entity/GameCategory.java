/*
 * Plain data holder: typeid with typename and image strings, no logic.
 */
package com.dy.game.entity;

public class GameCategory {
	public int typeid;
	public String typename, image;
}
