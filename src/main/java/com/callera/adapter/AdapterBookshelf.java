/*
 * Feeds locally stored books to an AdapterView, one row per CBook, showing its name and a cover
 * decoded from the book's local cover file. When that file can't be decoded, the row uses a
 * bundled default image. The adapter holds the caller's list by reference, so the count and rows
 * follow that list. A caller that changes the list needs notifyDataSetChanged to refresh the view.
 */
package com.callera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callera.xml.classtable.CBook;
import com.obrivan.bookshelf.R;

import java.util.List;

public class AdapterBookshelf extends BaseAdapter{
	private List<CBook> items;
	private LayoutInflater myLayoutInflater;
	/**
	 * Used only to reach resources for the default cover.
	 */
	private Context context;
	

	public AdapterBookshelf(Context c,List<CBook> data)
	{
		super();
		this.myLayoutInflater=LayoutInflater.from(c);
		this.items=data;
		context=c;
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
        // A recycled row is reused as it is, so every field it shows must be set again below for
        // this position.
        if(convertView==null){
        	v=myLayoutInflater.inflate(R.layout.item_bookshelf, null); 
        }else{
        	v=convertView;  
        }
      
        TextView txtBookName = (TextView)v.findViewById(R.id.txtBookName);
        
        ImageView imgCover   = (ImageView)v.findViewById(R.id.imgBookCover);
        CBook book = items.get(position);
        txtBookName.setText(book.getBookName());
        
        Bitmap bCoverBitmap=null;
        try{
        	// decodeFile returns null for a missing or unreadable path. Any thrown exception is
        	// swallowed and leaves the ImageView's current bitmap in place.
        	bCoverBitmap=BitmapFactory.decodeFile(book.getLocalCover());
            //本地封面不可用时使用默认封面
            if(bCoverBitmap==null){
            	bCoverBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.book_default_cover);
            }
            imgCover.setImageBitmap(bCoverBitmap);
        }catch(Exception ex){
        	
        }
        
        return v;
	}

}
