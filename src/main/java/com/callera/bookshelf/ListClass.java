/*
 * Shows a list of book categories inside the body area of a parent ActivityGroup. load() opens a
 * progress dialog and fetches the list on a worker thread. That thread stores the list in data and
 * posts MESSAGE_READY or ERROR_NETWORK to myHandler, which binds the list on the UI thread and
 * closes the dialog. Tapping a category writes the listing settings to shared preferences and
 * swaps the body view for ListBook; the back button swaps it for NewWebLibrary instead. The Back
 * key asks for confirmation before ending the process.
 */
package com.callera.bookshelf;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.callera.adapter.AdapterClass;
import com.callera.base.BaseActivity;
import com.callera.config.Config;
import com.callera.config.GetData;
import com.callera.config.URLModel;
import com.callera.ui.module.NavBar;
import com.callera.xml.classtable.CClass;
import com.obrivan.bookshelf.R;

import java.util.List;

public class ListClass extends BaseActivity {

	private ListView listView;
	/**
	 * Written by the loader thread and read on the UI thread by the adapter and the click
	 * listener; it is assigned before the message is sent, so the handler sees the loaded list.
	 */
	private List<CClass> data;
	private NavBar myNavBar;
	private ProgressDialog myProgressDialog = null;
	private ImageButton imgBtn;
	
