/*
 * Tests DRMContentLauncher under Robolectric: it should read a DCF file's content type and pass a
 * view intent to whichever activity handles that type. Before each test, a fake player is
 * registered for ACTION_VIEW of audio/mpeg. dcf writes a header file in app storage, launch starts
 * the activity on it with two extras, and started pops the next intent that was started. The
 * MediaStore provider lets content URIs resolve to that file. In the failure cases the activity
 * must finish without starting anything.
 */
package com.sec.android.app.drmua;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.*;
import android.net.Uri;
import java.io.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DRMContentLauncherTest {
	private static final String TYPE = "audio/mpeg";
	private static final Uri STREAM = Uri.parse("content://s/1");

	/**
	 * Answers every query, whatever its URI or selection, with one _data row holding the static
	 * path.
	 */
	public static class MediaStore extends ContentProvider {
		static String path;

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] {"_data"});
			c.addRow(new Object[] {path});
			return c;
		}
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Before
	public void registerPlayer() throws Exception {
		ComponentName player = new ComponentName("com.player", "com.player.Play");
		var pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(player);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW, TYPE);
		// Implicit activity resolution only matches filters with the DEFAULT category, so this
		// filter is needed; audio/mpeg is then the only type with a handler.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(player, filter);
	}

	private Uri dcf(int version, String type) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a b.dcf");
		try (FileOutputStream out = new FileOutputStream(f)) {
			// The header is a version byte, the type's length, a content-id length of 3, then the
			// type and the three bytes of cid. OMADRMManager.getMimeType only accepts version 1,
			// so dcf(2, ...) gives a file it rejects.
			out.write(new byte[] {(byte) version, (byte) type.length(), 3});
			out.write((type + "cid").getBytes());
		}
		return Uri.fromFile(f);
	}

	private ActivityController<DRMContentLauncher> launch(Uri uri) {
		return Robolectric.buildActivity(DRMContentLauncher.class, new Intent(Intent.ACTION_VIEW, uri)
				.putExtra("key_filename", "a b").putExtra(Intent.EXTRA_STREAM, STREAM)).setup();
	}

	private Intent started(ActivityController<DRMContentLauncher> c) {
		return shadowOf(c.get()).getNextStartedActivity();
	}

	@Test
	public void forwardsFileWithTypeAndExtras() throws Exception {
		Uri uri = dcf(1, TYPE);
		Intent out = started(launch(uri));
		assertEquals(uri, out.getData());
		assertEquals(TYPE, out.getType());
		// 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, and equality means no other flag is set.
		assertEquals(0x10000000, out.getFlags());
		assertEquals("a b", out.getStringExtra("key_filename"));
		assertFalse(out.getBooleanExtra("preview", true));
		assertEquals(STREAM, out.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(-1, out.getIntExtra("sort_order", 0));
	}

	@Test
	public void forwardsContentUriByItsDataPath() throws Exception {
		MediaStore.path = dcf(1, TYPE).getPath();
		Robolectric.setupContentProvider(MediaStore.class, "media");
		assertEquals(TYPE, started(launch(Uri.parse("content://media/1"))).getType());
	}

	@Test
	public void toastsAndFinishesWhenNoAppPlaysType() throws Exception {
		ActivityController<DRMContentLauncher> c = launch(dcf(1, "video/none"));
		assertEquals("No application can play this content", ShadowToast.getTextOfLatestToast());
		assertTrue(c.get().isFinishing());
		assertNull(started(c));
	}

	@Test
	public void finishesWithoutStartingWhenNotDcf() throws Exception {
		ActivityController<DRMContentLauncher> c = launch(dcf(2, TYPE));
		assertTrue(c.get().isFinishing());
		assertNull(started(c));
		// A launch intent with null data must also end in finishing.
		assertTrue(launch(null).get().isFinishing());
	}

	@Test
	public void recreatedForwardsTypeWithoutExtras() throws Exception {
		ActivityController<DRMContentLauncher> c = launch(dcf(1, TYPE));
		// Pops the first launch's intent so that the next read returns the one started by the
		// recreated activity.
		started(c);
		Intent out = started(c.recreate());
		assertEquals(TYPE, out.getType());
		assertNull(out.getExtras());
	}

	@Test
	public void finishesOnPause() throws Exception {
		ActivityController<DRMContentLauncher> c = launch(dcf(1, TYPE));
		assertFalse(c.get().isFinishing());
		assertTrue(c.pause().get().isFinishing());
	}
}
