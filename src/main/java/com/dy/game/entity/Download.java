/*
 * Plain holder of two float sizes and an isPause flag.
 */
package com.dy.game.entity;

public class Download {
	public float current_size, total_size;
	public boolean isPause;
}