	private final int STOP_PROGRESSDIALOG = 9; //停止提示框
	private final int ERROR_NETWORK = 1; //网络出错
	private final int MESSAGE_READY = 2; //准备完毕
	/**
	 * Holds the first visible row, refreshed whenever scrolling stops and reloaded from
	 * preferences by scrollTo.
	 */
	private int listPos = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listclass);
		
		
		listView = (ListView)findViewById(R.id.lvClass);
		Button btnBack = (Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View arg0) {
				// Requires the parent to be an ActivityGroup whose window holds a LinearLayout
				// with id body; the old view is removed before the NewWebLibrary window's decor
				// view is added at full size.
				LinearLayout linearLayout = (LinearLayout) ((ActivityGroup) getParent()).getWindow().findViewById(R.id.body);
				linearLayout.removeAllViews();
			    Intent intent = new Intent(ListClass.this,NewWebLibrary.class);
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    Window window = ((ActivityGroup) getParent()).getLocalActivityManager().startActivity("newWebLibrary", intent);
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			    window.getDecorView().setLayoutParams(params);
			    linearLayout.addView(window.getDecorView());
			}
		});
		imgBtn = (ImageButton)findViewById(R.id.btnSearch);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ListClass.this, Search.class);
				startActivity(intent);
				
			}
		});
		load();		
		setBarTitle("分类列表");		
	}
	
		//对返回键的过滤
		@Override
	  	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	// Consumes Back by showing a confirmation and returning true; other keys fall through
	    	// to the base class.
	    	boolean back_flag = false;
	   		if (keyCode == KeyEvent.KEYCODE_BACK) {
	     		
	    	 	new AlertDialog.Builder(this).setTitle("确定退出？")
	    	 	.setMessage("确定退出吗？")
	    	 	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    	 					public void onClick(DialogInterface dialog, int which) {
	  
	    	 					System.exit(0);
	    	 					}
	      	 	}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
	   	 					public void onClick(DialogInterface dialog, int which) {}
	      	 	}).show();
	      	 	back_flag = true;
	    	 	
	   	 	}else{
	     	 		back_flag = super.onKeyDown(keyCode, event);
	   	 	}
	    	return  back_flag;
	   
	 	}
	
	 /**
	  * Runs on the UI thread. Whatever the message, the dialog is closed at the end, and a failure
	  * inside BindListView is caught so it cannot skip that step.
	  */
	 private Handler myHandler = new Handler() {
         public void handleMessage(Message msg) {
             if (msg.what == MESSAGE_READY) {
                 try {
					BindListView();
				} catch (Exception e) {
					e.printStackTrace();
				}
             }
             
             if (msg.what == ERROR_NETWORK) {
            	 Toast.makeText(ListClass.this, "服务器暂不可用，请稍后再试", Toast.LENGTH_LONG).show();
             }
            
             
             // load() assigns the dialog before starting the worker, so it is set by the time any
             // message arrives.
             if (myProgressDialog.isShowing()) {
          		myProgressDialog.dismiss();
          	 }
         }
     };
	
	private void load(){

        //自定义进度条
       
        //Indeterminate为true是样式为圆形进度旋转的
        myProgressDialog = new ProgressDialog(ListClass.this);
        myProgressDialog.setMessage("正在加载数据,请稍后...");
        myProgressDialog.setIndeterminate(false);
        
        myProgressDialog.show();

        
        // Keeps network access off the UI thread; a null result and a thrown exception are both
        // reported as ERROR_NETWORK.
        new Thread() {
        	public void run(){
        		try{
        			data = GetData.getListClassData();
		             
		             if (data != null) {
			             Message msg = new Message();
			             msg.what = MESSAGE_READY;
			             myHandler.sendMessage(msg);
		            } else {
		            	Message msg = new Message();
		            	msg.what = ERROR_NETWORK;
		            	myHandler.sendMessage(msg);

		             }
        		}catch (Exception e) {
        			Message msg = new Message();
	            	msg.what = ERROR_NETWORK;
	            	myHandler.sendMessage(msg);
				}	
                
        	};
        }.start();
	}
	
	/**
	 * The click listener indexes data with the row position, which lines up because the adapter is
	 * built from the same list.
	 */
	private void BindListView() {
        listView.setAdapter(new AdapterClass(this, data));
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

  			@Override
  			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
  					long arg3) {
  				CClass item = data.get(arg2);
  				//分类信息
  				SharedPreferences myPreferences = getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE);
  				SharedPreferences.Editor myEditor = myPreferences.edit();
  				myEditor.putInt("listbook_pagesize", 20);  //设置列表显示数量20
  				myEditor.putInt("listbook_page", 1);  //设置当前页为1
  				// getClassID must hold a decimal integer; otherwise parseInt throws before commit
  				// and none of these edits are saved.
  				myEditor.putInt("listbook_id", Integer.parseInt(item.getClassID()));  //设置分类ID
  				myEditor.putInt("listbook_urlmodel", URLModel.LIST_BY_CLASSID);  //分类模式

  				myEditor.putInt("from_activity", Config.FROM_LISTCLASS);
  				// scrollTo reads this same key when the list is bound, so with 0 stored the list
  				// starts at the first row.
  				myEditor.putInt("listview_pos", 0);
  				myEditor.commit();
  				

  					// Same body swap as the back button, here showing ListBook; commit has already
  					// run, so the preferences are written before the new activity starts.
  					LinearLayout linearLayout = (LinearLayout) ((ActivityGroup) getParent()).getWindow().findViewById(R.id.body);
  					linearLayout.removeAllViews();
  				    Intent intent = new Intent(ListClass.this,ListBook.class);
  				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  				    
  				    Window window = ((ActivityGroup) getParent()).getLocalActivityManager().startActivity("listbook", intent);
  				    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
  				    window.getDecorView().setLayoutParams(params);
  				    linearLayout.addView(window.getDecorView());
  				
  			}

		});
        
        // Only the idle state updates listPos, so positions passed during a fling are ignored.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				//当不滚动时
	            if(arg1==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
	                    //获取当前位置
	            		listPos = listView.getFirstVisiblePosition();
	            }
				
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				
			}
		});
        // Called after the adapter is set, so the saved row index refers to loaded rows.
        scrollTo();
	}
	
private void scrollTo() {
		
		SharedPreferences sharedPreferences = getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE);  
		// Falls back to row 0 when the key was never written.
		listPos = sharedPreferences.getInt("listview_pos", 0);
		listView.setSelection(listPos);	
		
	}
	
}
