/*
 * Keeps the local shelf in SQLite. The table is created once, with an autoincrement _id plus one
 * TEXT column per key in COLUMNS. Rows are added from a CBook, checked or deleted by book id, and
 * read back a page at a time in _id order. getBook takes fields by index, so it depends on the
 * order of COLUMNS.
 */
package com.callera.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callera.xml.classtable.CBook;

import java.util.ArrayList;
import java.util.List;

/**
 * The local shelf: one row per downloaded book, its columns named by CBook's keys.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "bookshelf.db";
	private static final String TABLE = "book";
	private static final String[] COLUMNS = { CBook.LOCALFILEPATH, CBook.BOOKID, CBook.BOOKNAME,
			CBook.AUTHORNAME, CBook.AUTHORID, CBook.CLASSNAME, CBook.FILELENGTH, CBook.LASTOPENTIME,
			CBook.LOCALCOVER };

	public DBHelper(Context context) {
		// Schema version 1, and onUpgrade does nothing, so raising this number leaves the existing
		// table as it is.
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Joining with " TEXT, " and appending a final " TEXT" types every column as TEXT, e.g. "a
		// TEXT, b TEXT".
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ String.join(" TEXT, ", COLUMNS) + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	//返回新行id，出错时返回-1
	public long insertBook(CBook book) {
		ContentValues values = new ContentValues();
		values.put(CBook.LOCALFILEPATH, book.getLocalFilePath());
		values.put(CBook.BOOKID, book.getBookID());
		values.put(CBook.BOOKNAME, book.getBookName());
		values.put(CBook.AUTHORNAME, book.getAuthorName());
		values.put(CBook.AUTHORID, book.getAuthorID());
		values.put(CBook.CLASSNAME, book.getClassName());
		values.put(CBook.FILELENGTH, book.getFileLength());
		values.put(CBook.LASTOPENTIME, book.getLastOpenTime());
		values.put(CBook.LOCALCOVER, book.getLocalCover());
		// Nothing here rejects a second row with the same book id; isExists is the check for that.
		return getWritableDatabase().insert(TABLE, null, values);
	}

	public boolean isExists(String bookID) {
		Cursor c = getReadableDatabase().query(TABLE, COLUMNS, CBook.BOOKID + "=?",
				new String[] { bookID }, null, null, null);
		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}

	public void delBook(String bookID) {
		getWritableDatabase().delete(TABLE, CBook.BOOKID + "=?", new String[] { bookID });
	}

	//分页读取书架，page从1开始
	public List<CBook> getBook(int page, int pageSize) {
		List<CBook> books = new ArrayList<CBook>();
		// LIMIT is given as "offset,count": page 3 with size 10 gives "20,10", the 21st to 30th
		// rows.
		Cursor c = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "_id",
				(page - 1) * pageSize + "," + pageSize);
		while (c.moveToNext()) {
			CBook book = new CBook();
			// Indexes follow COLUMNS, so reordering that array changes which setter receives which
			// column.
			book.setLocalFilePath(c.getString(0));
			book.setBookID(c.getString(1));
			book.setBookName(c.getString(2));
			book.setAuthorName(c.getString(3));
			book.setAuthorID(c.getString(4));
			book.setClassName(c.getString(5));
			book.setFileLength(c.getString(6));
			book.setLastOpenTime(c.getString(7));
			book.setLocalCover(c.getString(8));
			books.add(book);
		}
		c.close();
		return books;
	}
}
