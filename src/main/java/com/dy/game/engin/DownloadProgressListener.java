/*
 * Callback receiving the byte count so far and a completion flag.
 */
package com.dy.game.engin;

public interface DownloadProgressListener {
	void onDownloadSize(int size, boolean isComplete);
}
