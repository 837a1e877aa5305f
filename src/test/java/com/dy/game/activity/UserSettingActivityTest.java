/*
 * Robolectric tests that drive the user settings screen through its clicks and dialogs, then check
 * shared preferences, files on disk, toasts and the avatar ImageView. Before each test, open()
 * logs in, writes an empty old avatar file and points "login_img" at it, so each avatar test can
 * check that this file is deleted. pick() opens the avatar dialog and returns the request it
 * starts. start() builds the screen that a click launched. toast() clicks a button and returns the
 * toast text, which rpwd() and the nickname and logout tests compare.
 */
package com.dy.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dy.game.Portal;
import com.dy.game.engin.UserInfoService;
import com.dy.game.util.GetDataImpl;
import com.dy.game.util.SharePrefUtil;
import com.ym.game.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** UserSettingActivity: the avatar from camera and gallery, password reset, nickname, logout. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingActivityTest {
	@Rule
	public Portal portal = new Portal();

	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<UserSettingActivity> controller;
	private UserSettingActivity settings;
	private File old;

	@Before
	public void open() throws Exception {
		// The preference must name an existing avatar file before setup(), because
		// assertAvatarReplaced later requires this very file to be gone.
		Portal.login();
		old = new File(app.getFilesDir(), "old.png");
		// An empty file is enough, since only its path and existence are ever checked.
		new FileOutputStream(old).close();
		SharePrefUtil.saveString(app, "login_img", old.getPath());
		// setup() takes the activity through create, start and resume and makes it visible, so
		// findViewById and performClick work on a laid-out screen.
		controller = Robolectric.buildActivity(UserSettingActivity.class).setup();
		settings = controller.get();
	}

	@Test
	public void cameraPhotoIsSavedShownAndKept() {
		// Request code 10 marks the camera capture. The result carries the thumbnail under the
		// "data" extra, as ACTION_IMAGE_CAPTURE does when no output Uri is given.
		IntentForResult camera = pick(R.id.tv_paizhao);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(10, camera.requestCode);
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(settings).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// assertSame: the screen shows the very Bitmap from the result. Only after the resume in
		// assertAvatarReplaced is it reloaded from the saved file.
		assertSame(photo, avatar());
		assertAvatarReplaced();
	}

	/** a provider's cursor: one row whose path column holds path or, for null, no row and no path column */
	private static BaseCursor cursor(final String path) {
		return new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return path != null;
			}

			@Override
			public int getColumnIndex(String column) {
				// Index 0 is the only one getString accepts, so looking up
				// MediaStore.Images.Media.DATA and reading it returns the path. Any other column
				// gives -1, the value Cursor uses for a missing column.
				return path != null && MediaStore.Images.Media.DATA.equals(column) ? 0 : -1;
			}

			@Override
			public String getString(int index) {
				// Reading with no row or at a wrong index throws, as a real cursor does past its
				// end. Code that skips the moveToFirst or column checks therefore fails the test.
				if (path == null || index != 0) {
					throw new CursorIndexOutOfBoundsException(index, 0);
				}
				return path;
			}

			// The empty body lets the code under test close the cursor with no effect.
			@Override
			public void close() {
			}
		};
	}

	@Test
	public void galleryPictureIsCopiedShownAndKept() throws Exception {
		// a provider that gives no row and no path column: the avatar stays
		IntentForResult none = pick(R.id.tv_inphotos);
		Uri nothing = Uri.parse("content://com.example.gallery/images/8");
		// The shadow resolver returns this cursor only for a query on exactly this Uri, which is
		// the data Uri of the result below.
		shadowOf(app.getContentResolver()).setCursor(nothing, cursor(null));
		shadowOf(settings).receiveResult(none.intent, Activity.RESULT_OK, new Intent().setData(nothing));
		// Draining first lets any work the result started finish. The preference still naming the
		// old file then shows that nothing was saved.
		Portal.drain();
		assertEquals(old.getPath(), SharePrefUtil.getString(app, "login_img", ""));

		// The dialog is opened a second time. Request code 11 marks the gallery choice.
		IntentForResult gallery = pick(R.id.tv_inphotos);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals(11, gallery.requestCode);
		File picked = new File(app.getFilesDir(), "picked.png");
		new FileOutputStream(picked).close();
		Uri uri = Uri.parse("content://com.example.gallery/images/7");
		shadowOf(app.getContentResolver()).setCursor(uri, cursor(picked.getPath()));
		shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// The new path shows up only later, so the test waits for the preference to move off the
		// old file instead of asserting at once.
		Portal.waitFor(() -> !old.getPath().equals(SharePrefUtil.getString(app, "login_img", "")));
		// The view's bitmap is decoded from the picked file, yet the preference names a different
		// file: the picture is copied, not referenced.
		assertEquals(picked.getPath(), shadowOf(avatar()).getCreatedFromPath());
		assertFalse(picked.getPath().equals(SharePrefUtil.getString(app, "login_img", "")));
		assertAvatarReplaced();
	}

	@Test
	public void resetPasswordRefusesBadInputAndThenOnlyTheNewOneLogsIn() throws Exception {
		// Cases run in order: empty old password, mismatched new passwords, wrong old password
		// (the screen stays open), then the right old password 123456, which closes the screen.
		settings.findViewById(R.id.rl_rpwd).performClick();
		Activity rpwd = start(UserRpwdActivity.class);
		assertEquals("密码不能为空！", rpwd(rpwd, "", "abc123", "abc123"));
		assertEquals("两次输入的新密码不一致！", rpwd(rpwd, "123456", "abc123", "abc124"));
		assertEquals("密码修改失败！原密码错误", rpwd(rpwd, "654321", "abc123", "abc123"));
		assertFalse(rpwd.isFinishing());
		assertEquals("密码修改成功！", rpwd(rpwd, "123456", "abc123", "abc123"));
		assertTrue(rpwd.isFinishing());
		GetDataImpl data = GetDataImpl.getInstance(app);
		// Logging in through GetDataImpl now works only with abc123, so the change went through
		// the same login calls the app uses.
		assertNotNull(data.userLogin("test", "abc123"));
		assertNull(data.userLogin("test", "123456"));
	}

	@Test
	public void nicknameIsSavedAndShownAgain() throws Exception {
		settings.findViewById(R.id.rl_nickname).performClick();
		Activity nickname = start(SetNicknameActivity.class);
		((EditText) nickname.findViewById(R.id.et_nickname)).setText(" ");
		assertEquals("昵称不能为空！", toast(nickname.findViewById(R.id.btn_save)));
		assertFalse(nickname.isFinishing());
		((EditText) nickname.findViewById(R.id.et_nickname)).setText("小明");
		assertEquals("昵称保存成功！", toast(nickname.findViewById(R.id.btn_save)));
		assertTrue(nickname.isFinishing());
		// Reopening from settings shows the saved name, so the nickname screen reads back what it
		// stored.
		settings.findViewById(R.id.rl_nickname).performClick();
		nickname = start(SetNicknameActivity.class);
		assertEquals("小明", ((EditText) nickname.findViewById(R.id.et_nickname)).getText().toString());
	}

	@Test
	public void logoutClearsTheLoginOnlyWhenConfirmed() throws Exception {
		// Each exit click opens a new confirm dialog, and getLatestDialog takes the one just
		// shown. Cancel must leave the login in place.
		settings.findViewById(R.id.tv_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertTrue(UserInfoService.isLogin);
		settings.findViewById(R.id.tv_exit).performClick();
		assertEquals("退出登录成功！", toast(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure)));
		assertFalse(UserInfoService.isLogin);
		assertNull(UserInfoService.userinfo);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** 头像 row, then the dialog's choice: the request it starts */
	private IntentForResult pick(int choice) {
		// The chosen item must dismiss the dialog, or the check on the latest dialog fails.
		settings.findViewById(R.id.rl_paizhao).performClick();
		ShadowDialog.getLatestDialog().findViewById(choice).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// getNextStartedActivityForResult removes the request it returns, so each pick gets the
		// request its own click started.
		return shadowOf(settings).getNextStartedActivityForResult();
	}

	/** a new file under "login_img", the old one gone, and a resume shows the saved file */
	private void assertAvatarReplaced() {
		String path = SharePrefUtil.getString(app, "login_img", "");
		// The path is the assertion message, so a failure names the missing file.
		assertTrue(path, new File(path).exists());
		assertFalse(old.exists());
		// The pause and resume make the screen load the avatar again. getCreatedFromPath shows the
		// bitmap was decoded from the saved path.
		controller.pause().resume();
		assertEquals(path, shadowOf(avatar()).getCreatedFromPath());
	}

	private Bitmap avatar() {
		// The casts require a BitmapDrawable in iv_user. Any other drawable throws
		// ClassCastException and fails the test.
		return ((BitmapDrawable) ((ImageView) settings.findViewById(R.id.iv_user)).getDrawable()).getBitmap();
	}

	private Activity start(Class<? extends Activity> screen) {
		// Takes the next intent the settings screen started and checks its target. It then builds
		// that screen from the same intent, so the screen receives its extras.
		Intent intent = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static String rpwd(Activity rpwd, String old, String new1, String new2) throws Exception {
		((EditText) rpwd.findViewById(R.id.et_oldpwd)).setText(old);
		((EditText) rpwd.findViewById(R.id.et_newpwd)).setText(new1);
		((EditText) rpwd.findViewById(R.id.et_newpwd2)).setText(new2);
		return toast(rpwd.findViewById(R.id.btn_rpwd));
	}

	private static String toast(View button) throws Exception {
		// Resetting first means a toast left from an earlier click cannot end the wait. The wait
		// ends at the first new toast.
		ShadowToast.reset();
		button.performClick();
		Portal.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}
}
