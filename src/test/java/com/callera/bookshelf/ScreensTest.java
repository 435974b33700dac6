/*
 * Walks through each screen as a user would, against the test host's server and fixtures. It
 * covers the first start and tabs, opening and deleting shelf books, the web library's JavaScript
 * bridge, category, comment and search paging, the update dialog and the back key. AppTest's
 * helpers start the app, wait for tasks and read lists. Most checks go through DBHelper's stored
 * shelf, shared preferences or the next started intent.
 */
package com.callera.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.admogo.AdMogoLayout;
import com.callera.config.Config;
import com.callera.config.GetData;
import com.callera.config.Md5Util;
import com.callera.config.PreferenceConfig;
import com.callera.config.SendData;
import com.callera.config.URLModel;
import com.callera.sqlite.DBHelper;
import com.callera.xml.classtable.CBook;
import com.obrivan.bookshelf.R;

import java.io.File;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.library.LibraryActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTest {
	/**
	 * Base file name of the book bundled with the app, copied into the book and cover folders on
	 * first start.
	 */
	static final String BUNDLED = "comobrivanbookshelf";

	List<CBook> shelf() {
		// Reads up to 100 rows from page 1, enough for every book a test adds.
		return new DBHelper(RuntimeEnvironment.getApplication()).getBook(1, 100);
	}

	@Test
	public void firstStartCopiesTheBundledBookAndShowsTheShelfWithTabs() throws Exception {
		start();
		// After the first start, the bundled book and cover are non-empty files and the shelf
		// holds exactly that one row.
		assertTrue(new File(Config.BOOK_DIR + BUNDLED + ".epub").length() > 0);
		assertTrue(new File(Config.COVER_DIR + BUNDLED + ".jpg").length() > 0);
		assertEquals(1, shelf().size());
		assertEquals("书架", shelf().get(0).getBookName());
		// Each start adds one to openTimes, the count RulesTest shows deciding the update offer.
		assertEquals(1, app.getSharedPreferences(Config.PREFERENCE_NAME, 0).getInt("openTimes", 0));
		assertTrue(((ViewGroup) app.findViewById(R.id.ad_layout)).getChildAt(0) instanceof AdMogoLayout);
		tab(R.id.menu_NewLibrary);
		assertTrue(current() instanceof NewWebLibrary);
		tab(R.id.menu_author);
		assertTrue(current() instanceof LibraryActivity);
		tab(R.id.menu_recommend);
		assertTrue(current() instanceof WebPage);
		tab(R.id.menu_local);
		assertTrue(current() instanceof BookShelf);
		// Tabs run their activities inside the body view: the current activity's decor view is its
		// first child.
		assertEquals(current().getWindow().getDecorView(), ((ViewGroup) app.findViewById(R.id.body)).getChildAt(0));
	}

	@Test
	public void aShelfBookOpensInTheReaderAndCellsShowTheirCovers() throws Exception {
		start();
		GridView grid = (GridView) current().findViewById(R.id.gvBookList);
		await(() -> grid.getChildCount() == 1);
		assertEquals("书架", ((TextView) grid.getChildAt(0).findViewById(R.id.txtBookName)).getText().toString());
		// Samples one pixel of the bundled cover; a red channel above 0x70 and a blue one below
		// 0x40 tell it apart from the placeholder checked further down.
		int red = ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.imgBookCover)).getDrawable())
				.getBitmap().getPixel(5, 5);
		assertTrue((red >> 16 & 0xff) > 0x70 && (red & 0xff) < 0x40);

		String path = Config.BOOK_DIR + BUNDLED + ".epub";
		// Clicking the cell starts FBReader with the book's path and also stores that path under
		// the BookPath preference.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FBReader.class.getName(), read.getComponent().getClassName());
		assertEquals(path, read.getStringExtra("BookPath"));
		assertEquals(path, PreferenceConfig.getPreferenceData(app, "BookPath", null));
		// Menu.FIRST in the grid's context menu opens the same book in the reader.
		current().onContextItemSelected(menuItem(Menu.FIRST, 0));
		assertEquals(path, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("BookPath"));

		// With the cover file deleted, leaving the tab and returning reloads the grid, which then
		// draws a flat placeholder instead.
		new File(Config.COVER_DIR + BUNDLED + ".jpg").delete();
		tab(R.id.menu_author);
		tab(R.id.menu_local);
		await(() -> grid.getChildCount() == 1 && ((ImageView) grid.getChildAt(0).findViewById(R.id.imgBookCover))
				.getDrawable() instanceof BitmapDrawable);
		assertEquals(0xff7a8a99, ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.imgBookCover))
				.getDrawable()).getBitmap().getPixel(5, 5));
	}

	@Test
	public void deleteRemovesRowAndFilesOnlyWhenConfirmed() throws Exception {
		start();
		GridView grid = (GridView) current().findViewById(R.id.gvBookList);
		// Menu.FIRST + 1 deletes: declining keeps the row, while confirming removes the row, the
		// epub and the cover.
		current().onContextItemSelected(menuItem(Menu.FIRST + 1, 0));
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, shelf().size());
		current().onContextItemSelected(menuItem(Menu.FIRST + 1, 0));
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, shelf().size());
		assertFalse(new File(Config.BOOK_DIR + BUNDLED + ".epub").exists());
		assertFalse(new File(Config.COVER_DIR + BUNDLED + ".jpg").exists());
		// Awaited because the grid's adapter may update after the dialog's listener has returned.
		await(() -> grid.getAdapter().getCount() == 0);
	}

	@Test
	public void webLibraryBridgeDownloadsRecommendsAndOpensCategories() throws Exception {
		start();
		tab(R.id.menu_NewLibrary);
		NewWebLibrary library = (NewWebLibrary) current();
		WebView web = (WebView) library.findViewById(R.id.webView1);
		// The library page is loaded with the app's package name as a query parameter.
		assertEquals("http://library.example/mob/Index.aspx?package=com.obrivan.bookshelf",
				shadowOf(web).getLastLoadedUrl());
		// Takes the server's download count first, so the rise of one after downloading can be
		// measured.
		int downloads = Integer.parseInt(GetData.getBook("2").getDownloadNum());
		bridge(library).downloadFiles(2);
		await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		// A downloaded book follows the bundled one at index 1 and is stored in BOOK_DIR as md5 of
		// its id plus ".epub".
		CBook book = shelf().get(1);
		assertEquals("远行的船", book.getBookName());
		assertEquals(Config.BOOK_DIR + Md5Util.md5("2") + ".epub", book.getLocalFilePath());
		assertTrue(new File(book.getLocalFilePath()).length() > 0);
		assertTrue(new File(book.getLocalCover()).length() > 0);
		// Awaited, since the server's count may change only after the completion toast.
		await(() -> Integer.parseInt(GetData.getBook("2").getDownloadNum()) == downloads + 1);

		int recommends = Integer.parseInt(GetData.getBook("3").getRecommendNum());
		// Called from its own thread, as a web view calls JavaScript interface methods off the
		// main thread, and joined before waiting for the success toast.
		Thread bridgeThread = new Thread(() -> bridge(library).addRecommend(3));
		bridgeThread.start();
		bridgeThread.join();
		await(() -> "推荐成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(recommends + 1, Integer.parseInt(GetData.getBook("3").getRecommendNum()));

		// A link to another host goes to an outside activity through an intent, while a link on
		// the library host loads in the web view.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page.html");
		Intent outside = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://other.example/page.html", outside.getDataString());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://library.example/mob/Index.aspx?p=2");
		assertEquals("http://library.example/mob/Index.aspx?p=2", shadowOf(web).getLastLoadedUrl());

		// reload returns to the library index without the package query, and gotoOldLibrary opens
		// the category list.
		bridge(library).reload();
		await(() -> "http://library.example/mob/Index.aspx".equals(shadowOf(web).getLastLoadedUrl()));
		bridge(library).gotoOldLibrary();
		await(() -> current() instanceof ListClass);
	}

	@Test
	public void missingPagesShowTheLocal404PageAndBackWalksTheHistory() throws Exception {
		start();
		tab(R.id.menu_NewLibrary);
		WebView web = (WebView) current().findViewById(R.id.webView1);
		// A page on an unknown path, and later one on the library host with another port, are both
		// replaced by the bundled 404 page.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://library.example/none.aspx", null);
		await(() -> "file:///android_asset/404.html".equals(shadowOf(web).getLastLoadedUrl()));
		web.loadUrl("http://library.example/mob/Index.aspx");
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://library.example:81/mob/Index.aspx", null);
		await(() -> "file:///android_asset/404.html".equals(shadowOf(web).getLastLoadedUrl()));
		// Back goes back in the web history while there is any; with none left, it asks whether to
		// exit.
		shadowOf(web).setCanGoBack(true);
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		shadowOf(web).setCanGoBack(false);
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void categoriesOpenAPagedBookList() throws Exception {
		// A stored listbook_type of 2 must survive the trip to a book page, which is checked near
		// the end.
		RuntimeEnvironment.getApplication().getSharedPreferences(Config.PREFERENCE_NAME, 0).edit()
				.putInt("listbook_type", 2).commit();
		start();
		openCategories();
		ListView classes = list(R.id.lvClass);
		assertEquals(3, rows(classes));
		assertEquals("小说", ((TextView) classes.getAdapter().getView(0, null, classes).findViewById(R.id.txtClassName)).getText());
		clickRow(classes, 0);
		await(() -> current() instanceof ListBook && rows(list(R.id.lvBook)) == 10);
		ListView books = list(R.id.lvBook);
		assertEquals("山间的灯火", ((TextView) books.getAdapter().getView(0, null, books).findViewById(R.id.txtTitle)).getText());
		String byClass = Config.LIST_BY_CLASSID;
		try {
			// Pages hold 10 books. A footer click against a failing URL leaves the load-more text
			// visible for a retry, the next click adds the 11th book, and a further click reports
			// the last page.
			Config.LIST_BY_CLASSID = "http://book.reader.example:81/";
			footer(books).performClick();
			await(() -> footer(books).findViewById(R.id.txtLoadMore).getVisibility() == View.VISIBLE);
		} finally {
			Config.LIST_BY_CLASSID = byClass;
		}
		footer(books).performClick();
		await(() -> rows(books) == 11);
		footer(books).performClick();
		// The footer then says this is already the last page.
		assertEquals("已经是最后一页了", ((TextView) footer(books).findViewById(R.id.txtLoadMore)).getText());
		clickRow(books, 1);
		await(() -> current() instanceof Book);
		// Opening a book stores its id under book_bookid, and row 1 here is book 2.
		assertEquals("2", app.getSharedPreferences(Config.PREFERENCE_NAME, 0).getString("book_bookid", null));
		assertEquals(2, app.getSharedPreferences(Config.PREFERENCE_NAME, 0).getInt("listbook_type", 0));
		// Each on-screen back button steps back one screen: book to list, then list to categories.
		current().findViewById(R.id.btnBack).performClick();
		await(() -> current() instanceof ListBook);
		current().findViewById(R.id.btnBack).performClick();
		await(() -> current() instanceof ListClass);
	}

	@Test
	public void bookPageShowsTheBookAndDownloadsIt() throws Exception {
		Book page = openBook(0);
		assertEquals("山间的灯火", ((TextView) page.findViewById(R.id.txtBookTitle)).getText().toString());
		assertEquals("作者：林海", ((TextView) page.findViewById(R.id.txtAuthorName)).getText().toString());
		String comments = ((TextView) page.findViewById(R.id.txtComment)).getText().toString();
		assertTrue(comments.contains("读者1 于 2012-05-01 10:00:00") && comments.contains("读者2") && !comments.contains("读者3"));

		page.findViewById(R.id.btnDownload).performClick();
		await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
		CBook book = shelf().get(1);
		assertEquals("1", book.getBookID());
		assertEquals(Config.BOOK_DIR + Md5Util.md5("1") + ".epub", book.getLocalFilePath());
		assertTrue(new File(book.getLocalFilePath()).length() > 0 && new File(book.getLocalCover()).length() > 0);

		int recommends = Integer.parseInt(GetData.getBook("1").getRecommendNum());
		page.findViewById(R.id.btnRecommend).performClick();
		assertEquals(recommends + 1, Integer.parseInt(GetData.getBook("1").getRecommendNum()));

		page.findViewById(R.id.btnMoreComment).performClick();
		Intent comments2 = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(BookComment.class.getName(), comments2.getComponent().getClassName());
		assertEquals("1", comments2.getStringExtra("bookid"));
		page.findViewById(R.id.btnSearch).performClick();
		assertEquals(Search.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void commentsArePagedByTheFooter() throws Exception {
		// The comment screen is built from the intent the book page started, since Robolectric
		// only records started activities.
		openBook(0).findViewById(R.id.btnMoreComment).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String comments = Config.BOOK_COMMENT_URL;
		try {
			Config.BOOK_COMMENT_URL = "http://book.reader.example:81/";
			// With a failing comment URL, the screen still hides its spinner once loading ends.
			BookComment failed = Robolectric.buildActivity(BookComment.class, open).setup().get();
			await(() -> failed.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		} finally {
			Config.BOOK_COMMENT_URL = comments;
		}
		BookComment page = Robolectric.buildActivity(BookComment.class, open).setup().get();
		ListView list = (ListView) page.findViewById(R.id.lvComment);
		// The first page holds 10 comments. After a failed footer click, the retry brings the
		// total to 12, each row labelled with its number and user.
		await(() -> rows(list) == 10);
		try {
			Config.BOOK_COMMENT_URL = "http://book.reader.example:81/";
			footer(list).performClick();
			await(() -> footer(list).findViewById(R.id.txtLoadMore).getVisibility() == View.VISIBLE);
		} finally {
			Config.BOOK_COMMENT_URL = comments;
		}
		footer(list).performClick();
		await(() -> rows(list) == 12);
		assertEquals("12# 读者12", ((TextView) list.getAdapter().getView(11, null, list)
				.findViewById(R.id.txtUserName)).getText().toString());
	}

	@Test
	public void searchFindsBooksAndAuthors() throws Exception {
		start();
		openCategories().findViewById(R.id.btnSearch).performClick();
		Search search = Robolectric.buildActivity(Search.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		ListView list = (ListView) search.findViewById(R.id.lvResult);
		((TextView) search.findViewById(R.id.editSearchText)).setText(" ");
		// A blank query leaves the result list without an adapter.
		search.findViewById(R.id.btnSearch).performClick();
		assertNull(list.getAdapter());

		((TextView) search.findViewById(R.id.editSearchText)).setText("的");
		search.findViewById(R.id.btnSearch).performClick();
		// Book results come 10 at a time, and row 10 is the 11th result, whose id 11 is stored
		// before the book page opens.
		await(() -> rows(list) == 10);
		footer(list).performClick();
		await(() -> rows(list) == 11);
		clickRow(list, 10);
		assertEquals(Book.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("11", search.getSharedPreferences(Config.PREFERENCE_NAME, 0).getString("book_bookid", null));

		((android.widget.Spinner) search.findViewById(R.id.spinner1)).setSelection(1);
		((TextView) search.findViewById(R.id.editSearchText)).setText("林");
		// Spinner position 1 switches to author search, and the single matching author opens a
		// list of that author's 4 books.
		search.findViewById(R.id.btnSearch).performClick();
		await(() -> rows(list) == 1);
		clickRow(list, 0);
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ListBook books = Robolectric.buildActivity(ListBook.class, open).setup().get();
		ListView bookList = (ListView) books.findViewById(R.id.lvBook);
		await(() -> rows(bookList) == 4);
		assertEquals("林海", ((TextView) bookList.getAdapter().getView(3, null, bookList)
				.findViewById(R.id.txtAuthorName)).getText().toString());
	}

	@Test
	public void recommendTabShowsTheMobilePageAndAuthorTabTheLibrary() throws Exception {
		start();
		// The recommend tab loads Config.URL_MOBINDEX, and the author tab hosts the reader's
		// library screen.
		tab(R.id.menu_recommend);
		assertEquals(Config.URL_MOBINDEX, shadowOf((WebView) current().findViewById(R.id.webView1)).getLastLoadedUrl());
		tab(R.id.menu_author);
		assertTrue(current() instanceof LibraryActivity);
	}

	@Test
	public void updateDialogStoresTheChoice() throws Exception {
		start();
		// Lets the startup update check finish so its dialog is the latest one.
		drainTasks();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("书架有更新", shadowOf(dialog).getTitle().toString());
		// Accepting starts an ACTION_VIEW intent for the download address and stores "2|1", the
		// value RulesTest shows stopping later offers.
		click(DialogInterface.BUTTON_POSITIVE);
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("http://book.reader.example/download/bookshelf.apk", update.getDataString());
		assertEquals("2|1", app.getSharedPreferences(Config.PREFERENCE_NAME, 0).getString("updateInfo", null));
	}

	@Test
	public void backAsksToExitOnTheShelfAndCategoriesAndStepsBackElsewhere() throws Exception {
		openBook(0);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back steps from book to book list to categories. On categories and on the shelf it asks
		// whether to exit, with a new dialog each time.
		app.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		await(() -> current() instanceof ListBook);
		app.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		await(() -> current() instanceof ListClass);
		app.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		AlertDialog categoriesExit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出？", shadowOf(categoriesExit).getTitle().toString());
		categoriesExit.dismiss();
		tab(R.id.menu_local);
		app.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertNotSame(categoriesExit, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("确定退出？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void libraryCallsAnswerFromTheServerAndPreferences() throws Exception {
		// Checks what each GetData and SendData call returns from the fixtures, that
		// addDownloadNum raises the count by one, and that a preference value reads back
		// unchanged.
		assertEquals(3, GetData.getListClassData().size());
		assertEquals(4, GetData.getListBookData(URLModel.LIST_BY_AUTHORID, "1", "1", "10", "1").size());
		assertEquals(4, GetData.getListBookData(URLModel.LIST_BY_ALBUMID, "1", "1", "10", "1").size());
		assertEquals(1, GetData.getListBookData(URLModel.LIST_BY_CLASSID, "1", "2", "10", "1").size());
		// The caller fills the author URL's @pagesize and @@page placeholders.
		assertEquals(3, GetData.getListAuthorData(Config.LISTAUTHOR_URL.replace("@pagesize", "10").replace("@@page", "1")).size());
		assertEquals("2", GetData.getBookComment("1", 2, 10).get(0).getPageNum());
		assertEquals("长安往事", GetData.getSearchResultBook("长安", 1, 10).get(0).getBookName());
		assertEquals("周明远", GetData.getSearchResultAuthor("明", 1, 10).get(0).getAuthorName());
		assertEquals("books/5/book.epub", GetData.getBook("5").getFilePath());
		assertTrue(GetData.sendGetRequestAndGet(Config.URL_GETUPDATE).startsWith("Version:2;"));
		int downloads = Integer.parseInt(GetData.getBook("4").getDownloadNum());
		SendData.addDownloadNum("4");
		assertEquals(downloads + 1, Integer.parseInt(GetData.getBook("4").getDownloadNum()));
		assertTrue(SendData.sendGetRequest(Config.URL_MOBINDEX));
		PreferenceConfig.setPreferenceData(RuntimeEnvironment.getApplication(), "k", "v");
		assertEquals("v", PreferenceConfig.getPreferenceData(RuntimeEnvironment.getApplication(), "k", null));
	}
}
