package com.callera.bookshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrivan.bookshelf.R;

import com.sun.net.httpserver.HttpServer;

import host.Host;

import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as its users do, with the host's part done, and steps through its screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	TabManager app;

	@Before
	public void host() throws Exception {
		Host.setUp();
	}

	TabManager start() throws Exception {
		app = Robolectric.buildActivity(TabManager.class).setup().get();
		await(() -> current() instanceof BookShelf);
		drainTasks();
		return app;
	}

	Activity current() {
		return app.getLocalActivityManager().getCurrentActivity();
	}

	void await(BooleanSupplier done) throws Exception {
		if (!Host.await(done)) throw new AssertionError("timed out");
	}

	/** Waits until the AsyncTasks queued so far have finished. */
	void drainTasks() throws Exception {
		AsyncTask<Void, Void, Void> marker = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				return null;
			}
		};
		marker.execute();
		await(() -> marker.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Clicks a dialog's button; its listener runs from the main looper. */
	static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A server on this machine answering every path with bytes of unknown length (chunked). */
	static HttpServer chunkedServer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(0), 0);
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(new byte[4096]);
			ex.close();
		});
		server.start();
		return server;
	}

	/** Waits until a download's progress dialog is closed and its progress polling has stopped. */
	void awaitProgressEnded() throws Exception {
		await(() -> !ShadowDialog.getLatestDialog().isShowing()
				&& shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
	}

	void tab(int id) {
		app.findViewById(id).performClick();
	}

	/** Rows of a list with a load-more footer, the footer left out. */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	static View footer(ListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	static void clickRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A context menu item as the shelf's grid hands it over for the cell at position. */
	static MenuItem menuItem(int id, int position) {
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		return (MenuItem) Proxy.newProxyInstance(MenuItem.class.getClassLoader(), new Class<?>[] { MenuItem.class },
				(proxy, method, args) -> method.getName().equals("getItemId") ? id
						: method.getName().equals("getMenuInfo") ? info : null);
	}

	/** The web library, then its category list, as the page's link opens it. */
	ListClass openCategories() throws Exception {
		tab(R.id.menu_NewLibrary);
		NewWebLibrary library = (NewWebLibrary) current();
		bridge(library).gotoOldLibrary();
		await(() -> current() instanceof ListClass && rows(list(R.id.lvClass)) > 0);
		return (ListClass) current();
	}

	Book openBook(int position) throws Exception {
		start();
		openCategories();
		clickRow(list(R.id.lvClass), 0);
		await(() -> current() instanceof ListBook && rows(list(R.id.lvBook)) > 0);
		clickRow(list(R.id.lvBook), position);
		await(() -> current() instanceof Book
				&& ((TextView) current().findViewById(R.id.txtComment)).getText().length() > 0
				&& ((ImageView) current().findViewById(R.id.imgCover)).getDrawable() != null);
		return (Book) current();
	}

	NewWebLibrary.BackgroundMethod bridge(NewWebLibrary library) {
		return (NewWebLibrary.BackgroundMethod) shadowOf(
				(WebView) library.findViewById(R.id.webView1))
				.getJavascriptInterface("backgroundMethod");
	}

	ListView list(int id) {
		return (ListView) current().findViewById(id);
	}
}
