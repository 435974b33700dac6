/*
 * Adapts a list of CComment objects to comment rows. Each reused or newly inflated item view gets
 * the publication time, a numbered user line and an indented comment text.
 */
package com.callera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callera.xml.classtable.CComment;
import com.obrivan.bookshelf.R;

import java.util.List;

public class AdapterComment extends BaseAdapter{
	private List<CComment> items;
	private LayoutInflater myLayoutInflater;
	

	public AdapterComment(Context c,List<CComment> data)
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
		if(items!=null){
	        if(convertView==null){
	        	v=myLayoutInflater.inflate(R.layout.item_bookcomment, null);
	        }else{
	        	v=convertView;  
	        }
	        
	        TextView txtPubDate = (TextView)v.findViewById(R.id.txtPubDate);
	        TextView txtUserName = (TextView)v.findViewById(R.id.txtUserName);
	        TextView txtComment = (TextView)v.findViewById(R.id.txtComment);
	        
	        CComment cComment = items.get(position);
	        
	        // Six leading spaces indent the comment's first line.
	        txtComment.setText("      "+cComment.getComment());
	        // The T separator between date and time becomes a space, and the literal +08:00 suffix
	        // is removed. Any other offset stays in the shown text.
	        txtPubDate.setText(cComment.getPubDate().replace("T", " ").replace("+08:00",""));
	        // The row number and user name are joined with "# ", so row 3 reads "3# " followed by
	        // the user name.
	        txtUserName.setText(cComment.getRowNum()+"# "+cComment.getUserName());
		}
        return v;
	}

}
