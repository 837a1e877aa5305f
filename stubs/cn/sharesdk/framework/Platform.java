// Stand-in for ShareSDK's Platform: a named share target and the parameters of one share.
package cn.sharesdk.framework;

public class Platform {
	private final String name;

	public Platform(String name) { this.name = name; }

	public String getName() { return name; }

	public static class ShareParams {
		private String title, text, url;

		public void setTitle(String title) { this.title = title; }

		public void setText(String text) { this.text = text; }

		public void setUrl(String url) { this.url = url; }

		public String getTitle() { return title; }

		public String getText() { return text; }

		public String getUrl() { return url; }
	}
}
