/*
 * Plain holder of five public strings, both sizes kept as text.
 */
package com.dy.game.entity;

public class NewVersion {
	public String version, url, old_size, new_size, description;
}
