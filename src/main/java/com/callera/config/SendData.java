/*
 * Sends GET requests carrying a book ID to the URL_ADD_DOWNLOADNUM endpoint, where only whether
 * the call succeeds matters.
 */
package com.callera.config;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 提交数据工具类
 */
public class SendData {

	//发送GET请求，返回是否成功
	public static boolean sendGetRequest(String path) throws Exception{  

		   URL url = new URL(path);
		   HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		   //请求方法必须大写
		   conn.setRequestMethod("GET");
		   conn.setConnectTimeout(5000);
		   try {
		   // Only HTTP 200 counts as success. Any other code returns false, and connection errors
		   // propagate as exceptions.
		   if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
			return true;
		   } 
		   else{
			   return false;
		   }
		   } finally {
			   conn.disconnect();
		   }
		}
	
	/**
	 * Both methods call the same endpoint and differ only in type 1 or 2. Errors are logged and
	 * swallowed, and the boolean result is ignored.
	 */
	public static void addDownloadNum(String sBookID)
	{
		try {
			sendGetRequest(Config.URL_ADD_DOWNLOADNUM.replace("@bookid", sBookID).replace("@type", "1"));
				
		} catch (Exception e) {			
			Log.e("Reader", "提交服务器，下载次数+1时，出错");
		}
	}
	
	public static void addRecommendNum(String sBookID)
	{
		try {
			sendGetRequest(Config.URL_ADD_DOWNLOADNUM.replace("@bookid", sBookID).replace("@type", "2"));
				
		} catch (Exception e) {			
			Log.e("Reader", "提交服务器，bookid="+sBookID+"推荐次数+1时，出错");
		}
	}

}
