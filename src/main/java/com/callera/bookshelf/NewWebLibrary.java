/*
 * Hosts the library's web pages in a WebView and gives page script a bridge object,
 * BackgroundMethod, to recommend a book, reload, start a download or switch to the category list.
 * A download runs on a worker thread, where downloadFile streams the epub to the SD card, fetches
 * the cover and records the book in the local database. Each stage is reported through sendMsg as
 * a numbered message. myProgressHandler acts on those numbers on the UI thread, and while the file
 * streams it polls the shared fileLength and downloadedFilesize fields every 10 ms to move a
 * progress bar.
 */
package com.callera.bookshelf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.callera.base.BaseActivity;
import com.callera.config.Config;
import com.callera.config.FileUtils;
import com.callera.config.GetData;
import com.callera.config.Md5Util;
import com.callera.config.SendData;
import com.callera.sqlite.DBHelper;
import com.callera.xml.classtable.CBook;
import com.obrivan.bookshelf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class NewWebLibrary extends BaseActivity{
	private WebView webView;
	private ProgressBar progressBar;
	private ProgressDialog downloadProgressDialog = null;
	/**
	 * Last percentage shown; case 0 resets it so that a finished earlier download does not end
	 * polling at once.
	 */
	private int mProgress;
	/**
	 * Content length from the response, -1 when the server sends none; written by the download
	 * thread and read by the handler.
	 */
	private long fileLength;
	private int downloadedFilesize;
	/**
	 * Shared by the bridge, the download thread and downloadFile, which builds paths and lookups
	 * from it.
	 */
	private String bookID;
	private DBHelper db;
	private CBook book;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		db = new DBHelper(this);

		setContentView(R.layout.webpage);

		webView = (WebView) findViewById(R.id.webView1);
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		progressBar.setMax(100);
		progressBar.setVisibility(ProgressBar.VISIBLE);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		webView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the library's own pages load here, where the page script reaches backgroundMethod.
				if (!"library.example".equals(Uri.parse(url).getHost())) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				// Loading here and returning true keeps navigation inside this WebView; the bar is
				// shown again because onProgressChanged hides it at 100.
				view.loadUrl(url);
				
				progressBar.setVisibility(ProgressBar.VISIBLE);
				return true;
			}
			
			public void onPageStarted(final WebView view, final String url, Bitmap favicon){
				if(url.startsWith("http://")) new Thread() {
					public void run() {
						int status = getRespStatus(url);
						if(status == 404 || status == -1) view.post(new Runnable() {
							public void run() {
								view.stopLoading();
								view.loadUrl("file:///android_asset/404.html");
							}
						});
					}
				}.start();
					
				super.onPageStarted(view, url, favicon);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				progressBar.setProgress(progress);
				if (progress == 100) {
					progressBar.setVisibility(ProgressBar.GONE);
				}
				super.onProgressChanged(view, progress);
			}
		});

		BackgroundMethod backgroundMethod = new BackgroundMethod();

		webView.addJavascriptInterface(backgroundMethod, "backgroundMethod");

		webView.requestFocus();
		webView.loadUrl("http://library.example/mob/Index.aspx?package=" + getPackageName());
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back walks the page history first; the exit prompt appears only when there is no
		// history, and the key is consumed in both cases.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (webView.canGoBack()) {
				webView.goBack();

			} else {

				new AlertDialog.Builder(this).setTitle("确定退出？")
						.setMessage("确定退出吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {

										System.exit(0);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();

			}
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Called on the download thread. With no SD card it sends 100 and stops. Otherwise message 0
	 * opens the dialog before the request, 1 starts polling once the file is open and 2 closes the
	 * dialog. After that, 3 or 4 reports the database insert for a new book, or 5 reports a
	 * network failure.
	 */
	public void downloadFile(String remotePath) throws IOException {

		boolean isSuccess = true;
		downloadedFilesize = 0;
		// 判断是否存在sdcard
		if (FileUtils.HasSDcard()) {
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet get = new HttpGet(remotePath);
			try {

				// 向服务器发送 请求，发送信息
				sendMsg(0);
				HttpResponse response = httpClient.execute(get);
				HttpEntity httpEntity = response.getEntity();

				fileLength = httpEntity.getContentLength();
				InputStream is = httpEntity.getContent();
				FileOutputStream fileOutputStream = null;
				// 以流的形式，将文件写到本地
				if (is != null) {
					// The book record is fetched before any file is written. If it cannot be had,
					// the stream is closed, the dialog is closed (2), the save error is shown (4)
					// and the method returns.
					try {
						book = GetData.getBook(bookID);
						if (book == null) throw new IOException("no book record");
					} catch (Exception e) {
						book = null;
						is.close();
						sendMsg(2);
						sendMsg(4);
						return;
					}
					// The file name is the MD5 of bookID plus .epub under Config.BOOK_DIR, so
					// downloading the same id again overwrites the same file.
					book.setLocalFilePath(Config.BOOK_DIR+Md5Util.md5(bookID)+".epub");

					
					File file = new File(Config.BOOK_DIR, Md5Util.md5(bookID)
							+ ".epub");
					if (!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
					}

					fileOutputStream = new FileOutputStream(file);

					byte[] buffer = new byte[1024];
					int len = 0;
					sendMsg(1);
					while ((len = is.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, len);

						// The handler's polling step reads this running total to compute the
						// percentage.
						downloadedFilesize += len;
					}

				}

				fileOutputStream.flush();
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				if (is != null) {
					is.close();
				}
				
				// The cover is saved after the book file is closed, and its result becomes the
				// book's local cover value.
				book.setLocalCover(FileUtils.saveBitmapToSDCardFromUrl(bookID, Config.DOMAIN+"/books/"+bookID+"/cover.jpg"));
				sendMsg(2);
			} catch (ClientProtocolException e) {

				e.printStackTrace();
				isSuccess = false;
			} catch (IOException e) {

				e.printStackTrace();
				isSuccess = false;
			}
			
			if (isSuccess) {
				//下载完成，插入数据库
				if (!db.isExists(book.getBookID())) {
					if (db.insertBook(book) == -1) {
						sendMsg(4);
					} else {
						sendMsg(3);
					}

				}
				SendData.addDownloadNum(bookID);

			} else {

				sendMsg(2);
				sendMsg(5);

			}
		} else {
			sendMsg(100);
		}
	}

	/**
	 * Messages go to myProgressHandler, so the worker and bridge threads never touch views
	 * directly.
	 */
	private void sendMsg(int flag) {

		Message msg = new Message();
		msg.what = flag;
		myProgressHandler.sendMessage(msg);
	}

	/**
	 * Used only for the 10 ms progress polling.
	 */
	private void sendMsg(int flag, int time) {
		Message msg = new Message();
		msg.what = flag;
		myProgressHandler.sendMessageDelayed(msg, time);

	}
	
	private void download() {
		// Captures the id when the request is made. The thread reassigns bookID inside the lock
		// because downloadFile reads the field, and another request may have changed it in the
		// meantime.
		final String id = bookID;
		new Thread() {

			public void run() {

				try {
					// One download at a time, each under the id it was asked for.
					synchronized (NewWebLibrary.this) {
						bookID = id;
						downloadFile(Config.DOMAIN + "books/" + bookID + "/book.epub");
					}

				} catch (Exception e) {
					e.printStackTrace();

				}

			}
		}.start();
	}
	/**
	 * Opens a new client for each call and returns -1 when the request throws an IOException.
	 */
	private int getRespStatus ( String strURL ) {
	     
	        int statusCode        = -1 ;
	        HttpHead httpHead     = null ;
	        HttpClient httpClient = null ;
	        HttpResponse response = null ;
	       
	        try {
	            httpHead     = new HttpHead ( strURL ) ;
	            httpClient   = new DefaultHttpClient () ;
	            response     = httpClient.execute ( httpHead ) ; 
	            statusCode   = response.getStatusLine().getStatusCode() ;
	        }
	        catch ( IOException ex ) {
	        }
	        
	        return statusCode ;
	}
	
	/**
	 * Page script calls these methods on the WebView's bridge thread rather than the UI thread, so
	 * any UI work is handed over through runOnUiThread, an AsyncTask or a handler message.
	 */
	public class BackgroundMethod {
		public void addRecommend(int id) {
			SendData.addRecommendNum(String.valueOf(id));
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(NewWebLibrary.this, "推荐成功！", Toast.LENGTH_LONG).show();
				}
			});
		}
		
		public void reload() {
			Reload reload = new Reload();			
			reload.execute("");
		}
		
		public void downloadFiles(int id) {
			// Sets the shared id first, because download() copies it at the moment it is called.
			bookID = String.valueOf(id);
			download();
		}
		
		public void gotoOldLibrary() {
			sendMsg(500);
		}
	}
	
	/**
	 * The background step does nothing; onPostExecute then runs on the UI thread, where the
	 * WebView can be driven.
	 */
	class Reload extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			return "aa";
		}		
		
		@Override
		protected void onPostExecute(String result) {			
			webView.loadUrl("http://library.example/mob/Index.aspx");
			progressBar.setVisibility(ProgressBar.VISIBLE);
			super.onPostExecute(result);
		}
	}
	
	private Handler myProgressHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				downloadProgressDialog = new ProgressDialog(NewWebLibrary.this);
				downloadProgressDialog.setTitle("下载中");
				downloadProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				downloadProgressDialog.setMax(100);
				downloadProgressDialog.setProgress(0);
				downloadProgressDialog.show();
				mProgress = 0;
				break;
			case 1:
				// 定时刷新下载进度，直到100%
				if (mProgress == 100 || !downloadProgressDialog.isShowing()) {
					sendMsg(2);
				} else {
					// An unknown length (-1) or 0 leaves the bar at 0 until the download ends.
					mProgress = fileLength > 0 ? (int) (downloadedFilesize * 100L / fileLength) : 0;
					downloadProgressDialog.setProgress(mProgress);
					sendMsg(1, 10);
				}
				break;
			case 2:
				if (downloadProgressDialog.isShowing()) {
					downloadProgressDialog.dismiss();
				}
				break;
			case 3:
				
				Toast.makeText(NewWebLibrary.this, "下载完成", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(NewWebLibrary.this, "保存数据时出错", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(NewWebLibrary.this, "下载时出错，可能由于网络问题", Toast.LENGTH_SHORT).show();
				break;
			case 100:				
					Toast.makeText(NewWebLibrary.this, "未检测到SD卡，无法下载书籍", Toast.LENGTH_LONG).show();				
				break;
			case 500:
				
				// Same body swap as in ListClass, here replacing this page with the category list;
				// it needs the parent to be an ActivityGroup holding a body LinearLayout.
				LinearLayout linearLayout = (LinearLayout) ((ActivityGroup) getParent()).getWindow().findViewById(R.id.body);
				linearLayout.removeAllViews();
			    Intent intent = new Intent(NewWebLibrary.this, ListClass.class);
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    Window window = ((ActivityGroup) getParent()).getLocalActivityManager().startActivity("listclass", intent);
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			    window.getDecorView().setLayoutParams(params);
			    linearLayout.addView(window.getDecorView());
			    break;
			default:
				break;
			}

		}
	};

}
