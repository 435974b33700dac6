/*
 * Fills a ListView with author rows from the list passed to the constructor. getCount and getItem
 * read that list, and the position doubles as the row id. getView fills item_listauthor with the
 * author's name and a book count: getBookNum() of 4 appears as "共4本", four books in total.
 */
package com.callera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callera.xml.classtable.CAuthor;
import com.obrivan.bookshelf.R;

import java.util.List;

/**
 * Author rows: the author's name and number of books.
 */
public class AdapterListAuthor extends BaseAdapter{
	/**
	 * The caller's list itself, not a copy, so its later edits show up here.
	 */
	private List<CAuthor> items;
	private LayoutInflater myLayoutInflater;
	

	public AdapterListAuthor(Context c,List<CAuthor> data)
	{
		super();
		this.myLayoutInflater=LayoutInflater.from(c);
		this.items=data;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;  
        // A recycled row is refilled rather than inflated again, and both of its text views are
        // overwritten for the new position.
        if(convertView==null){
        	v=myLayoutInflater.inflate(R.layout.item_listauthor, null);
        }else{
        	v=convertView;  
        }
        TextView txtAuthor = (TextView)v.findViewById(R.id.txtAuthor);
        TextView txtBookNum = (TextView)v.findViewById(R.id.txtBookNum);
        CAuthor cAuthor = items.get(position);
        txtAuthor.setText(cAuthor.getAuthorName());
        txtBookNum.setText("共"+cAuthor.getBookNum()+"本");
        return v;
	}

}
