/*
 * Lets the user search for books or authors by keyword and shows paged results in a list whose
 * footer loads the next page. The search button resets paging and starts SearchAsyTask, which
 * fetches page 1 in the background and then installs a fresh adapter and click handler. The footer
 * starts LoadMore, which fetches the next page and appends it to the same list that adapter
 * already holds. Both tasks read the shared keywords, page and pagesize fields, so a search must
 * have run before load-more can extend anything. Tapping a result saves its identifiers to shared
 * preferences and opens Book or ListBook.
 */
package com.callera.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.callera.adapter.AdapterList;
import com.callera.adapter.AdapterListAuthor;
import com.callera.base.BaseActivity;
import com.callera.config.Config;
import com.callera.config.GetData;
import com.callera.config.URLModel;
import com.callera.xml.classtable.CAuthor;
import com.callera.xml.classtable.CList;
import com.obrivan.bookshelf.R;

import java.util.List;

public class Search extends BaseActivity {

	private Spinner spinner;
	private EditText editSearchText;
	private ImageButton btnSearch;
	private ListView lvResult;
	private ProgressBar pbSearch;
	private ArrayAdapter<String> adapter;
	/**
	 * Spinner labels; both tasks compare the chosen label with the first entry to run a book
	 * search, and any other label runs an author search.
	 */
	private final static String[] searchTypes={"书名","作者"};
	private List<CList> data_book=null;
    private AdapterList adapter_book;
    private List<CAuthor> data_author=null;
    private AdapterListAuthor adapter_author;
    /**
     * Paging state set by the search click and read by both background tasks.
     */
    private int page;
    private int pagesize;
    private String keywords;
    private String selectedItem;
    private Button btnBack;
    private TextView txtLoadmore;
    private ProgressBar pbLoadMore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		spinner=(Spinner) findViewById(R.id.spinner1);
		editSearchText=(EditText)findViewById(R.id.editSearchText);
		btnSearch=(ImageButton)findViewById(R.id.btnSearch);
		lvResult=(ListView)findViewById(R.id.lvResult);
		pbSearch=(ProgressBar)findViewById(R.id.pbSearch);
		adapter=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,searchTypes);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View foot = inflater.inflate(R.layout.listview_loadmore, null);
    	foot.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The page is raised before the task starts because doInBackground reads the
				// field. For example, after a search (page 1) the third footer click asks for page
				// 4.
				page++;
				LoadMore loadmore=new LoadMore();
		        // Uses the label saved at the last search, not the spinner's current one, so
		        // load-more continues the same kind of search even if the spinner was changed.
		        loadmore.execute(new String[]{selectedItem});
			}
		});
    	txtLoadmore=(TextView)foot.findViewById(R.id.txtLoadMore);
    	pbLoadMore=(ProgressBar)foot.findViewById(R.id.pbLoadMore);
		lvResult.addFooterView(foot);
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				InputMethodManager  imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Closes the soft keyboard so the results are not hidden behind it.
				imm.hideSoftInputFromWindow(editSearchText.getWindowToken(), 0);
				keywords=editSearchText.getText().toString().trim();
				// A new search always restarts at page 1 with 10 results per page.
				page=1;
				pagesize=10;
				selectedItem=spinner.getSelectedItem().toString();
				// Input that is empty after trimming starts no task, so the current results stay
				// on screen.
				if(!keywords.equals("")){
					SearchAsyTask searchAT =new SearchAsyTask();
					searchAT.execute(new String[]{selectedItem});
				}
			}
		});
		btnBack=(Button)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Search.this.finish();
			}
		});
		
	}
	/**
	 * Fetches one more page into its own lists, then merges them into data_book or data_author on
	 * the UI thread.
	 */
	class LoadMore extends AsyncTask<String, Integer, Integer>{
		List<CList> newdata_book;
		List<CAuthor> newdata_author;

		@Override
		protected Integer doInBackground(String... params) {
			// The returned code, 1 for books and 2 for authors, tells onPostExecute which list and
			// adapter to extend.
			if(params[0].equals("书名")){
				newdata_book=GetData.getSearchResultBook(keywords, page, pagesize);
				return 1;
			}else{
				newdata_author=GetData.getSearchResultAuthor(keywords, page, pagesize);
				return 2;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Swaps the footer's spinner back to its label, which onPreExecute had hidden.
			pbLoadMore.setVisibility(View.GONE);
			txtLoadmore.setVisibility(View.VISIBLE);
			// The page failed to load; the next click asks for it again.
			if(newdata_book==null && newdata_author==null) page--;
			switch(result){
			case 1:
				for(int i=0;newdata_book!=null && i<newdata_book.size();i++){
					// Results are appended on the UI thread to the existing list object rather than
					// replacing it, so the adapter built in SearchAsyTask is only notified, not rebuilt.
					data_book.add(newdata_book.get(i));
				}
				adapter_book.notifyDataSetChanged();
				break;
			case 2:
				for(int i=0;newdata_author!=null && i<newdata_author.size();i++){
					data_author.add(newdata_author.get(i));
				}
				adapter_author.notifyDataSetChanged();
				break;
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			pbLoadMore.setVisibility(View.VISIBLE);
			txtLoadmore.setVisibility(View.GONE);
			super.onPreExecute();
		}
		
	}
	/**
	 * Runs a fresh search: the background step replaces data_book or data_author outright, and
	 * onPostExecute builds a new adapter and item-click handler for that result type.
	 */
	class SearchAsyTask extends AsyncTask<String, Integer, Integer>{

		@Override
		protected Integer doInBackground(String... params) {
			if(params[0].equals("书名")){
				 // Assigned off the UI thread; onPostExecute reads it only after doInBackground
				 // returns.
				 data_book=GetData.getSearchResultBook(keywords, page, pagesize);
				 return 1;
			}else{
				data_author=GetData.getSearchResultAuthor(keywords, page, pagesize);
				return 2;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			pbSearch.setVisibility(View.GONE);
			switch(result){
			case 1:
				// A failed search (null) keeps the list as it was.
				if(data_book==null) break;
				// LoadMore later appends to this same list and only notifies adapter_book, so this
				// is the list object all later pages grow.
				adapter_book=new AdapterList(Search.this,data_book);
				lvResult.setAdapter(adapter_book);
				lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CList current_item=(CList) parent.getItemAtPosition(position);
						// The chosen book's id reaches Book only through the shared preferences
						// key book_bookid, not through the intent.
						SharedPreferences myPreferences=getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE);
						SharedPreferences.Editor myEditor=myPreferences.edit();
						myEditor.putString("book_bookid",current_item.getBookID());
						myEditor.commit();
						Intent intent=new Intent(Search.this,Book.class);
						startActivity(intent);
					}
				});
				break;
			case 2:
				if(data_author==null) break;
				adapter_author=new AdapterListAuthor(Search.this,data_author);
				lvResult.setAdapter(adapter_author);
				lvResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						CAuthor current_item=(CAuthor) parent.getItemAtPosition(position);
						SharedPreferences myPreferences=getSharedPreferences(Config.PREFERENCE_NAME, MODE_PRIVATE);
						SharedPreferences.Editor myEditor=myPreferences.edit();
						// Sets up ListBook to show this author's books from page 1 with 20 per
						// page. parseInt throws NumberFormatException if the author id is not
						// numeric.
						myEditor.putInt("listbook_pagesize", 20);
						myEditor.putInt("listbook_page", 1);
						myEditor.putInt("listbook_id", Integer.parseInt(current_item.getAuthorID()));
						myEditor.putInt("listbook_urlmodel", URLModel.LIST_BY_AUTHORID);
						myEditor.putInt("listview_pos", 0);
						myEditor.putInt("from_activity", 2);//2代表from_search
						myEditor.commit();
						Intent intent=new Intent(Search.this,ListBook.class);
						startActivity(intent);
					}
				});
				break;
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Shows the search progress bar, which onPostExecute hides whatever the result.
			pbSearch.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
	}

}
