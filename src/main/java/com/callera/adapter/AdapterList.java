/*
 * Adapts a list of CList entries to list rows showing title, author, category,
 * view/download/recommend counts, a five-star score and a cover image loaded from the server. Rows
 * alternate their background color by position. Each row reuses a recycled view when one is
 * offered.
 */
package com.callera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.callera.config.Config;
import com.callera.xml.classtable.CList;
import com.github.droidfu.widgets.WebImageView;
import com.obrivan.bookshelf.R;

import java.util.List;

public class AdapterList extends BaseAdapter{
	private List<CList> items;
	private LayoutInflater myLayoutInflater;
	

	public AdapterList(Context c,List<CList> data)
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
	public Object getItem(int arg0) {
		return items.get(arg0);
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
	        	v=myLayoutInflater.inflate(R.layout.item_listbook, null);
	        }else{
	        	v=convertView;  
	        }
	        //奇偶行交替背景色
			int color = 0xffc5c6ba;
	       
	        // Even positions (0, 2, 4) get 0xffe8e8e2 and odd ones keep 0xffc5c6ba. The color is
	        // set on every call because a recycled view still carries the color of the row it
	        // showed before.
	        int a= position%2;
	        if(a==0){
	        	color = 0xffe8e8e2;
	        }
	        v.setBackgroundColor(color);
        	
	        TextView txtBookName = (TextView)v.findViewById(R.id.txtTitle);
	        TextView txtAuthorName = (TextView)v.findViewById(R.id.txtAuthorName);
	        TextView txtClassName = (TextView)v.findViewById(R.id.txtClassName);
	        TextView txtNum = (TextView)v.findViewById(R.id.txtNum);
	        
	        RatingBar rbScore = (RatingBar)v.findViewById(R.id.rbScore);
	        
	        CList cList = items.get(position);
	        txtBookName.setText(cList.getBookName());
	        txtAuthorName.setText(cList.getAuthorName());
	        txtClassName.setText(cList.getClassName());
	        txtNum.setText("浏览："+cList.getShowNum()
	        		+" 下载:"+cList.getDownloadNum()+" 推荐:"+cList.getRecommendNum());
	        
	        rbScore.setNumStars(5);
	        // The score string must parse as a whole number. A value such as "4.5", or null,
	        // throws, and the bar falls back to 3 stars.
	        try{
	        	rbScore.setRating(Integer.valueOf(cList.getScore()));
	        }catch(Exception ex){
	        	rbScore.setRating(3);
	        }
	        
	        WebImageView imageView = (WebImageView) v.findViewById(R.id.imgCover);
	        // The cover path is appended to Config.DOMAIN to form the full URL. loadImage then
	        // starts fetching it into the WebImageView.
	        imageView.setImageUrl(Config.DOMAIN+cList.getCover());
	        imageView.loadImage();
		}
        return v;
	}

}
