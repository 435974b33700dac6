/*
 * Hosts a tabbed bookshelf in which five menu buttons swap an embedded child activity into the
 * body layout, with the local shelf shown first. On creation it starts two background tasks.
 * OpenTask picks the book working directory, and on the first launch copies a bundled book and
 * cover out of the raw resources and records them in the database. UpdateTask, when the stored
 * launch count is a multiple of five, asks a server for a newer version and offers a download.
 * Launch count, update state and a list position live in shared preferences, and the back key is
 * passed to the current child activity.
 */
package com.callera.bookshelf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obsavia.ad.mogoAd;
import com.callera.config.Config;
import com.callera.config.FileUtils;
import com.callera.config.GetData;
import com.callera.sqlite.DBHelper;
import com.callera.xml.classtable.CBook;
import com.obrivan.bookshelf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.geometerplus.android.fbreader.library.LibraryActivity;
import org.geometerplus.fbreader.Paths;

public class TabManager extends ActivityGroup {
	mogoAd mogoAD;
	/**
	 * Container that the ad view is started into in onCreate; the ad is freed again in onDestroy.
	 */
	public View adLayout;	   		
	LinearLayout View_body, View_menuNewLibrary, View_menuAuthor, View_menuClass, View_menuLocal, View_menuRecommend;
	/**
	 * Launch count read before setOpenTimes increments the stored value, so it holds the number of
	 * earlier launches; 0 marks the first launch, which makes OpenTask copy the bundled files.
	 */
	int openTimes = 0;
	/**
	 * Kept as "version|flag", e.g. "7|1"; the default is the installed versionCode with flag 0,
	 * and flag 1 means the user already chose to download that version.
	 */
	String updateInfo = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_tab_index);
		// Stays "0" if the package lookup fails, so the default updateInfo then becomes "0|0".
		String versionCode = "0";
    	try {
			versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode); 
		} catch (Exception e) {
		}
		SharedPreferences mPreferences = getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE); 
		updateInfo = mPreferences.getString("updateInfo", versionCode + "|0");
		openTimes = mPreferences.getInt("openTimes", 0);
		View_body= (LinearLayout) findViewById(R.id.body);
		View_menuNewLibrary = (LinearLayout) findViewById(R.id.menu_NewLibrary);
		View_menuAuthor= (LinearLayout) findViewById(R.id.menu_author);
		View_menuClass= (LinearLayout) findViewById(R.id.menu_class);
		View_menuLocal= (LinearLayout) findViewById(R.id.menu_local);
		View_menuRecommend= (LinearLayout) findViewById(R.id.menu_recommend); 
		// The class tab is hidden, so its listener below cannot be reached by touch.
		View_menuClass.setVisibility(View.GONE);
		setNoPressedbg();
		View_menuLocal.setBackgroundResource(R.drawable.frame_button_background);
		// Resets the stored list position before any tab is shown.
		setPreference();
		
		View_menuLocal.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				setNoPressedbg();
				View_menuLocal.setBackgroundResource(R.drawable.frame_button_background);
				// Unlike the new-library, class and recommend tabs, the local and author tabs do
				// not reset the stored list position.
				showView(0);

				
			}
			
		});
		View_menuNewLibrary.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				setNoPressedbg();
				View_menuNewLibrary.setBackgroundResource(R.drawable.frame_button_background);
				showView(1);
				setPreference();
			}
			
		});
		View_menuClass.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				setNoPressedbg();
				View_menuClass.setBackgroundResource(R.drawable.frame_button_background);
				showView(2);
				setPreference();
			}
			
		});
		View_menuAuthor.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v) {
				setNoPressedbg();
				View_menuAuthor.setBackgroundResource(R.drawable.frame_button_background);
				showView(3);
			}
			
		});
		View_menuRecommend.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				setNoPressedbg();
				View_menuRecommend.setBackgroundResource(R.drawable.frame_button_background);
				showView(4);
				setPreference();
			}
			
		});
		// Both tasks read the openTimes field loaded above, so the increment written by
		// setOpenTimes right after does not change what they see on this run.
		OpenTask openTask= new OpenTask();
		openTask.execute(0);
		UpdateTask updateTask= new UpdateTask();
		updateTask.execute(0);
		setOpenTimes();
		adLayout=this.findViewById(R.id.ad_layout);
        mogoAD = new mogoAd();
        mogoAD.startAD((ViewGroup) adLayout,this);
	} 
	 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			mogoAD.freeAD(this);
		}catch(Exception ex){}	 

		// Ends the whole process once the ad is freed, so static state such as Paths.AppWorkPath
		// starts empty on the next launch.
		System.exit(0);

	}
	
	/**
	 * Shows a progress dialog while the working directory is prepared, then replaces it with the
	 * local shelf.
	 */
	class OpenTask  extends AsyncTask<Integer,Integer,Integer> { 
		ProgressDialog myProgressDialog;
		
		@Override
		protected Integer doInBackground(Integer... params) {
			try
			{
				// On the first launch saveFile sets AppWorkPath itself while copying; later
				// launches only choose the book directory when a card is present, or the cache
				// directory otherwise.
				if (openTimes==0) saveFile();
				else if  (FileUtils.HasSDcard())  Paths.AppWorkPath = Config.BOOK_DIR;
				else Paths.AppWorkPath = getCacheDir().getAbsolutePath();
			}catch (Exception ex)
				{
				// Any failure falls back to the external book directory and returns 0, which
				// onPostExecute turns into an "unknown error" toast; the shelf is still shown.
				Paths.AppWorkPath = Config.BOOK_DIR;
				return 0;
				}
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(result == 0)
			{
				Toast.makeText(TabManager.this, "发生了未知错误。", Toast.LENGTH_LONG).show();		

			} 
			if (myProgressDialog.isShowing()) myProgressDialog.dismiss();
			// The shelf is started only here, after AppWorkPath has been set, which is also why
			// nothing is current for the back key until then.
			showView(0);
			super.onPostExecute(result);
		}
		

		
		@Override
		protected void onPreExecute() {
			myProgressDialog= new ProgressDialog(TabManager.this);
			myProgressDialog.setMessage("正在加载数据,请稍后...");
			myProgressDialog.setIndeterminate(false);
			myProgressDialog.show();	

			super.onPreExecute();
		}
	
	}


	// 监控系统返回键
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 重写返回键
			
			// Until the loading task shows the shelf there is no screen to pass it to.
			if (this.getLocalActivityManager().getCurrentActivity() != null)
				this.getLocalActivityManager().getCurrentActivity() .onKeyDown(KeyEvent.KEYCODE_BACK, event);
			// The back key is always consumed here, even when no child activity exists to receive
			// it.
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
		
	/**
	 * Puts every tab into its unpressed background; callers then highlight the chosen one.
	 */
	private void setNoPressedbg()
	{
		View_menuAuthor.setBackgroundResource(R.drawable.frame_button_nopressbg);
		View_menuNewLibrary.setBackgroundResource(R.drawable.frame_button_nopressbg);
		View_menuClass.setBackgroundResource(R.drawable.frame_button_nopressbg);
		View_menuLocal.setBackgroundResource(R.drawable.frame_button_nopressbg);
		View_menuRecommend.setBackgroundResource(R.drawable.frame_button_nopressbg);

	}
	/**
	 * Each case clears the body, starts the child under a fixed id through the local activity
	 * manager, and fills the body with its decor view: 0 BookShelf, 1 NewWebLibrary, 2 ListClass,
	 * 3 LibraryActivity, 4 WebPage. Any other flag leaves the body unchanged.
	 */
	private void showView(int flag) {
		switch (flag) {
		case 0:			
			View_body.removeAllViews();
			Intent intent0 = new Intent(TabManager.this, BookShelf.class);
			View vlocal =getLocalActivityManager().startActivity("localbook", intent0).getDecorView();
			LinearLayout.LayoutParams params0= new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			vlocal.setLayoutParams(params0);
			View_body.addView(vlocal);
			break;			
		case 1:			
				View_body.removeAllViews();
				Intent intentNew = new Intent(TabManager.this, NewWebLibrary.class);
				View vNewLibrary =getLocalActivityManager().startActivity("NewLibrary", intentNew).getDecorView();
				LinearLayout.LayoutParams paramsNew= new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				vNewLibrary.setLayoutParams(paramsNew);
				View_body.addView(vNewLibrary);
				break;							
		case 2:			
			View_body.removeAllViews();
			Intent intent1 = new Intent(TabManager.this, ListClass.class);
			View v1 =getLocalActivityManager().startActivity("listclass", intent1).getDecorView();
			LinearLayout.LayoutParams params1= new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			v1.setLayoutParams(params1);
			View_body.addView(v1);
			break;
		case 3:
			View_body.removeAllViews();
			Intent intent = new Intent(TabManager.this, LibraryActivity.class);
			View v =getLocalActivityManager().startActivity("listauthor", intent).getDecorView();
			LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			v.setLayoutParams(params);
			View_body.addView(v);
			break;
			
		case 4:
			View_body.removeAllViews();
			Intent intent3 = new Intent(TabManager.this, WebPage.class);
			View v3 =getLocalActivityManager().startActivity("webpage", intent3).getDecorView();
			LinearLayout.LayoutParams params3= new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			v3.setLayoutParams(params3);
			View_body.addView(v3);
			break;
			
		}
	}

	/**
	 * Builds a book record with ID "0", the app name as title and empty author, class, length and
	 * open time. It then writes the raw book and cover as files named after the package with its
	 * dots removed, e.g. package "a.b.c" gives "abc.epub" and "abc.jpg".
	 */
	public void saveFile() throws IOException {    		
          

		File cacheDir =getCacheDir();
        CBook newBook = new CBook();
        String strBookID="0";
        String strBookName=this.getString(R.string.app_name);
        String strAuthor="";
        String strClassName="";

        newBook.setBookID(strBookID);
        newBook.setAuthorName(strAuthor);
        newBook.setBookName(strBookName);
        newBook.setFileLength("");
        newBook.setClassName(strClassName);
        newBook.setLastOpenTime("");		
		
		String strSavePath = "";
		String strCoverPath = "";
		if  (FileUtils.HasSDcard()) { //是否有外存卡


    	strSavePath =  Config.BOOK_DIR+this.getPackageName().replace(".", "")+".epub";
    	strCoverPath =Config.COVER_DIR+this.getPackageName().replace(".", "")+".jpg";
    	File bookPath = new File(strSavePath);
    	File coverfile = new File(strCoverPath);
    	// Creates the book directory; the cover directory is created separately before the cover
    	// copy.
    	bookPath.getParentFile().mkdirs();
    	Paths.AppWorkPath = Config.BOOK_DIR;
        InputStream fosfrom = null;
        OutputStream fosto = null; 
        
        try{
        	File file = new File(strSavePath );		
			// Any existing file is deleted first, so every call rewrites it from the bundled
			// resource.
			if (file.exists())file.delete();
			if (!file.exists())
			{
				     fosfrom = getResources().openRawResource(R.raw.book);
				     fosto = new FileOutputStream(strSavePath );  
				     byte bt[] = new byte[4096]; 
				     int c; 
				     while ((c = fosfrom.read(bt)) != -1) { 
				    	 fosto.write(bt, 0, c); 
				     } 
	
			}
		}catch(Exception ex){
			ex.printStackTrace();
			// A failed copy clears the path, so the database record stores an empty path rather
			// than pointing at a partial file.
			strSavePath =  "";

		}
		 finally {
			if (fosfrom != null)     fosfrom.close();
            if (fosto != null)   fosto.close();
          
		}
        
		 try{
			coverfile.getParentFile().mkdirs();
			// As with the book, any existing cover is replaced by the bundled one.
			if (coverfile.exists())coverfile.delete();
			if (!coverfile.exists())
			{
    
				fosfrom = getResources().openRawResource(R.raw.cover); 
			    fosto = new FileOutputStream(strCoverPath); 

		     byte bt[] = new byte[4096]; 
		     int c; 
		     while ((c = fosfrom.read(bt)) != -1) { 
		    	 fosto.write(bt, 0, c); 
		     } 
	     
			}
		   }catch(Exception ex){
		   ex.printStackTrace();
			   // A failed cover copy clears the cover path stored in the record.
			   strCoverPath="";
	   }
		
		 finally {
            if(fosfrom !=null) fosfrom.close();
            if (fosto != null)   fosto.close();
         
         }  
    	  

		} else {
			// Without a card both files go into the app cache directory, which also becomes the
			// working path.
			strSavePath =cacheDir.getAbsolutePath()+"/"+this.getPackageName().replace(".", "")+".epub";
			strCoverPath =cacheDir.getAbsolutePath()+"/"+this.getPackageName().replace(".", "")+".jpg";
			Paths.AppWorkPath = cacheDir.getAbsolutePath();
	        // The stream is opened outside the try, so failing to create the file throws out of
	        // saveFile into OpenTask's catch.
	        FileOutputStream fosto = new FileOutputStream(strSavePath); 
	        InputStream fosfrom = null; 
	        
	        try{
			     fosfrom = getResources().openRawResource(R.raw.book);    		
			     byte bt[] = new byte[4096]; 
			     int c; 
			     while ((c = fosfrom.read(bt)) != -1) { 
			    	 fosto.write(bt, 0, c); 
			     } 
		}catch(Exception ex){
			ex.printStackTrace();
			strSavePath =  "";

		}
		 finally {
            if (fosfrom != null)   fosfrom.close();
            if(fosto !=null) fosto.close();
         
         }
			
			
	        fosto = new FileOutputStream(strCoverPath); 
	        fosfrom = null;
	        try{
			     fosfrom = getResources().openRawResource(R.raw.cover);    		
			     byte bt[] = new byte[4096]; 
			     int c; 
			     while ((c = fosfrom.read(bt)) != -1) { 
			    	 fosto.write(bt, 0, c); 
			     } 
		}catch(Exception ex){
			ex.printStackTrace();
			strCoverPath =  "";

		}
		 finally {
            if (fosfrom != null)   fosfrom.close();
            if(fosto !=null) fosto.close();
         
         }
		}

        // The record is inserted whatever the copy results were, and an insert failure is ignored;
        // BookPath is set to the external book directory even in the cache case.
        DBHelper myDBHelper = new DBHelper(this);
        Paths.BookPath = Config.BOOK_DIR;
	    newBook.setLocalCover(strCoverPath);
	    newBook.setLocalFilePath(strSavePath);
		try{
		    myDBHelper.insertBook(newBook);
		}catch(Exception ex){}
	    myDBHelper.close();
	}
	 
    /**
     * Stores 0 under "listview_pos"; called at start-up and whenever the new-library, class or
     * recommend tab is chosen.
     */
    private void setPreference(){
    	
    	SharedPreferences mPreferences = getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE); 
    	SharedPreferences.Editor myEditor = mPreferences.edit();
    	myEditor.putInt("listview_pos", 0 );
        myEditor.commit();
        
    }
    
    private void setOpenTimes(){
    	
     	SharedPreferences mPreferences = getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE); 
     	// Re-reads the stored count instead of the field, so the field keeps the pre-increment
     	// value for this run.
     	int openTimes = mPreferences.getInt("openTimes", 0);
     	SharedPreferences.Editor myEditor = mPreferences.edit();
     	myEditor.putInt("openTimes", openTimes+1 );
         myEditor.commit();
         
     }
    /**
     * Checks a server for a newer version and, on result 1, asks the user whether to download it;
     * the fields hold the parsed reply for the dialog.
     */
    class UpdateTask  extends AsyncTask<Integer,Integer,Integer> { 
		int Version=0;
		String Name;
    	String Url;
    	String description;
		String currentFilePath="";	
		String currentTempFilePath="";
		String fileEx = "";
		String fileNa = "";	
		@Override

		protected Integer doInBackground(Integer... params) {
			int checkTime = 5;
			// With checkTime 5 the check runs when the earlier-launch count is 0, 5, 10 and so on.
			if  (openTimes %checkTime == 0) {
				try{
		    		String getUpdate=GetData.sendGetRequestAndGet(Config.URL_GETUPDATE);
		    		// The reply is parsed as
		    		// "Version:<n>;Name:<text>;Url:<text>;Description:<rest>". For example
		    		// "Version:7;Name:Shelf;Url:u;Description:fixes" gives Version 7, Name
		    		// "Shelf", Url "u" and description "fixes". A malformed reply throws and is
		    		// caught, returning 0.
		    		if (!getUpdate.equals(""))

		    		{
		    			int iStart = getUpdate.indexOf("Version:")+8;
		    			int iEnd = getUpdate.indexOf(";", iStart);
		    			Version = Integer.valueOf(getUpdate.substring(iStart, iEnd));
		    			iStart = getUpdate.indexOf("Name:",iEnd)+5;
		    			iEnd = getUpdate.indexOf(";", iStart);
		    			Name = getUpdate.substring(iStart, iEnd);
		    			iStart = getUpdate.indexOf("Url:",iEnd)+4;
		    			iEnd = getUpdate.indexOf(";", iStart);
		    			Url = getUpdate.substring(iStart, iEnd);
		    			iStart = getUpdate.indexOf("Description:",iEnd)+12;
		    			description = getUpdate.substring(iStart);
		    			// Splits the stored "version|flag" at the bar into the last recorded
		    			// version and the download flag.
		    			int nowVersion =	Integer.valueOf(updateInfo.substring(0, updateInfo.indexOf("|")));
		    			int isUpdated =	Integer.valueOf(updateInfo.substring(updateInfo.indexOf("|")+1));
		    			
		    			// A server version newer than the recorded one always prompts.
		    			if (Version > nowVersion) return 1;

		    			else if (Version == nowVersion) { 
		    				String versionCode = "0";
		    				try{
		    					versionCode = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode); 
		    				}catch(Exception ex){
		    					versionCode = "0";
		    				}
		    				if (versionCode.equals(String.valueOf(Version)))	return 0; 
		    				else if   (isUpdated==0) return 1 ;
		    				else return 0;

		    			}

		    			
		    		} 
				}catch(Exception ex){return 0;}
	
			}
			return 0;

			

		}
		
		@Override
		protected void onPostExecute(Integer result) {
			// Only result 1 shows the dialog, titled with the name plus "has an update".
			switch(result){
			case 1:
				new AlertDialog.Builder(TabManager.this)
				.setTitle(Name+"有更新" )
				.setMessage(description)
				.setPositiveButton("下载更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
		    			SharedPreferences mPreferences = getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE); 
		    	    	SharedPreferences.Editor myEditor = mPreferences.edit();
		    	    	// Choosing "download update" records flag 1 for this version, stopping
		    	    	// further prompts for it, and opens the Url in a viewer.
		    	    	myEditor.putString("updateInfo", String.valueOf(Version) + "|1" );
		    	        myEditor.commit();
		    			Uri uri = Uri.parse(Url); 
		    			Intent it = new Intent(Intent.ACTION_VIEW, uri); 
		    			startActivity(it); 
					}
				}) .setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
		    			SharedPreferences mPreferences = getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE); 
		    	    	SharedPreferences.Editor myEditor = mPreferences.edit();
		    	    	// Choosing "later" records flag 0, so the same version is offered again at
		    	    	// the next check.
		    	    	myEditor.putString("updateInfo", String.valueOf(Version) + "|0" );
		    	        myEditor.commit();
				    }
				}) .show();
				break;
			default:
				break;
			}
			
			super.onPostExecute(result);
		}

		private void getFile(final String strPath) {  // 运用线程下载文件
			try{
			if (strPath.equals(currentFilePath))
				getDataSource(strPath);

			// Remembers the last requested path; the download itself runs on a new thread and its
			// errors are swallowed.
			currentFilePath = strPath;

			Runnable r = new Runnable() {
				@Override
				public void run() {

					try {
						getDataSource(strPath);
					} catch (Exception e) {

					}
				}
			};

			new Thread(r).start();
			}catch (Exception ex) {
			
				
			}


		}
		
		private void getDataSource(String strPath) throws Exception {
			fileEx="apk";
			// The text between the last "/" and the last "." becomes the temp file prefix, e.g.
			// ".../app.apk" gives "app". File.createTempFile rejects prefixes shorter than three
			// characters.
			fileNa=strPath.substring(strPath.lastIndexOf("/") + 1, strPath.lastIndexOf("."));

			URL myURL = new URL(strPath);

			URLConnection conn = myURL.openConnection();

			conn.connect();

			InputStream is = conn.getInputStream();

			if (is == null) {

				throw new RuntimeException("stream is null");

			}

			File myTempFile = File.createTempFile(fileNa, "." +fileEx);  //创建临时文件
			currentTempFilePath=myTempFile.getAbsolutePath();

			FileOutputStream fos = new FileOutputStream(myTempFile);

			byte buf[] = new byte[128];

			// Copies in 128-byte chunks until read returns zero or less.
			do {   //保存下载的文件

				int numread = is.read(buf);

				if (numread <= 0) { 

					break;

				} 

				fos.write(buf, 0, numread);

			} while (true);

			// The installer is asked to open the file once the stream has been fully copied.
			openFile(myTempFile);

			try {  //关闭连接
				is.close();

			} catch (Exception ex) {}

		}
		private void openFile(File f) {      //打开下载下来的文件
	        Intent intent = new Intent();
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setAction(Intent.ACTION_VIEW);

	        // This MIME type makes ACTION_VIEW hand the downloaded file to the package installer.
	        String type = "application/vnd.android.package-archive";
	 
	        intent.setDataAndType(Uri.fromFile(f), type);
	        startActivity(intent);
	      

		
		}
	}

}
