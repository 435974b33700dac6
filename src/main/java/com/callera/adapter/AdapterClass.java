/*
 * Fills a ListView with category rows from the list passed to the constructor. getCount and
 * getItem read that list, and each row's id is simply its position. getView fills item_listclass
 * with the category name and a count line: getNum() of 3 shows as "共3本", meaning three books in
 * total.
 */
package com.callera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callera.xml.classtable.CClass;
import com.obrivan.bookshelf.R;

import java.util.List;

/**
 * Category rows: the category name and its number of books.
 */
public class AdapterClass extends BaseAdapter{
	/**
	 * Held by reference, not copied, so later changes to the caller's list change what getCount
	 * and getView report.
	 */
	private List<CClass> items;
	private LayoutInflater myLayoutInflater;
	

	public AdapterClass(Context c,List<CClass> data)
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
        // Reuses the recycled row when the list offers one, so only the first rows on screen are
        // ever inflated.
        if(convertView==null){
        	v=myLayoutInflater.inflate(R.layout.item_listclass, null);
        }else{
        	v=convertView;  
        }
        TextView txtClassName = (TextView)v.findViewById(R.id.txtClassName);
        TextView txtNum = (TextView)v.findViewById(R.id.txtNum);
        CClass cClass = items.get(position);
        txtClassName.setText(cClass.getClassName());
        txtNum.setText("共"+cClass.getNum()+"本");
        return v;
	}

}
