/*
 * Shows the comments for one book, chosen by the "bookid" intent extra, in a list whose footer
 * loads further pages when tapped. onCreate starts LoadDataTask, which fetches page 1 with
 * GetData.getBookComment on a background thread and then builds the adapter on the UI thread. Each
 * footer tap raises page and runs LoadMoreTask, which fetches that page and appends it to the same
 * data list the adapter holds. Both tasks share page, pagesize, bookid and data, so a load-more
 * relies on the first load having already set data and adapterList.
 */
package com.callera.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callera.adapter.AdapterComment;
import com.callera.base.BaseActivity;
import com.callera.config.GetData;
import com.callera.xml.classtable.CComment;
import com.obrivan.bookshelf.R;

import java.util.List;

public class BookComment extends BaseActivity {
	private List<CComment> data = null;
	private AdapterComment adapterList;
	private ListView lvComment;
	private int page, pagesize, allpage, from_activity;
	private String bookid;
	private TextView txtLoadmore;
	private ProgressBar pbLoadMore;
	private int id, type, urlmodel;
	private ImageView imgLoadMore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_comment);
		setBarTitle("用户评论");
		lvComment = (ListView) findViewById(R.id.lvComment);
		pBar = (ProgressBar) findViewById(R.id.progressBar1);
		// Paging starts at 1 and asks for 10 comments per request; both tasks read these values
		// when they fetch.
		page = 1;
		pagesize = 10;
		bookid = getIntent().getStringExtra("bookid");

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BookComment.this.finish();
			}
		});
		
		ImageButton imgBtn = (ImageButton) findViewById(R.id.btnSearch);
		imgBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BookComment.this, Search.class);
				startActivity(intent);
			}
		});
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View foot = inflater.inflate(R.layout.listview_loadmore, null);
		foot.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// page is raised before the task starts so doInBackground fetches the next page,
				// e.g. 1 becomes 2; if that fetch returns null, onPostExecute sets it back to 1.
				page++;
				LoadMoreTask loadTask = new LoadMoreTask();
				loadTask.execute(new Integer[] { 0 });
				
			}
		});
		txtLoadmore = (TextView) foot.findViewById(R.id.txtLoadMore);
		pbLoadMore = (ProgressBar) foot.findViewById(R.id.pbLoadMore);
		// The footer is added here, before LoadDataTask calls setAdapter in onPostExecute, which
		// runs only after onCreate has returned.
		lvComment.addFooterView(foot);
		LoadDataTask task = new LoadDataTask();
		task.execute(new Integer[] { 0 });

		
		 // This is looked up after the task starts, but only LoadMoreTask uses it, and that task
		 // runs from a footer tap after onCreate has finished.
		 imgLoadMore= (ImageView) foot.findViewById(R.id.imgLoadmore);
		
	}

	/**
	 * This full-screen spinner is shown only during the first load; the footer has its own
	 * pbLoadMore.
	 */
	ProgressBar pBar = null;

	/**
	 * 加载更多
	 */
	class LoadMoreTask extends AsyncTask<Integer, Integer, String> {
		List<CComment> newData;
		@Override
		protected String doInBackground(Integer... params) {
			// This runs off the UI thread and reads page after the click has already raised it; a
			// null result is how a failure reaches onPostExecute.
			newData = GetData.getBookComment(bookid, page, pagesize);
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
					// New comments are appended on the UI thread to the same list the adapter was
					// built on, so notifyDataSetChanged is enough to show them.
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

	/**
	 * 加载数据
	 */
	class LoadDataTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			data = GetData.getBookComment(bookid, page, pagesize);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The adapter is created here on the UI thread, after data has been replaced in the
			// background. A failed fetch (null) leaves the list without one.
			if (data != null) {
				adapterList = new AdapterComment(BookComment.this, data);
				lvComment.setAdapter(adapterList);
			}
			pBar.setVisibility(View.GONE);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			pBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

	}
}
