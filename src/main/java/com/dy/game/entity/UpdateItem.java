/*
 * Update row; DownloadFragment shows name, versions, size, downloads androidurl.
 */
package com.dy.game.entity;

public class UpdateItem {
	public int gameid;
	public String name, image, baoming, versions, size, androidurl;
}
