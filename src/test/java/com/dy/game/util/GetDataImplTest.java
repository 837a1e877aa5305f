/*
 * Robolectric tests that call GetDataImpl directly against the Portal rule's server. They check
 * how it turns answers into objects, null, empty strings or error numbers, and that without a
 * network it sends nothing. Within a test, a code handed out by one call is not handed out again
 * by the next.
 */
package com.dy.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.dy.game.Portal;
import com.dy.game.engin.UserInfoService;
import com.dy.game.entity.Jifen;
import com.dy.game.entity.MyGame;
import com.sun.net.httpserver.HttpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

/** GetDataImpl's calls that no screen makes, and the answers the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class GetDataImplTest {
	@Rule
	public Portal portal = new Portal();

	private final GetDataImpl data = GetDataImpl.getInstance(RuntimeEnvironment.getApplication());

	@Test
	public void getCodeByinfoidHandsOutFreeCodesUntilNoneIsLeft() {
		// Gift 4 yields two different codes and then null, so the server holds two free codes for
		// it here.
		String first = data.getCodeByinfoid("4");
		String second = data.getCodeByinfoid("4");
		assertTrue(first.length() > 0);
		assertFalse(first.equals(second));
		assertNull(data.getCodeByinfoid("4"));
	}

	@Test
	public void getJifensListsTheUsersExchanges() {
		List<Jifen> jifens = data.getJifens("test");
		assertEquals(2, jifens.size());
		// The two codes joined must read "JF-XJ0001", which also fixes their order. An unknown
		// user gives null, not an empty list.
		assertEquals("JF-XJ0001", jifens.get(0).code + jifens.get(1).code);
		assertNull(data.getJifens("nobody"));
	}

	@Test
	public void getMyGamesListsThePortalsGames() {
		List<MyGame> games = data.getMyGames();
		assertEquals(4, games.size());
		assertEquals("com.example.game1", games.get(0).baoming);
	}

	@Test
	public void emptyAndNullAnswersGiveNull() {
		// Page 1 of category 0 holds 8 games. Page 3, an unknown or empty game id, a search with
		// no hits and gift 2 all give null.
		assertEquals(8, data.getGameItems(0, 1).size());
		assertNull(data.getGameItems(0, 3));
		assertNull(data.getGameDetail("999"));
		assertNull(data.getGameDetail(""));
		assertNull(data.searchFindGameItem("没有这个游戏"));
		assertNull(data.amoyGiftByinfoid("2"));
	}

	@Test
	public void exchangesGiveCodeAndSuccessOrTheErrorNumber() {
		long time = System.currentTimeMillis() / 1000;
		String result = data.conversionGift_virtual(1, "test", time);
		assertTrue(result, result.endsWith("SUCCESS") && result.length() > "SUCCESS".length());
		// Virtual exchanges fail with a string error number: 4 for gift 6, 3 for gift 4, 2 for an
		// unknown user. conversionGift_Actual returns an int instead: 0 on success, 6 for an empty
		// address. A task can be exchanged once, and a repeat gives "5".
		assertEquals("4", data.conversionGift_virtual(6, "test", time));
		assertEquals("3", data.conversionGift_virtual(4, "test", time));
		assertEquals("2", data.conversionGift_virtual(1, "nobody", time));
		assertEquals(0, data.conversionGift_Actual(3, "test", time, "北京", "13800000000"));
		assertEquals(6, data.conversionGift_Actual(3, "test", time, "", "13800000000"));
		assertEquals("SUCCESS", data.conversionTask_virtual(1, "test", time));
		assertEquals("5", data.conversionTask_virtual(1, "test", time));
	}

	@Test
	public void refusedLoginAndRegistration() {
		assertNull(data.userLogin("test", "wrong"));
		assertEquals(500, data.userLogin("test", "123456").jifen);
		assertFalse(data.userRegister("test", "abc"));
		assertFalse(data.userRpwd("test", "wrong", "abc"));
	}

	@Test
	public void aMissingAnswerKeyGivesTheDefaults() throws IOException {
		// Every answer is "{}" until back(empty). Doing that in finally restores the normal server
		// even when an assertion fails.
		HttpServer empty = portal.answering("{}");
		try {
			Portal.login();
			// A missing key gives a default: 0 points stored in userinfo, empty strings, -2 from
			// conversionGift_Actual and null categories.
			data.getSumJifen("test");
			assertEquals(0, UserInfoService.userinfo.jifen);
			assertEquals("", data.amoyGiftByinfoid("3"));
			assertEquals("", data.getCodeByinfoid("3"));
			assertEquals(-2, data.conversionGift_Actual(3, "test", 0, "北京", "138"));
			assertEquals("", data.conversionTask_virtual(1, "test", 0));
			assertNull(data.getGameCategorys());
		} finally {
			portal.back(empty);
		}
	}

	@Test
	public void withoutNetworkNothingIsAsked() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, each call returns its offline value (null, false, -1), and the
		// empty server log shows none of them sent a request.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertNull(data.getGameItems(0, 1));
		assertFalse(data.userRegister("new", "pwd"));
		assertEquals(-1, data.conversionGift_Actual(3, "test", 0, "北京", "138"));
		assertTrue(portal.server.log.isEmpty());
	}
}
