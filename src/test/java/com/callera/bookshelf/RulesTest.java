/*
 * Tests the app's rules when the server fails or answers the wrong page, when no external storage
 * is mounted, for the update-offer schedule, for downloads that fail or send no length, and for a
 * back key pressed before the shelf appears. Config fields are static and shared across tests, so
 * each test that rewrites one restores it in finally.
 */
package com.callera.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.callera.config.Config;
import com.callera.config.GetData;
import com.callera.config.URLModel;
import com.callera.sqlite.DBHelper;
import com.callera.xml.classtable.CBook;
import com.obrivan.bookshelf.R;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.geometerplus.fbreader.Paths;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class RulesTest extends AppTest {

	@Test
	public void failedOrBadServerAnswersGiveNullAndTheCategoryScreenSaysSo() throws Exception {
		String classes = Config.LISTCLASS_URL;
		try {
			assertNull(GetData.getBook("999"));
			assertNull(GetData.getListBookData(URLModel.LIST_BY_CLASSID, null, "1", "10", "1"));
			assertNull(GetData.sendGetRequestAndGet("http://book.reader.example:81/"));
			// The update page is not a category list, and that wrong answer must also come back as
			// null.
			Config.LISTCLASS_URL = Config.URL_GETUPDATE;
			assertNull(GetData.getListClassData());
			Config.LISTCLASS_URL = "http://book.reader.example:81/ListClass.aspx";
			assertNull(GetData.getListClassData());
			start();
			tab(R.id.menu_NewLibrary);
			bridge((NewWebLibrary) current()).gotoOldLibrary();
			// The toast says the server is unavailable for now and to try again later.
			await(() -> "服务器暂不可用，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Config.LISTCLASS_URL = classes;
		}
	}

	@Test
	public void withoutAnSdCardTheFirstStartCopiesIntoTheCache() throws Exception {
		// With storage removed, the first start puts the bundled book and cover in the cache
		// folder, and the reader's work path follows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start();
		String cache = app.getCacheDir().getAbsolutePath();
		List<CBook> books = new DBHelper(app).getBook(1, 10);
		assertEquals(cache + "/comobrivanbookshelf.epub", books.get(0).getLocalFilePath());
		assertEquals(cache + "/comobrivanbookshelf.jpg", books.get(0).getLocalCover());
		assertEquals(cache, Paths.AppWorkPath);
	}

	/** Starts the app with the stored update choice and open count; true when it offers the update. */
	boolean offersUpdate(String updateInfo, int openTimes) throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREFERENCE_NAME, 0).edit()
				.putString("updateInfo", updateInfo).putInt("openTimes", openTimes).commit();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		start();
		AlertDialog after = ShadowAlertDialog.getLatestAlertDialog();
		// Only a dialog that is new since before the start and still showing counts, so one left
		// over from an earlier call does not.
		return after != before && after.isShowing();
	}

	@Test
	public void updateIsCheckedEveryFifthOpenAndOfferedWhenNewerOrDeclined() throws Exception {
		// Traced cases: "1|0" gives no offer at 3 opens but an offer at 5. "2|0" gives an offer at
		// 10. Neither "2|1" at 15 nor "3|0" at 20 gives one.
		assertFalse(offersUpdate("1|0", 3));
		assertTrue(offersUpdate("1|0", 5));
		// Declining stores "2|0"; the 2 matches the server's update text, which starts with
		// Version:2.
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("2|0", app.getSharedPreferences(Config.PREFERENCE_NAME, 0).getString("updateInfo", null));
		assertTrue(offersUpdate("2|0", 10));
		assertFalse(offersUpdate("2|1", 15));
		assertFalse(offersUpdate("3|0", 20));
	}

	@Test
	public void downloadNeedsAnSdCardReportsNetworkErrorsAndEndsItsProgress() throws Exception {
		// Storage removed after the page opened makes the download button refuse with the
		// no-SD-card toast.
		Book page = openBook(0);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		page.findViewById(R.id.btnDownload).performClick();
		await(() -> "未检测到SD卡，无法下载书籍".equals(ShadowToast.getTextOfLatestToast()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String domain = Config.DOMAIN;
		try {
			Config.DOMAIN = "http://book.reader.example:81/";
			page.findViewById(R.id.btnDownload).performClick();
			await(() -> "下载时出错，可能由于网络问题".equals(ShadowToast.getTextOfLatestToast()));
			awaitProgressEnded();
			// The failed download added no row, so only the bundled book is on the shelf, and the
			// page still shows its title.
			assertEquals(1, new DBHelper(app).getBook(1, 10).size());
			assertEquals("山间的灯火", ((TextView) page.findViewById(R.id.txtBookTitle)).getText().toString());

			// A server that sends no content length checks that progress still ends when the total
			// size is unknown.
			HttpServer chunked = chunkedServer();
			Config.DOMAIN = "http://book.reader.example:" + chunked.getAddress().getPort() + "/";
			page.findViewById(R.id.btnDownload).performClick();
			await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
			awaitProgressEnded();
			chunked.stop(0);
		} finally {
			Config.DOMAIN = domain;
		}
	}

	@Test
	public void webLibraryDownloadEndsItsProgressOnNetworkErrorsAndUnknownLengths() throws Exception {
		start();
		tab(R.id.menu_NewLibrary);
		NewWebLibrary library = (NewWebLibrary) current();
		String domain = Config.DOMAIN;
		HttpServer chunked = chunkedServer();
		try {
			Config.DOMAIN = "http://book.reader.example:81/";
			// Runs the same failure and no-length checks through the web page's JavaScript bridge,
			// for book id 2.
			bridge(library).downloadFiles(2);
			await(() -> "下载时出错，可能由于网络问题".equals(ShadowToast.getTextOfLatestToast()));
			awaitProgressEnded();
			Config.DOMAIN = "http://book.reader.example:" + chunked.getAddress().getPort() + "/";
			bridge(library).downloadFiles(2);
			await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
			awaitProgressEnded();
		} finally {
			Config.DOMAIN = domain;
			chunked.stop(0);
		}
	}

	@Test
	public void backBeforeTheShelfIsShownIsIgnored() throws Exception {
		// Blocks the serial AsyncTask executor, so the startup tasks queue behind it and the shelf
		// cannot appear before back is pressed.
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			app = Robolectric.buildActivity(TabManager.class).setup().get();
			// Back pressed while startup is held must be ignored; once released, the shelf still
			// appears.
			app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} finally {
			hold.countDown();
			drainTasks();
		}
		await(() -> current() instanceof BookShelf);
	}
}
