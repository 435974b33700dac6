/*
 * Shows one book's details, fetched from the server for the book id stored in shared preferences.
 * From there the user can download the book as an .epub file, recommend it, see a comment preview
 * and open the full comment list. Network work runs on plain threads or an AsyncTask, and results
 * return to the UI through two Handlers: mHandler for the details, and myProgressHandler for the
 * download dialog and toasts. The book field is shared: load() fills it from a worker thread, then
 * download() and downloadFile() read and update it. A download started before the details arrive
 * finds book null and ends with the network error toast. Back navigation replaces the parent
 * ActivityGroup's body with ListBook instead of finishing.
 */
package com.callera.bookshelf;

import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.callera.base.BaseActivity;
import com.callera.config.Config;
import com.callera.config.FileUtils;
import com.callera.config.GetData;
import com.callera.config.Md5Util;
import com.callera.config.SendData;
import com.callera.sqlite.DBHelper;
import com.callera.xml.classtable.CBook;
import com.callera.xml.classtable.CComment;
import com.github.droidfu.widgets.WebImageView;
import com.obrivan.bookshelf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Book extends BaseActivity {
	private TextView txtBookName,txtAuthorName,txtClassName,txtNum,txtDescription,txtSize;
	private Button btnDownload,btnBack,btnGoTo,btnMoreComment,btnRecommend;
	private ImageButton imgBtn;
	private RatingBar rbScore;
	private String bookID;
	private WebImageView imgCover;
	private CBook book;
	private ProgressDialog myProgressDialog;
	private DBHelper db;
	private ProgressDialog downloadProgressDialog;
	
	/**
	 * downloadedFilesize is written by the download thread and read by myProgressHandler's polling
	 * to compute the percentage. book_from_activity selects the screen that Back returns to.
	 */
	private int downloadedFilesize=0,book_from_activity=0;
	/**
	 * Content length reported by the HTTP entity, negative when the server does not send one.
	 */
	private long fileLength;
	/**
	 * Last percentage shown, from 0 to 100; reset to 0 each time the download dialog opens.
	 */
	private int mProgress;
	
	/**
	 * Bound to the thread that created the activity, so it may touch views. It receives one
	 * message from load() once the fetch has ended, whether or not it succeeded.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
				// A null book means the fetch failed. The views then keep their layout defaults,
				// and only the loading dialog is dismissed.
				if(book!=null){
					
					btnMoreComment.setText("更多评论（"+book.getCommentNum()+"）");
					
					String tempS = book.getAuthorName();
					// Author names of 12 or more characters are cut to their first 12 characters
					// plus "..". For example, a 15-character name shows 12 characters and "..".
					if(tempS.length()>=12){
						tempS = book.getAuthorName().substring(0,12)+"..";
					}
			        txtAuthorName.setText("作者："+tempS);
			        
			        String barTitle;
			        // Titles longer than 9 characters are cut twice. The bar title keeps 8
			        // characters plus "...", and the text view keeps up to 17 characters plus ".."
			        // at text size 20. A 20-character title gives an 8-character bar title and a
			        // 17-character body title. A 12-character title keeps its full text in the
			        // body.
			        if(book.getBookName().length()>9){
			            barTitle = book.getBookName().substring(0,8)+"...";
			            if(book.getBookName().length()>17){
			            	tempS = book.getBookName().substring(0,17)+"..";
			            }else{
			            	tempS = book.getBookName();
			            }
			            txtBookName.setTextSize(20); 
			            txtBookName.setText(tempS);
			            
		            }else{
		            	barTitle = book.getBookName();
		            	tempS = book.getBookName();
		            }
			        
			        txtBookName.setText(tempS);
			        txtClassName.setText("分类："+book.getClassName());
			        txtNum.setText("浏览："+book.getShowNum()+"    下载："+book.getDownloadNum());
			     
			        btnDownload.setText("免费下载("+book.getSize()+")");
			        rbScore.setNumStars(5);
			        try{
			        	rbScore.setRating(Integer.valueOf(book.getScore()));
			        }catch(Exception ex){
			        	rbScore.setRating(3);
			        }
			        imgCover.reset();
			        String imgUrl = Config.DOMAIN+book.getCover();
					imgCover.setImageUrl(imgUrl);
					imgCover.loadImage();
                           
			        // HTML collapses plain spaces, so eight &nbsp; are used to indent the
			        // description's first line.
			        txtDescription.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"+book.getDescription()+"<br><br>==========================<br>"+"本内容由用户"+book.getUserName()+"上传分享"));
                    setBarTitle(barTitle);
	            }
				// Dismissed on success and failure alike, so the loading dialog closes once the
				// fetch reports.
				if(myProgressDialog.isShowing()){
					myProgressDialog.dismiss();
				}
	            
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.book);
		
		db = new DBHelper(this);
        
        txtAuthorName = (TextView)findViewById(R.id.txtAuthorName);
        txtBookName = (TextView)findViewById(R.id.txtBookTitle);
        txtClassName = (TextView)findViewById(R.id.txtClassName);
        txtNum = (TextView)findViewById(R.id.txtNum);
        rbScore = (RatingBar)findViewById(R.id.rbScore);
        imgCover   = (WebImageView)findViewById(R.id.imgCover);
        txtDescription  = (TextView)findViewById(R.id.txtDescription);
        
        // Must run before load() and LoadCommentPreview, because both read bookID.
        getPreferencesConfig();
        // load() only starts a thread, and the details arrive later through mHandler. That handler
        // cannot run before onCreate returns, so the buttons looked up below are set by then.
        load();

        // Fetches the comment preview alongside the book details.
        LoadCommentPreview loadCommentPreview = new LoadCommentPreview();
        loadCommentPreview.execute(1);
		
		btnDownload  = (Button)findViewById(R.id.btnDownload);
		btnDownload.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) {
				download();
			}});

		btnRecommend  = (Button)findViewById(R.id.btnRecommend);
		btnRecommend.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) {
				// Sends the recommendation for this book id, then shows the success toast right
				// away.
				SendData.addRecommendNum(String.valueOf(bookID));
				Toast.makeText(Book.this, "推荐成功！", Toast.LENGTH_LONG).show();
			}});
		
		btnBack  = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new Button.OnClickListener()
		{
			// Same navigation as the hardware Back key in onKeyDown: clear the parent
			// ActivityGroup's body and start ListBook in it under the id "frombook". Its decor
			// view is then shown at full size, and both switch cases select ListBook. If the
			// parent is not an ActivityGroup or lacks the body view, the catch block finishes this
			// activity.
			public void onClick(View v) {
				try{
					LinearLayout container = (LinearLayout) (((ActivityGroup)getParent())
	                        .getWindow().findViewById(R.id.body));
	                container.removeAllViews();                
	                Intent intent = new Intent();                
	                switch(book_from_activity)
	                {
	                	case Config.PRE_ACTIVITY_LISTBOOK:
	 					    intent.setClass(Book.this, ListBook.class);
	 					  break;
	 				default:  	
	 					    intent.setClass(Book.this, ListBook.class);
	 						break;
	                }                
	                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                ((ActivityGroup)getParent()).getLocalActivityManager().removeAllActivities();
	                Window subActivity = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("frombook", intent);
	                View subView = subActivity.getDecorView();  
	                android.widget.LinearLayout.LayoutParams param = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);  
	                subView.setLayoutParams(param);                
	                container.addView(subView);
				}catch(Exception ex){
					Book.this.finish();
				}
			}});
		imgBtn  = (ImageButton)findViewById(R.id.btnSearch);
		imgBtn.setOnClickListener(new ImageButton.OnClickListener()
		{
			public void onClick(View v) {
				// Search opens as an ordinary activity, outside the parent ActivityGroup's body.
				Intent intent=new Intent(Book.this,Search.class);
		        startActivity(intent);
			}});

		
		btnMoreComment  = (Button)findViewById(R.id.btnMoreComment);
		btnMoreComment.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v) {
				Intent intent=new Intent(Book.this,BookComment.class);
				// BookComment receives the book id as the "bookid" extra.
				intent.putExtra("bookid", bookID);
		        startActivity(intent);
			}});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
       // Back is consumed (returns true) and replaced by the ActivityGroup navigation. All other
       // keys go to the default handling.
       if (keyCode == KeyEvent.KEYCODE_BACK)
       {
       try{
        LinearLayout container = (LinearLayout) (((ActivityGroup)getParent())
                .getWindow().findViewById(R.id.body));

        container.removeAllViews();
        
        Intent intent = new Intent();
        
        switch(book_from_activity)
        {
			case Config.PRE_ACTIVITY_LISTBOOK:
				    intent.setClass(Book.this, ListBook.class);
				  break;
			default:  	
				    intent.setClass(Book.this, ListBook.class);
					break;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((ActivityGroup)getParent()).getLocalActivityManager().removeAllActivities();
        Window subActivity = ((ActivityGroup)getParent()).getLocalActivityManager().startActivity("frombook", intent);
        View subView = subActivity.getDecorView();  
        android.widget.LinearLayout.LayoutParams param = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);  
        subView.setLayoutParams(param);
        container.addView(subView); 
        }catch(Exception ex){
        	// Fallback when the ActivityGroup navigation throws: finish this activity and log the
        	// failure.
        	this.finish(); 
        	Log.e("ObriVan", "返回出错了");
        }
        
        return true;
       }else{
        return super.onKeyDown(keyCode, event);
       }
      }
	
	private void load() {   
        // A new loading dialog is created on each call, and mHandler dismisses it when the worker
        // thread reports.
        this.myProgressDialog= new ProgressDialog(this);   
        this.myProgressDialog.setMessage("正在加载数据,请稍后...");    
        this.myProgressDialog.setIndeterminate(false);
        this.myProgressDialog.show();
			Runnable mRunnable= new Runnable() {
			public void run(){  
				// The message carries no data; mHandler reads the shared book field instead.
				Message msg=new Message();
				try{
					book = GetData.getBook(bookID);
				}catch(Exception ex){
					// Any failure leaves book null, which mHandler treats as nothing to show.
					book=null;
				}
				mHandler.sendMessage(msg);
        }};    
    	new Thread(mRunnable).start();             
    }
	
	private void getPreferencesConfig(){
    	SharedPreferences mPreferences = getSharedPreferences(Config.PREFERENCE_NAME,Context.MODE_PRIVATE);
    	// When nothing was stored, the book id defaults to "1" and the Back target to the list
    	// screen.
    	bookID = mPreferences.getString("book_bookid","1");
    	book_from_activity = mPreferences.getInt("pre_activity", Config.PRE_ACTIVITY_LISTBOOK);
    }
	
	private void download(){	
        // Runs downloadFile off the UI thread. An exception it throws, or a null book, ends in
        // message 5, the network error toast.
        Runnable mRunnable= new Runnable() {
			public void run(){
			try {
				downloadFile(Config.DOMAIN + book.getFilePath());
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(5);
			}
        }};
     
    	new Thread(mRunnable).start();               
    }
	
	/**
	 * Message codes: 0 opens the dialog, 1 starts progress polling, 2 closes it, 3 saved, 4
	 * database insert failed, 5 network or IO error, 100 no SD card. addDownloadNum is sent only
	 * when the download succeeded.
	 */
	public void downloadFile(String url) throws IOException{
		// The catch blocks set this to false. It then decides between saving to the database and
		// showing the error messages.
		boolean isSuccess = true;
		// Reset so the progress percentage starts from 0 for each download.
		downloadedFilesize=0;
	    if(FileUtils.HasSDcard()){
	    	HttpClient client = new DefaultHttpClient();
	       	HttpGet get = new HttpGet(url);
	       	HttpResponse response;
	       	try {
				sendMsg(0);
			 	response = client.execute(get);
	    		HttpEntity entity = response.getEntity();
	    		fileLength = entity.getContentLength();
	    		InputStream is = entity.getContent();
	    		FileOutputStream fileOutputStream = null;
	    		if (is != null) { 
	    			// The local path and file name come from the MD5 of the book id, so
	    			// downloading the same book again writes to the same file.
	    			book.setLocalFilePath(Config.BOOK_DIR+Md5Util.md5(bookID)+".epub");
	    			File file = new File(Config.BOOK_DIR, Md5Util.md5(bookID)+".epub");       	
	    			// Creates the book directory on first use.
	    			if(!file.getParentFile().exists())file.getParentFile().mkdirs();
	    			
	    			fileOutputStream = new FileOutputStream(file);
	    			byte[] buf = new byte[1024];  
	    			int ch = -1;
	    			// Starts the polling loop in myProgressHandler before the first chunk is read.
	    			sendMsg(1);
	    			// Reads in chunks of up to 1024 bytes, and the running total feeds the
	    			// progress bar.
	    			while ((ch = is.read(buf)) != -1) {
	    				fileOutputStream.write(buf, 0, ch);
	    				downloadedFilesize += ch;
	    			}    
	    		}    
	    		fileOutputStream.flush();
	    		if (fileOutputStream != null) {
	    			fileOutputStream.close();
	    		}
	    		if(is!=null){
	    			is.close();
	    		}
	    		// Also saves a copy of the cover to the SD card and records the returned path as
	    		// the book's local cover.
	    		book.setLocalCover(FileUtils.saveBitmapToSDCardFromUrl(bookID,Config.DOMAIN+book.getCover()));
	    		// Closes the dialog. The polling loop then stops on its next tick, since the
	    		// dialog is no longer showing.
	    		sendMsg(2);
	    	} catch (ClientProtocolException e) {
	    		e.printStackTrace();
	    		isSuccess = false;
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    		isSuccess = false;
	    	}
	    	
	    	if(isSuccess){
		    	// A book already in the database is not inserted again and gets no completion
		    	// toast. insertBook returning -1 means the row was not written.
		    	if(!db.isExists(book.getBookID())){
					if(db.insertBook(book)==-1){
						sendMsg(4);
					}else{
						sendMsg(3);
					}
				}
				SendData.addDownloadNum(bookID);
			}else{
				// On failure the dialog is closed first, then the network error toast is shown.
				sendMsg(2);
				sendMsg(5);
			}
	    }else{
	    	// Without an SD card, no request is made.
	    	sendMsg(100);
	    }
    }
	
	/**
	 * Posts to myProgressHandler, so every dialog and toast change runs on the UI thread,
	 * whichever thread calls this.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		myProgressHandler.sendMessage(msg);	
	}
	
	/**
	 * Posts with a 100 ms delay. Only the polling step of message 1 uses it, to schedule its next
	 * tick.
	 */
	private void sendMsg(int flag,int fileSize) {
		Message msg = new Message();
		msg.what = flag;
		myProgressHandler.sendMessageDelayed(msg, 100);	
	}
	
	private Handler myProgressHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
    		switch(msg.what){
    		case 0:
    			// A new dialog is created per download. Resetting mProgress lets the polling loop
    			// run again.
    			downloadProgressDialog = new ProgressDialog(Book.this);  
    			downloadProgressDialog.setTitle("下载中");  
    			downloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
    			downloadProgressDialog.setMax(100);  
    			downloadProgressDialog.setProgress(0);  
    			downloadProgressDialog.show();
    			mProgress = 0;
    			break;
    		case 1:
                // Each message 1 recomputes the percentage and re-posts itself after 100 ms, until
                // 100% or the end of the download closes the dialog.
                if (mProgress == 100 || !downloadProgressDialog.isShowing()) { 
                	sendMsg(2);
                }else { 
                	// The 100L multiplier keeps the math in long so large byte counts don't
                	// overflow int. For example, 512000 of 1024000 bytes gives 50.
                	// An unknown length (-1) or 0 leaves the bar at 0 until the download ends.
                	mProgress=fileLength>0?(int)(downloadedFilesize*100L/fileLength):0;
                    downloadProgressDialog.setProgress(mProgress); 
                    sendMsg(1, 10);
                }
                break;
    		case 2:
    			// Guarded because message 2 can arrive more than once, from the polling loop and
    			// from downloadFile.
    			if(downloadProgressDialog.isShowing()){
    				downloadProgressDialog.dismiss();
    			}
    			break;
    		case 3:
    			Toast.makeText(Book.this, "下载完成", Toast.LENGTH_SHORT).show();
        		break;
    		case 4:
    			Toast.makeText(Book.this, "保存数据时出错", Toast.LENGTH_SHORT).show();
        		break;
    		case 5:
    			Toast.makeText(Book.this, "下载时出错，可能由于网络问题", Toast.LENGTH_SHORT).show();
        		break;
    		case 100:
    			Toast.makeText(Book.this, "未检测到SD卡，无法下载书籍", Toast.LENGTH_LONG).show();
    			break;
    		}
        }
    };

	/**
	 * Fetches the comment preview for bookID in the background, then writes it as one block of
	 * text into txtComment.
	 */
	class LoadCommentPreview extends AsyncTask<Integer, Integer, String> {
		List<CComment> commentData = new ArrayList<CComment>();
		@Override
		protected String doInBackground(Integer... params) {
			// Passes 1 and 2 to GetData.getBookComment as given. The list reaches onPostExecute
			// through the commentData field.
			commentData=GetData.getBookComment(bookID, 1,2);
			return "执行完毕";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			TextView txtComment = (TextView)findViewById(R.id.txtComment);
			String tempS="";
			// Each comment becomes the user name, the formatted time and the text, followed by a
			// blank line. With no comments, the view is cleared.
			for (int i = 0; i < commentData.size(); i++) {
				CComment cComment = commentData.get(i);
				tempS += cComment.getUserName()+" 于 " +cComment.getPubDate().replace("T", " ").replace("+08:00","")+"：\n"+cComment.getComment()+"\n\n";
			}
			txtComment.setText(tempS);

			super.onPostExecute(result);
		}
	}
}
