/*
 * Plain holder: imageurl and gameid strings plus a Bitmap field bm.
 */
package com.dy.game.entity;

import android.graphics.Bitmap;

public class ImgNav {
	public String imageurl, gameid;
	public Bitmap bm;
}
