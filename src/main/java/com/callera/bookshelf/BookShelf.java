/*
 * Lists the books stored in the local database on a shelf view and opens them in FBReader.
 * setBookShelf reloads the books from DBHelper and rebuilds the adapter and the tap listener. It
 * runs from onCreate, again on every onResume and after each delete, so the shelf follows the
 * database. A tap or the first context-menu item sends the book's local file path to FBReader as
 * the "BookPath" extra and also saves it in preferences. The second menu item, once confirmed,
 * deletes the database row, the cover file and the book file, then reloads.
 */
package com.callera.bookshelf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callera.adapter.AdapterBookshelf;
import com.callera.base.BaseActivity;
import com.callera.config.PreferenceConfig;
import com.callera.sqlite.DBHelper;
import com.callera.view.BookShelfView;
import com.callera.xml.classtable.CBook;
import com.obrivan.bookshelf.R;

import java.io.File;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;

public class BookShelf extends BaseActivity {
	private DBHelper db;
	ProgressBar pb;
	TextView txtText;
	String fileEx, filename, FileNa;
	int fileSize, downLoadFileSize;
	private BookShelfView gvBookList;
	private List<CBook> books;
	private AdapterBookshelf adapterBookshelf = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main1);
		
		setBookShelf();
		setBarTitle("本地书库");
		// This must follow setBookShelf, because that is where gvBookList is assigned.
		registerForContextMenu(gvBookList);
	}

	@Override
	protected void onResume() {
		setBookShelf();
		super.onResume();
	}

	// 初始化列表，获取书的相关信息
	private void setBookShelf() {
		// A new helper is opened on each call and closed at the end, after the query, whether or
		// not the query succeeded.
		db = new DBHelper(this);
		try {
			books = db.getBook(1,2000);
			gvBookList = (BookShelfView) this.findViewById(R.id.gvBookList);
			gvBookList.setTextFilterEnabled(true);
			adapterBookshelf = new AdapterBookshelf(BookShelf.this, books);
			gvBookList.setAdapter(adapterBookshelf);

			gvBookList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					try {
						// arg2 is the tapped position, and it indexes books directly because the
						// adapter is built from that same list.
						CBook b = books.get(arg2);

						// 点击打开
						Intent intent = new Intent(
								getApplicationContext(), FBReader.class)
								.setAction(Intent.ACTION_VIEW)
								.putExtra("BookPath", b.getLocalFilePath())
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						// The path is also kept in preferences, under the same key as the intent
						// extra.
						PreferenceConfig.setPreferenceData(BookShelf.this, "BookPath", b.getLocalFilePath());
						
						startActivity(intent);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});
		} catch (Exception e) {
			books = null;
			e.printStackTrace();
		}
		db.close();
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The item ids Menu.FIRST and Menu.FIRST + 1 are the two cases handled in
		// onContextItemSelected.
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, "开始阅读");
		menu.add(Menu.NONE, Menu.FIRST + 1, Menu.NONE, "删除该书");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
	
		final int selectionPositon = ((AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo()).position;
		// The book is fixed when the menu item is chosen; the dialog callbacks use this captured
		// cBook even if the shelf is rebuilt in the meantime.
		final CBook cBook = books.get(selectionPositon);
		switch (item.getItemId()) {
		case Menu.FIRST:
			Intent intent = new Intent(getApplicationContext(), FBReader.class)
					.setAction(Intent.ACTION_VIEW)
					.putExtra("BookPath", cBook.getLocalFilePath())
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PreferenceConfig.setPreferenceData(BookShelf.this, "BookPath", cBook.getLocalFilePath());
			startActivity(intent);

			break;
		case Menu.FIRST + 1:
			AlertDialog.Builder builer = new AlertDialog.Builder(this);
			builer.setTitle("确定要删除吗？");
			builer.setMessage("确定要删除《" + cBook.getBookName() + "》吗？");
			builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Log.v("Delete", "删除" + cBook.getBookName() + "封面，书，数据库");

					// 删除DB
					try {
						// A fresh helper is used because the db field was already closed at the
						// end of setBookShelf.
						DBHelper dbHelper = new DBHelper(BookShelf.this);
						dbHelper.delBook(cBook.getBookID());
						dbHelper.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					db.close();

					// 删除本地
					try {
						// Files are removed after the database row, and any exception here is
						// ignored, so the row can be gone while a file remains.
						File fCover = new File(cBook.getLocalCover());
						fCover.delete();
						File fEpub = new File(cBook.getLocalFilePath());
						fEpub.delete();
					} catch (Exception e) {
					}

					// Reloading from the database makes the deleted book disappear from the shelf.
					setBookShelf();
				}
			});
			builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Log.v("Cancel", "取消删除" + cBook.getBookName());
				}
			});
			builer.show();
			break;

		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Back opens the exit confirmation and is consumed; other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event);
		new AlertDialog.Builder(this)
				.setTitle("确定退出？")
				.setMessage("确定退出吗？")
				.setPositiveButton("确定", // 提示框的两个按钮
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
		// Returning true stops Back from closing the activity right away; only the dialog's
		// confirm button calls finish.
		return true;
	}
}
