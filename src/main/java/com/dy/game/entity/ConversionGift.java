/*
 * Plain data holder: four int fields with title and image strings.
 */
package com.dy.game.entity;

public class ConversionGift {
	public int infoid, jifen, type, total;
	public String title, image;
}
