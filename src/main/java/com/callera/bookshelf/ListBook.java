/*
 * Shows a paged list of books inside the body area of a parent ActivityGroup, fetched with
 * GetData.getListBookData using parameters kept in shared preferences. onCreate reads those
 * parameters, then load() shows a progress dialog, saves the state, fetches on a plain thread and
 * posts to mHandler, which binds the adapter on the UI thread. The footer fetches further pages
 * with loadMoreTask and appends them to the same data list. Item taps and the back button or key
 * replace the parent's body view with Book or ListClass through the parent's LocalActivityManager.
 * The saved page, parameters and list position let a later instance restore the same list.
 */
package com.callera.bookshelf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callera.adapter.AdapterList;
import com.callera.base.BaseActivity;
import com.callera.config.Config;
import com.callera.config.GetData;
import com.callera.config.URLModel;
import com.callera.xml.classtable.CList;
import com.obrivan.bookshelf.R;

import java.util.List;

public class ListBook extends BaseActivity {
	private ListView listView;
	private int page, pagesize, allpage, from_activity;
	private TextView txtLoadmore;
	private Button btnBack, btnPre, btnNext;
	private ImageButton imgBtn;
	private ProgressBar pbLoadMore;
	private ProgressDialog myProgressDialog = null;
	private final int ERROR = 1, SENDMESSAGE = 2;
	private String url, path;
	private int id, type, urlmodel;
	private ImageView imgLoadMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listbook);
		listView = (ListView) findViewById(R.id.lvBook);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View foot = inflater.inflate(R.layout.listview_loadmore, null);

		txtLoadmore = (TextView) foot.findViewById(R.id.txtLoadMore);
		pbLoadMore = (ProgressBar) foot.findViewById(R.id.pbLoadMore);
		imgLoadMore = (ImageView) foot.findViewById(R.id.imgLoadmore);
		listView.addFooterView(foot);
		foot.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 还有下一页时才继续加载
				try {
					// The total page count comes from the first item's getPageNum; e.g. "5" lets
					// taps load pages 2 to 5. If data is null or empty, or the value is not a
					// number, allpage becomes 1 and no more pages load.
					allpage = Integer.parseInt(data.get(0).getPageNum());
				} catch (Exception e) {
					allpage = 1;
				}
				if (page < allpage) {
					page++;
					loadMoreTask loadMore = new loadMoreTask();
					loadMore.execute(new Integer[] { 0 });
				} else {
					// At the last page the footer only changes its text; the listener stays, so
					// later taps re-check the count and end up here again.
					txtLoadmore.setText("已经是最后一页了");
					imgLoadMore.setVisibility(View.GONE);
				}

			}
		});

		setBarTitle("书籍列表");
		// This must run before load() so that urlmodel, id, page, type and listPos hold the saved
		// values used by the fetch and by setSelection.
		getPreferencesConfig();

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				try {
					// The parent is expected to be an ActivityGroup whose window holds a
					// LinearLayout with id body; if any cast or lookup fails, the exception is
					// swallowed and the tap does nothing.
					LinearLayout container = (LinearLayout) ((ActivityGroup) getParent())
							.getWindow().findViewById(R.id.body);
					container.removeAllViews();

					Intent intent = new Intent();
					// Both branches open ListClass, so from_activity does not change the target
					// here.
					switch (from_activity) {
					case Config.FROM_LISTCLASS:
						intent.setClass(ListBook.this, ListClass.class);
						break;
					default:
						intent.setClass(ListBook.this, ListClass.class);
						break;
					}

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((ActivityGroup) getParent()).getLocalActivityManager()
							.removeAllActivities();
					// All embedded activities, this one included, are removed first; then
					// ListClass is started under the id "fromListbook", and its decor view fills
					// the emptied container.
					Window subActivity = ((ActivityGroup) getParent())
							.getLocalActivityManager().startActivity(
									"fromListbook", intent);
					container.addView(subActivity.getDecorView());

				} catch (Exception e) {
				}
			}
		});
		imgBtn = (ImageButton) findViewById(R.id.btnSearch);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ListBook.this, Search.class);
				startActivity(intent);
			}
		});

		load();

	}

	// 使用线程载入数据,使用消息队列处理线程
	private List<CList> data = null;
	private AdapterList adapterList;
	private int listPos = 0;

	private void load() {
		// 显示进度条
		myProgressDialog = new ProgressDialog(ListBook.this);
		myProgressDialog.setMessage("正在加载数据,请稍后...");
		myProgressDialog.setIndeterminate(false);
		myProgressDialog.show();
		// The state is saved before fetching, and pre_activity is set to 1.
		editPreferenceConfig();
		// 建立线程，填充数据
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					// 获取数据
					pagesize = 10;
					data = GetData.getListBookData(urlmodel, String.valueOf(id),
							String.valueOf(page), String.valueOf(pagesize),
							String.valueOf(type));
				} catch (Exception e) {
					// A failed fetch leaves data null, so the handler skips binding and only
					// closes the dialog.
					data = null;
				}
				// The empty message only signals completion; mHandler was created on the main
				// thread, so handleMessage runs there and can touch views.
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	// 重写back键，将其放到总的Activity上
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back repeats the back button's swap to ListClass and is always consumed; other keys get
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			try {
				LinearLayout container = (LinearLayout) ((ActivityGroup) getParent())
						.getWindow().findViewById(R.id.body);
				container.removeAllViews();

				Intent intent = new Intent();
				switch (from_activity) {
				case Config.FROM_LISTCLASS:
					intent.setClass(ListBook.this, ListClass.class);
					break;
				default:
					intent.setClass(ListBook.this, ListClass.class);
					break;
				}

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				((ActivityGroup) getParent()).getLocalActivityManager()
						.removeAllActivities();
				Window subActivity = ((ActivityGroup) getParent())
						.getLocalActivityManager().startActivity("fromListbook",
								intent);
				container.addView(subActivity.getDecorView());

			} catch (Exception e) {
			}

		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}

	/**
	 * 绑定数据
	 */
	private void bindListView() {
		// The adapter wraps the data list itself, which is what lets loadMoreTask append to it and
		// then call notifyDataSetChanged.
		adapterList = new AdapterList(ListBook.this, data);
		listView.setAdapter(adapterList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 打开详细页面
				CList currentItem = data.get(arg2);

				// The chosen book's id reaches Book only through the book_bookid preference,
				// because the intent carries no extras.
				SharedPreferences myPreferences = getSharedPreferences(
						Config.PREFERENCE_NAME, Activity.MODE_PRIVATE);
				SharedPreferences.Editor myEditor = myPreferences.edit();
				myEditor.putString("book_bookid", currentItem.getBookID());
				myEditor.commit();

				try {
					LinearLayout container = (LinearLayout) ((ActivityGroup) getParent())
							.getWindow().findViewById(R.id.body);
					container.removeAllViews();
					Intent intent = new Intent(ListBook.this, Book.class);

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// Unlike the back path, the embedded activities are not removed first; Book is
					// started under the id "book", and its decor view is stretched to fill the
					// container.
					Window subActivity = ((ActivityGroup) getParent())
							.getLocalActivityManager().startActivity("book",
									intent);
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT);
					subActivity.getDecorView().setLayoutParams(param);
					container.addView(subActivity.getDecorView());

				} catch (Exception e) {
					// If the ActivityGroup route fails, Book is opened as an ordinary activity
					// instead.
					Intent intent = new Intent(ListBook.this, Book.class);
					ListBook.this.startActivity(intent);
				}
				// This saves the current paging state and listPos so a new ListBook can restore
				// them.
				editPreferenceConfig();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The position is recorded only when scrolling stops, not on every scroll
					// event.
					listPos = listView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// This restores the position read from preferences, e.g. 23 puts the 24th row at the top.
		listView.setSelection(listPos);
	}

	/**
	 * 消息队列
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (data != null) {
				bindListView();
			}

			// The dialog closes whether or not the fetch succeeded.
			if (myProgressDialog.isShowing()) {
				myProgressDialog.dismiss();
			}
		}
	};

	private void getPreferencesConfig() {
		SharedPreferences mPreferences = getSharedPreferences(
				Config.PREFERENCE_NAME, Activity.MODE_PRIVATE);
		// Defaults apply on the first run: 10 per page, page 1, id -1, URLModel.LIST_BY_CLASSID,
		// type 1 and the top of the list.
		pagesize = mPreferences.getInt("listbook_pagesize", 10);
		page = mPreferences.getInt("listbook_page", 1);
		id = mPreferences.getInt("listbook_id", -1);
		urlmodel = mPreferences.getInt("listbook_urlmodel", URLModel.LIST_BY_CLASSID);
		type = mPreferences.getInt("listbook_type", 1);
		// from_activity is read here, but editPreferenceConfig does not write it.
		from_activity = mPreferences.getInt("from_activity", Config.FROM_LISTCLASS);
		listPos = mPreferences.getInt("listview_pos", 0);
	}

	private void editPreferenceConfig() {
		SharedPreferences mPreferences = getSharedPreferences(
				Config.PREFERENCE_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor myEditor = mPreferences.edit();
		myEditor.putInt("listbook_pagesize", pagesize);
		myEditor.putInt("listbook_page", page);
		myEditor.putInt("listbook_id", id);
		myEditor.putInt("listbook_urlmodel", urlmodel);
		myEditor.putInt("listbook_type", type);
		myEditor.putInt("listview_pos", listPos);
		myEditor.putInt("pre_activity", Config.PRE_ACTIVITY_LISTBOOK);
		myEditor.commit();
	}

	/**
	 * 加载更多
	 */
	class loadMoreTask extends AsyncTask<Integer, Integer, String> {
		List<CList> newData;
		@Override
		protected String doInBackground(Integer... params) {
			// This reads page after the footer tap has raised it; a null result sends
			// onPostExecute down the rollback path.
			newData = GetData.getListBookData(urlmodel,
					String.valueOf(id), String.valueOf(page),
					String.valueOf(pagesize), String.valueOf(type));
			return "ok";
		}

		@Override
		protected void onPreExecute() {
			pbLoadMore.setVisibility(View.VISIBLE);
			txtLoadmore.setVisibility(View.GONE);
			imgLoadMore.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			if (newData == null) {
				// The page failed to load; the next click asks for it again.
				page--;
			} else {
				for (int i = 0; i < newData.size(); i++) {
					// Items are appended on the UI thread to the list the adapter holds.
					data.add(newData.get(i));
				}
			}
			adapterList.notifyDataSetChanged();
			pbLoadMore.setVisibility(View.GONE);
			txtLoadmore.setVisibility(View.VISIBLE);
			imgLoadMore.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}
	}

}
