/*
 * Wraps every call the app makes to one remote HTTP service. Each public method builds a small
 * JSON body, posts it through doRequest, reads the reply with parseIs2Str and turns it into entity
 * objects, lists, strings, codes or booleans. doRequest and imageRequest share one pattern: at
 * most two attempts with a three-second pause, handing back the raw response stream of the first
 * 200 reply or null. Callers get null, false, "" or a negative code instead of an exception when
 * no stream arrives, the body reads as empty or as the text "null", or JSON parsing fails. Calls
 * block on network I/O and sleeps; one shared instance holds the Context used to get the HTTP
 * client, and getSumJifen writes into UserInfoService.userinfo instead of returning.
 */
package com.dy.game.util;

import android.content.Context;
import android.text.TextUtils;

import com.dy.game.engin.UserInfoService;
import com.dy.game.entity.ConversionGift;
import com.dy.game.entity.ConversionTask;
import com.dy.game.entity.GameCategory;
import com.dy.game.entity.GameDetail;
import com.dy.game.entity.GameGiftDetail;
import com.dy.game.entity.GameGiftInfo;
import com.dy.game.entity.GameGiftItem;
import com.dy.game.entity.GameItem;
import com.dy.game.entity.GameMainload;
import com.dy.game.entity.ImgNav;
import com.dy.game.entity.Jifen;
import com.dy.game.entity.JifenLog;
import com.dy.game.entity.MyGame;
import com.dy.game.entity.NewVersion;
import com.dy.game.entity.UpdateItem;
import com.dy.game.entity.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDataImpl {

	/**
	 * Context handed to NetworkImpl.getHttpClient on every request; it is the one passed to the
	 * first getInstance call.
	 */
	private Context ctx;

	private GetDataImpl(Context context) {

		this.ctx = context;
	}

	/**
	 * Shared instance, created lazily by getInstance and kept from then on.
	 */
	private static GetDataImpl getdataImpl;

	/**
	 * Log tag passed to Logger.msg for request URLs and response bodies.
	 */
	private static final String Tag = "GetDataImpl";

	/**
	 * Returns the single shared instance, creating it on the first call; the context argument of
	 * every later call is ignored, so all requests use the first caller's context.
	 */
	public static GetDataImpl getInstance(Context context) {

		if (getdataImpl == null) {
			getdataImpl = new GetDataImpl(context);
		}

		return getdataImpl;
	}

	public NewVersion getNewUrl(final String versioncode) {
		JSONObject jo = new JSONObject();
		try {
			// Sends {"versions": versioncode}; with a null versioncode, put removes the key, so
			// the body becomes {}.
			jo.put("versions", versioncode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// parseIs2Str returns null when doRequest gave no stream, so the null check below covers
		// both a failed request and an unreadable body.
		String str = parseIs2Str(doRequest(
				"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=getVersions", jo.toString()));
		// The literal text "null" is handled the same as an empty body: no result.
		if (str == null || "null".equals(str) || "".equals(str)) {
			return null;
		}

		return (NewVersion) JsonUtil.parseJson2ObjectNoShotName(
				NewVersion.class, str);
	}

	/**
	 * Description: return image resource by path
	 */
	public InputStream getImgFromNet(final String path) {
		// imageRequest does not use its second argument, so null is passed.
		return imageRequest(path, null);
	}

	public ImgNav[] getHomeRecommandNav() {

		// Catches any Exception, so a failure inside the JSON array parser also ends in null
		// instead of propagating.
		try {
			InputStream is = doRequest("http://sdk.host.example/html/app/jiekou/index.php?m=App&a=index",
					null);

			if (is != null) {
				String str = parseIs2Str(is);
				if (str == null || "".equals(str) || "null".equals(str)) {
					return null;
				}
				return (ImgNav[]) JsonUtil.parseJson2ArrayNoShotName(
						ImgNav.class, str);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public GameDetail getGameDetail(final String gid) {
		GameDetail gv = null;
		// An empty or null gid skips the request entirely and yields null.
		if (!TextUtils.isEmpty(gid)) {

			// JSONObject.quote escapes the id and wraps it in quotes, e.g. gid 12 becomes
			// {"id":"12"}, so the id always goes out as a JSON string.
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=gameDetail",
					"{\"id\":" + JSONObject.quote(gid) + "}");
			String str = parseIs2Str(is);

			// is is tested after reading because parseIs2Str already returns null for a null
			// stream; both cases end here with null.
			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			} else {
				gv = (GameDetail) JsonUtil.parseJson2ObjectNoShotName(
						GameDetail.class, str);
			}
		}
		return gv;
	}

	public List<GameItem> getGameItems(final int category, final int page) {

		try {
			// Body carries lanmu and page as JSON numbers, e.g. category 3 and page 1 give
			// {"lanmu":3,"page":1}.
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=gameList",
					new JSONObject().put("lanmu", category)
							.put("page", page).toString());

			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			} else {
				GameItem[] gi = (GameItem[]) JsonUtil
						.parseJson2ArrayNoShotName(GameItem.class, str);

				if (gi != null) {
					// Copies into an ArrayList so this overload hands back a resizable list,
					// unlike the fixed-size Arrays.asList views most other methods here return.
					List<GameItem> gis = new ArrayList<GameItem>();

					for (int i = 0; i < gi.length; i++) {
						gis.add(gi[i]);
					}
					return gis;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}

	public Map<String, List<GameMainload>> getGameMainloads() {

		InputStream is = doRequest(
				"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=serverList", null);
		String str = parseIs2Str(is);

		if (is == null || "null".equals(str) || "".equals(str)) {
			return null;
		}
		try {
			Map<String, List<GameMainload>> hashs = new HashMap<String, List<GameMainload>>();
			// The reply is one object whose d1, d2 and d3 members each hold an array; each is
			// parsed separately into its own map entry.
			JSONObject json = new JSONObject(str);
			GameMainload[] gms;
			// A key missing from the reply or set to JSON null gets no entry, while a present
			// value the parser cannot turn into an array is stored as a null list; only
			// containsKey tells these two apart.
			if (!json.isNull("d1")) {
				gms = (GameMainload[]) JsonUtil.parseJson2ArrayNoShotName(
						GameMainload.class, json.getString("d1"));
				if (gms != null) {
					hashs.put("d1", Arrays.asList(gms));
				} else {
					hashs.put("d1", null);
				}
			}

			if (!json.isNull("d2")) {
				gms = (GameMainload[]) JsonUtil.parseJson2ArrayNoShotName(
						GameMainload.class, json.getString("d2"));
				if (gms != null) {
					hashs.put("d2", Arrays.asList(gms));
				} else {
					hashs.put("d2", null);
				}
			}

			if (!json.isNull("d3")) {
				gms = (GameMainload[]) JsonUtil.parseJson2ArrayNoShotName(
						GameMainload.class, json.getString("d3"));
				if (gms != null) {
					hashs.put("d3", Arrays.asList(gms));
				} else {
					hashs.put("d3", null);
				}
			}
			// Example: {"d1":[...],"d3":null} gives a map holding only d1; an empty map comes back
			// if none of the three keys has a value.
			return hashs;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}

	public List<GameGiftItem> getGameGiftItems(final String username) {

		// String.valueOf turns a null username into the text "null", so the body becomes
		// {"username":"null"} rather than a JSON null.
		InputStream is = doRequest(
				"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=giftList",
				"{\"username\":" + JSONObject.quote(String.valueOf(username)) + "}");
		String str = parseIs2Str(is);
		if (is == null || "null".equals(str) || "".equals(str)) {
			return null;
		} else {
			GameGiftItem[] gs = (GameGiftItem[]) JsonUtil
					.parseJson2ArrayNoShotName(GameGiftItem.class, str);
			if (gs != null) {
				// Arrays.asList is a fixed-size view over the parsed array; add or remove on it
				// throws UnsupportedOperationException.
				return Arrays.asList(gs);
			}
			return null;
		}
	}

	public GameGiftInfo querygiftBYname(final String infoid, final String uname) {
		JSONObject json = new JSONObject();
		try {
			// A null infoid or uname is left out of the body, since put with a null value removes
			// the key.
			json.put("infoid", infoid);
			json.put("username", uname);
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=querygiftBYname", json.toString());

			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			} else {

				return (GameGiftInfo) JsonUtil.parseJson2ObjectNoShotName(
						GameGiftInfo.class, str);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	public String amoyGiftByinfoid(final String infoid) {

		InputStream is = doRequest(
				"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=amoyGift",
				"{\"infoid\":" + JSONObject.quote(String.valueOf(infoid)) + "}");

		// Unlike most methods here, the stream is tested before reading rather than after.
		if (is != null) {

			String str = parseIs2Str(is);

			if ("null".equals(str) || "".equals(str)) {
				return null;
			} else {
				try {
					JSONObject jo = new JSONObject(str);
					// The reply's "a" member is returned as a string; a missing or JSON-null "a"
					// gives "", while no reply or an empty or "null" body gives null, so callers
					// can tell "answered without a value" from "no answer".
					return jo.isNull("a") ? "" : jo.getString("a");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	public String getCodeByinfoid(final String infoid) {
		JSONObject json = null;

		InputStream is = doRequest(
				"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=setLibao",
				"{\"infoid\":" + JSONObject.quote(String.valueOf(infoid)) + "}");

		if (is != null) {

			String str = parseIs2Str(is);

			if ("null".equals(str) || "".equals(str)) {
				return null;
			} else {
				try {
					json = new JSONObject(str);
					// Same contract as amoyGiftByinfoid but for the setLibao action: "" for a
					// missing "a", null for no usable reply.
					return json.isNull("a") ? "" : json.getString("a");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Reports a download with the game id, the package name as agent, appdes as appid and the imei
	 * value under the key imeil; the reply is read and dropped, so the caller gets no result.
	 */
	public void SetDownNum(final int gameid, final String package_name,
			final String appdes, final String imei) {

		JSONObject json = new JSONObject();
		try {

			json.put("gameid", gameid);
			json.put("agent", package_name);
			json.put("appid", appdes);
			json.put("imeil", imei);

			InputStream is = doRequest("http://sdk.host.example/html/app/jiekou/index.php?m=App&a=downNum", json.toString());
			// The body is read only so the response is consumed; its content is not used.
			String str = parseIs2Str(is);
			if (is == null || "null".equals(str)) {
				return;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same report-only call as SetDownNum, without the game id, for the startLog action.
	 */
	public void SetStartLog(final String package_name, final String appdes,
			final String imei) {

		JSONObject json = new JSONObject();
		try {
			json.put("agent", package_name);
			json.put("appid", appdes);
			json.put("imeil", imei);

			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=startLog",
					json.toString());
			String str = parseIs2Str(is);
			if (is == null || "null".equals(str)) {
				return;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public GameGiftDetail getGameGiftDetailByinfoid(final String infoid,
			final String username) {
		try {

			// Body carries infoid and username as strings; a null value drops its key from the
			// object.
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=giftDetail",
					new JSONObject().put("infoid", infoid)
							.put("username", username).toString());

			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			} else {
				return (GameGiftDetail) JsonUtil.parseJson2ObjectNoShotName(
						GameGiftDetail.class, str);
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return null;
	}

	public List<MyGame> getMyGames() {

		// Posts with no body, so the list depends only on what the service returns for the bare
		// action.
		InputStream is = doRequest("http://sdk.host.example/html/app/jiekou/index.php?m=App&a=getMyGameList", null);

		String str = parseIs2Str(is);

		if (is == null || "null".equals(str) || "".equals(str)) {
			return null;
		} else {

			MyGame[] mys = (MyGame[]) JsonUtil.parseJson2ArrayNoShotName(
					MyGame.class, str);

			if (mys != null) {
				return Arrays.asList(mys);
			}
		}

		return null;
	}

	public List<UpdateItem> getUpdateItems(final Context context) {

		// The body is whatever Util.getUserDeviceInfos builds from the context; doRequest sends it
		// unchanged.
		InputStream is = doRequest(
				"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=getUpdateInfo",
				Util.getUserDeviceInfos(context));

		String str = parseIs2Str(is);

		if (is == null || "null".equals(str) || "".equals(str)) {
			return null;
		} else {

			UpdateItem[] updateitem_array = (UpdateItem[]) JsonUtil
					.parseJson2ArrayNoShotName(UpdateItem.class, str);

			if (updateitem_array != null) {

				// Wrapped in a new ArrayList so callers can add to or remove from the list.
				return new ArrayList<UpdateItem>(
						Arrays.asList(updateitem_array));
			}
		}

		return null;

	}

	public void sendDownloadByGameId(final String serverName) {

		try {
			// Sends the given package name as baoming and only logs the reply.
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=setCount",
					new JSONObject().put("baoming", serverName).toString());
			Logger.msg(Tag, parseIs2Str(is));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<String> searchgetKeyGame(final String key) {

		List<String> keyWords = null;
		try {
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=getKeyGame",
					new JSONObject().put("name", key).toString());
			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			} else {
				// The reply must be a JSON array of objects, each with a string member "a"; e.g.
				// [{"a":"x"},{"a":"y"}] yields ["x","y"].
				JSONArray jos = new JSONArray(str);

				keyWords = new ArrayList<String>();

				for (int i = 0; i < jos.length(); i++) {

					JSONObject json = jos.getJSONObject(i);
					// If an element lacks "a" or is not an object, the JSONException ends the
					// loop, and the words collected so far are still returned, because keyWords
					// was created before it.
					keyWords.add(json.getString("a"));
				}
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return keyWords;
	}

	public List<GameItem> searchFindGameItem(final String name) {

		List<GameItem> gameItems = null;
		try {
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=getFindGame",
					new JSONObject().put("name", name).toString());

			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			} else {

				// If the parser returns null, Arrays.asList throws NullPointerException, which the
				// catch below turns into a null result.
				gameItems = Arrays
						.asList((GameItem[]) JsonUtil
								.parseJson2ArrayNoShotName(GameItem.class, str));
			}
		} catch (JSONException e) {

			e.printStackTrace();
		} catch (NullPointerException e) {

			e.printStackTrace();
		}
		return gameItems;
	}

	public List<GameCategory> getGameCategorys() {
		InputStream is = doRequest(
				"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=typeList", null);
		String str = parseIs2Str(is);
		if (is == null || "null".equals(str) || "".equals(str)) {
			return null;
		} else {
			GameCategory[] gcs = (GameCategory[]) JsonUtil
					.parseJson2ArrayNoShotName(GameCategory.class, str);
			// A null parse result maps to null rather than to an empty list.
			return gcs == null ? null : Arrays.asList(gcs);
		}
	}

	/**
	 * @param orderby
	 *            list order type
	 * @param typeid
	 *            game category id
	 * @param page
	 *            correspond page number
	 */
	public List<GameItem> getGameItems(final int orderby, final int typeid,
			final int page) {

		try {
			// Sends ltype, typeid and page as numbers, e.g. orderby 2, typeid 5 and page 1; it
			// parses GameItem arrays like the two-argument overload but calls the tgameList
			// action.
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=tgameList",
					new JSONObject().put("ltype", orderby).put("typeid", typeid)
							.put("page", page).toString());

			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			} else {

				return Arrays.asList((GameItem[]) JsonUtil
						.parseJson2ArrayNoShotName(GameItem.class, str));
			}

		} catch (JSONException e) {

			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return null;
	}

	public boolean userRegister(final String name, final String pwd) {

		try {
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=reg",
					new JSONObject().put("username", name).put("password", pwd)
							.toString());

			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return false;
			} else {
				// Registration succeeds only when "a" equals 1; any other code gives false, and a
				// missing "a" or a non-JSON body throws JSONException, which also ends in false.
				int code = new JSONObject(str).getInt("a");
				return code == 1;
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return false;
	}

	public UserInfo userLogin(final String name, final String pwd) {

		try {
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=login",
					new JSONObject().put("username", name).put("password", pwd)
							.toString());

			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			}

			// The UserInfo is whatever the parser builds from the reply; no result code is checked
			// here.
			return (UserInfo) JsonUtil.parseJson2ObjectNoShotName(
					UserInfo.class, str);
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return null;

	}

	public boolean userRpwd(final String username, final String oldpwd,
			final String newpwd) {

		try {
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=updatePwd",
					new JSONObject().put("username", username)
							.put("oldpwd", oldpwd).put("newpwd", newpwd)
							.toString());

			if (is != null) {
				String str = parseIs2Str(is);
				// Only a null stream is screened first: an empty body makes JSONObject throw
				// JSONException, and a failed read gives a null string whose parsing throws
				// NullPointerException; both are caught, so the result is false.
				int atag = new JSONObject(str).getInt("a");
				return atag == 1;
			}

		} catch (JSONException e) {

			e.printStackTrace();
		} catch (NullPointerException e) {

			e.printStackTrace();
		}
		return false;

	}

	public List<ConversionTask> getConversionTaskByPage(final int page) {
		try {
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=rwList",
					new JSONObject().put("page", page).toString());
			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			} else {

				// A null array from the parser makes Arrays.asList throw NullPointerException,
				// caught below so null is returned.
				return Arrays.asList((ConversionTask[]) JsonUtil
						.parseJson2ArrayNoShotName(ConversionTask.class, str));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	public List<ConversionGift> getConversionGiftsByPage(final int page) {
		try {
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=jfList",
					new JSONObject().put("page", page).toString());
			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			} else {

				// Same pattern as the task list, for the jfList action with ConversionGift
				// elements.
				return Arrays.asList((ConversionGift[]) JsonUtil
						.parseJson2ArrayNoShotName(ConversionGift.class, str));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @param infoid
	 * @param username
	 * @return value "b" followed by "SUCCESS", the error number, or "" on failure
	 */
	public String conversionGift_virtual(final int infoid,
			final String username, final long time) {

		try {

			// sign is the MD5 of username, the decimal time and the app key joined with no
			// separator, e.g. username "tom" and time 1000 hash "tom1000" followed by the key.
			JSONObject json = new JSONObject().put("username", username)
					.put("time", time).put("appkey", "APP_KEY_PLACEHOLDER");
			String md5 = Md5Util.md5(username + time + "APP_KEY_PLACEHOLDER");
			json.put("sign", md5).put("infoid", infoid);

			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=setjfLibao",
					json.toString());
			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return "";
			} else {
				JSONObject json_reslult = new JSONObject(str);
				int atag = json_reslult.getInt("a");

				// The nested ternary groups as a == 0 ? (b missing ? "" : b + "SUCCESS") : code as
				// text; e.g. a=0 with b="K9" gives "K9SUCCESS", a=0 without b gives "" just like a
				// failure, and a=4 gives "4".
				return atag == 0 ? json_reslult.isNull("b") ? "" : json_reslult
						.getString("b") + "SUCCESS" : "" + atag;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * @param infoid
	 * @param username
	 * @param time
	 * @param address
	 * @param contact
	 * @return the service result code, -2 if it is missing, or -1 on failure
	 */
	public int conversionGift_Actual(final int infoid, final String username,
			final long time, final String address, final String contact) {
		try {
			JSONObject json = new JSONObject().put("username", username)
					.put("time", time).put("appkey", "APP_KEY_PLACEHOLDER");
			// Signed the same way as conversionGift_virtual, with address and contact added to the
			// body.
			String md5 = Md5Util.md5(username + time + "APP_KEY_PLACEHOLDER");
			json.put("infoid", infoid).put("sign", md5);
			json.put("address", address);
			json.put("contact", contact);
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=setAddress", json.toString());
			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return -1;
			} else {
				JSONObject json_r = new JSONObject(str);
				// Example: {"a":0} returns 0, {"a":null} or {} returns -2, and an empty body
				// returns -1 before any parsing.
				return json_r.isNull("a") ? -2 : json_r.getInt("a");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Completes a task with the same username, time and app-key MD5 signature; returns "SUCCESS"
	 * when "a" is 0, otherwise the code as text such as "3", and "" when no usable reply arrives
	 * or parsing fails.
	 */
	public String conversionTask_virtual(final int taskid,
			final String username, final long time) {
		try {
			JSONObject json = new JSONObject().put("username", username)
					.put("time", time).put("appkey", "APP_KEY_PLACEHOLDER");
			String md5 = Md5Util.md5(username + time + "APP_KEY_PLACEHOLDER");
			json.put("taskid", taskid).put("sign", md5);
			InputStream is = doRequest("http://sdk.host.example/html/app/jiekou/index.php?m=App&a=setTask",
					json.toString());
			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return "";
			} else {
				int atag = new JSONObject(str).getInt("a");
				return atag == 0 ? "SUCCESS" : "" + atag;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";

	}

	/**
	 * @param username
	 * @param title
	 * @param suggest
	 * @param contact
	 * @return true if the service accepted the feedback
	 */
	public boolean userBackInfo(final String username, final String title,
			final String suggest, final String type, final String contact) {
		try {
			// The suggest text goes out under descrip and the contact under lianxi; type is sent
			// unchanged.
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=setAsk",
					new JSONObject().put("username", username)
							.put("title", title).put("descrip", suggest)
							.put("type", type).put("lianxi", contact).toString());
			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return false;
			} else {
				int tag = new JSONObject(str).getInt("a");
				// Only code 1 counts as accepted; a missing "a" throws JSONException and ends in
				// false.
				return tag == 1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * get the exchange records of a user
	 * 
	 * @param username
	 */
	public List<Jifen> getJifens(final String username) {
		try {
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=dhlog",
					new JSONObject().put("username", username).toString());

		 String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			} else {

				// A null array from the parser surfaces as NullPointerException from Arrays.asList
				// and turns into null.
				return Arrays.asList((Jifen[]) JsonUtil
						.parseJson2ArrayNoShotName(Jifen.class, str));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * get the total points of the user and store them in the current user info
	 *
	 */
	public void getSumJifen(final String username) {
		// The total is stored in the shared UserInfoService.userinfo instead of being returned, so
		// callers read jifen there afterwards; with no usable reply the previous value stays.
		try {
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=jfcount",
					new JSONObject().put("username", username).toString());

			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				 return ;
				} else {
					JSONObject jo = new JSONObject(str);
					// A missing or null "a" stores 0; if UserInfoService.userinfo is null, the
					// NullPointerException is caught and nothing is stored.
					UserInfoService.userinfo.jifen= jo.isNull("a")?0 : jo.getInt("a");
		  }
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return ;
	}

	/**
	 * @param username
	 * @return the points log of the user for the given page
	 */
	public List<JifenLog> getJifenlog(final String username, final String page) {
		try {
			// page is a String here, so it goes out as a JSON string, e.g. "2" rather than 2,
			// unlike the numeric page in the list methods above.
			InputStream is = doRequest(
					"http://sdk.host.example/html/app/jiekou/index.php?m=App&a=jflog",
					new JSONObject().put("username", username)
							.put("page", page).toString());

			String str = parseIs2Str(is);

			if (is == null || "null".equals(str) || "".equals(str)) {
				return null;
			} else {

				return Arrays.asList((JifenLog[]) JsonUtil
						.parseJson2ArrayNoShotName(JifenLog.class, str));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Description: GET request with up to two attempts; returns the response
	 * stream on status 200, else null
	 */
	public InputStream imageRequest(final String path, final String des) {
		// is is never assigned, so reaching the end means every attempt failed or the wait was
		// interrupted.
		InputStream is = null;
		// A null client from NetworkImpl skips the request and returns null at once.
		HttpClient client = NetworkImpl.getHttpClient(ctx);

		if (client != null) {
			HttpGet get = new HttpGet(path);
			int i = 0;

			// At most two attempts; a non-200 status or an I/O error is a failed attempt, and each
			// failed attempt, the second included, is followed by a three-second sleep, so a total
			// failure takes about six seconds plus request time.
			while (i < 2) {
				try {
					HttpResponse response = client.execute(get);
					if (response.getStatusLine().getStatusCode() == 200) {
						// The stream is returned unread; the caller owns it and reads it, as
						// parseIs2Str does.
						return response.getEntity().getContent();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				i++;

				try {
					// sleep is static, so it pauses whichever thread called this method.
					Thread.currentThread().sleep(3000);

				} catch (InterruptedException e) {

					e.printStackTrace();
					// an interrupted worker stops retrying and keeps its interrupt
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return is;

	}

	/**
	 * Description:return instance of src InputStream if request success
	 */
	public InputStream doRequest(final String interfacename, final String des) {

		InputStream is = null;
		HttpClient client = NetworkImpl.getHttpClient(ctx);

		if (client != null) {
			// The same HttpPost and entity are reused for the second attempt; ByteArrayEntity is
			// repeatable, so the body can be sent again.
			HttpPost post = new HttpPost(interfacename);
			// The content type is text/html, although the bodies built in this class are JSON
			// text.
			post.setHeader("content-type", "text/html");
			// Each request URL is logged before sending; parseIs2Str logs every response body
			// under the same tag.
			Logger.msg(Tag, "request url:" + interfacename);
			if (des != null) {
				// getBytes uses the platform default charset, the same one parseIs2Str uses to
				// decode replies.
				HttpEntity entity = new ByteArrayEntity(des.getBytes());
				post.setEntity(entity);
			}
			int i = 0;

			// Same two-attempt, three-second retry loop as imageRequest, posting instead of
			// getting.
			while (i < 2) {
				try {
					HttpResponse response = client.execute(post);
					if (response.getStatusLine().getStatusCode() == 200) {
						return response.getEntity().getContent();
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				i++;

				try {
					Thread.currentThread().sleep(3000);
				} catch (InterruptedException e) {

					e.printStackTrace();
					// an interrupted worker stops retrying and keeps its interrupt
					Thread.currentThread().interrupt();
					break;
				}
			}
		}
		return is;

	}

	/**
	 * Description: InputStream transform to string
	 * 
	 * @return the read string, or null on failure
	 */
	public String parseIs2Str(InputStream is) {

		// The whole body is buffered in memory before conversion, reading 1024 bytes at a time.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];

		try {
			while (true) {
				// A null stream makes this read throw NullPointerException, caught below so the
				// method returns null; that is why callers can test is == null after calling this.
				int len = is.read(buffer);
				if (len == -1) {
					break;
				}
				bos.write(buffer, 0, len);
			}

			// Decodes with the platform default charset, matching how doRequest encodes request
			// bodies.
			String str = new String(bos.toByteArray());

			Logger.msg(Tag, "service response data:" + str);

			return str;

		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only when reading failed; an empty body returns "" instead, so callers check for
		// both.
		return null;

	}

}
