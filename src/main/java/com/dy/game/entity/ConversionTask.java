/*
 * Plain data holder: taskid and jifen ints, title and descrip strings.
 */
package com.dy.game.entity;

public class ConversionTask {
	public int taskid, jifen;
	public String title, descrip;
}
