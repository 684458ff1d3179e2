/*
 * Opens a DRM-protected file by asking the OMA DRM manager for the MIME type of the content behind
 * a URI, then forwarding an ACTION_VIEW intent with that URI and type to an activity that can
 * handle it. The URI comes from the launch intent, or from the saved state after recreation.
 * uriToPath turns it into a filesystem path for the manager, either by stripping a file scheme or
 * by reading the media DATA column through a content query. The activity finishes when no type is
 * found, when nothing can handle the type, and on every pause.
 */
package com.sec.android.app.drmua;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.drm.mobile2.OMADRMException;
import android.drm.mobile2.OMADRMManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;

public class DRMContentLauncher extends Activity {
	private static String TAG = "DRMContentLauncher";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Uri fileuri = null;
		Intent in = null;
		if (savedInstanceState != null) {
			// After recreation the URI comes from the key written in onSaveInstanceState, and in
			// stays null, so the launch extras are not copied below.
			fileuri = savedInstanceState.getParcelable("uri");
		} else {
			in = getIntent();
			fileuri = in.getData();
		}
		String contentmimeType = null;
		Log.i(TAG, "FileUri : " + fileuri);
		OMADRMManager drmmanager;
		try {
			drmmanager = OMADRMManager.getInstance();
			if (drmmanager != null && fileuri != null)
				contentmimeType = drmmanager.getMimeType(uriToPath(fileuri));
		} catch (OMADRMException drme) {
			drme.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// The MIME type is null when the manager or the URI is absent or the lookup threw, and the
		// activity then just finishes.
		if (contentmimeType != null) {
			Log.i(TAG, "contentMimeType is :" + contentmimeType);

			Intent intent = new Intent();
			intent.setDataAndType(fileuri, contentmimeType);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			// Add extra that is present in the launch intent
			if (in != null) {
				// Extras are copied only on a fresh launch; missing ones fall back to null, false
				// and -1.
				intent.putExtra("key_filename",
						in.getStringExtra("key_filename"));
				intent.putExtra("preview", in
						.getBooleanExtra("preview", false));

				Uri streamUri = in.getParcelableExtra(
						Intent.EXTRA_STREAM);
				Log.i(TAG, "the streamUri  is " + streamUri);
				intent.putExtra(Intent.EXTRA_STREAM, streamUri);
				intent.putExtra("sort_order", in
						.getIntExtra("sort_order", -1));
			}

			Context context = getApplicationContext();
			// forward the intent
			if (context != null) {
				PackageManager pm = context.getPackageManager();
				if (pm != null) {
					ResolveInfo ri = pm.resolveActivity(intent,
							PackageManager.MATCH_DEFAULT_ONLY);
					// The viewer is started only when a default-category activity matches, because
					// startActivity would otherwise throw ActivityNotFoundException.
					if (ri != null)
						startActivity(intent);
					else {
						Toast.makeText(context, R.string.content_popup_message,
								Toast.LENGTH_LONG).show();
						Log.i(TAG, "No application can play this content"+ contentmimeType);
						finish();

					}
				} else {
					Log.i(TAG, "pm is NULL");
				}
			} else {
				Log.i(TAG, "context is NULL");
			}
		} else {
			Log.i(TAG, "contentMimeType is NULL");
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the original launch URI under the key that onCreate reads back.
		outState.putParcelable("uri", getIntent().getData());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing on pause removes the launcher once the viewer comes to the front, so going
		// back does not return to it.
		finish();
	}

	private String uriToPath(Uri uri) {
		String path = null;
		if (uri.toString().startsWith("file://")) {
			Log.i(TAG, "Before File Path Decode is happen : " + uri.toString());
			path = Uri.decode(uri.toString());//decode() of Uri is need for change unicode char to normal char
			Log.i(TAG,
					"AFTER File Path Decode is happen : filePath  :" + path);
			path = path.substring(7);
		} else {
			// Any other scheme is resolved through the content resolver, and only the first row's
			// DATA column is used. Query failures are logged and leave path null, which is then
			// passed on to getMimeType.
			Cursor c = null;
			try {
				c = getContentResolver().query(uri, null, null, null, null);
				Log.i(TAG, "[jdoe] after query c = " + c);
				if (c != null && c.getCount() > 0) {
					Log.i(TAG,
							"[jdoe] before query c.getCount() = "
									+ c.getCount());
					c.moveToFirst();
					Log.i(TAG, "[jdoe] before getColumnIndex c = " + c);
					int index = c
							.getColumnIndex(android.provider.MediaStore.MediaColumns.DATA);
					Log.i(TAG, "[jdoe] after getColumnIndex index = " + index);
					path = c.getString(index);
					Log.i(TAG, "[jdoe] after getString path = " + path);

				}
			} catch (SQLException e) {
				Log.i(TAG, "[jdoe] 1");
				System.out.println(e.toString());
			} catch (RuntimeException e) {
				Log.i(TAG, "[jdoe] 2");
				System.out.println(e.toString());
			} catch (Exception e) {
				Log.i(TAG, "[jdoe] 3");
				System.out.println(e.toString());
			} finally {
				// The cursor is closed on every path, including after a caught exception.
				if (c != null)
					c.close();
			}

		}
		return path;
	}

}
