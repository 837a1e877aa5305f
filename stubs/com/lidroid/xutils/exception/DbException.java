// Stand-in for xUtils' DbException: checked exception of the database helper.
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	private static final long serialVersionUID = 1L;

	public DbException(String message) { super(message); }

	public DbException(Throwable cause) { super(cause); }
}
