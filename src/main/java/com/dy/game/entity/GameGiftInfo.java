/*
 * Plain holder of two public strings, msg and code, no behavior.
 */
package com.dy.game.entity;

public class GameGiftInfo {
	public String msg, code;
}
