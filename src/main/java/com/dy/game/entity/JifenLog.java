/*
 * Plain holder: create_time long, jifen int and a beizhu string.
 */
package com.dy.game.entity;

public class JifenLog {
	public long create_time;
	public int jifen;
	public String beizhu;
}
