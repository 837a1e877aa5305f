/*
 * Logged-in user record; username keys nickname storage and server calls.
 */
package com.dy.game.entity;

public class UserInfo {
	public String username;
	public int jifen;
}
