/*
 * Fetches data from the book server and turns it into model objects. sendGetRequestAndGet returns
 * a raw response body. Each other method fills a Config URL template, opens the URL, and streams
 * the reply through a SAX reader whose content handler collects the results. The parse methods
 * share one pattern: external entities are switched off, the input stream is closed after parsing
 * whether or not parsing succeeds, and an exception along the way yields null instead of being
 * thrown. Callers must therefore treat null as failure and a non-null value as the handler's
 * result.
 */
package com.callera.config;

import com.callera.xml.XmlHandler.BookHandler;
import com.callera.xml.XmlHandler.CommentHandler;
import com.callera.xml.XmlHandler.ListAuthorHandler;
import com.callera.xml.XmlHandler.ListClassHandler;
import com.callera.xml.XmlHandler.ListHandler;
import com.callera.xml.classtable.CAuthor;
import com.callera.xml.classtable.CBook;
import com.callera.xml.classtable.CClass;
import com.callera.xml.classtable.CComment;
import com.callera.xml.classtable.CList;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class GetData {
	/**
	 * Returns the body decoded as UTF-8, an empty string if execute gives no response, or null if
	 * executing or reading fails; a path HttpGet cannot parse throws before the try is entered.
	 */
	public static String sendGetRequestAndGet(String path) throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(path);
		String temp = "";
		try {
			HttpResponse response = httpClient.execute(get);
			if (response != null) {
				temp = EntityUtils.toString(response.getEntity(), "utf-8");
			}
		} catch (Exception e) {
			temp = null;
		} finally {
			// Shut down in finally so the client's connections are released on success and failure
			// alike.
			httpClient.getConnectionManager().shutdown();
		}

		return temp;
	}
	
	/**
	 * urlModel picks the template from URLModel, and an unknown value falls back to the class-ID
	 * template. sid, sPage and sPageSize replace placeholders verbatim, and sType is used only by
	 * the class-ID template.
	 */
	public static List<CList> getListBookData(int urlModel,String sid,String sPage,String sPageSize,String sType) {
		List<CList> listLine = new ArrayList<CList>();
		String surl;
		try {			
			switch(urlModel){
			case URLModel.LIST_BY_AUTHORID://作者
				surl = Config.LIST_BY_AUTHORID.replace("@authorid", sid)
						.replace("@pagesize", sPageSize)
						.replace("@@page", sPage);
				break;
			case URLModel.LIST_BY_ALBUMID://专辑
				surl = Config.LIST_BY_ALBUMID.replace("@albumid", sid)
						.replace("@pagesize", sPageSize)
						.replace("@@page", sPage);
				break;
			case URLModel.LIST_BY_CLASSID://分类id
				surl = Config.LIST_BY_CLASSID.replace("@classid", sid)
						.replace("@pagesize", sPageSize)
						.replace("@@page", sPage)
						.replace("@type", sType);
				break;
			default://分类id
				surl = Config.LIST_BY_CLASSID.replace("@classid", sid)
				.replace("@pagesize", sPageSize)
				.replace("@@page", sPage)
				.replace("@type", sType);
				break;
			}
			// Throws MalformedURLException if a substituted value breaks the URL, which the outer
			// catch turns into null.
			URL url = new URL(surl);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			ListHandler handler = new ListHandler();
			xr.setContentHandler(handler);

			InputSource is = new InputSource(url.openStream());
			try {
				xr.parse(is);
			} finally {
				// Closed in finally so a parse error does not leave the stream open; the exception
				// still reaches the outer catch.
				is.getByteStream().close();
			}
			listLine = handler.getData();

		} catch (Exception ee) {
			// A malformed URL, a network error and bad XML all give null, so callers cannot tell
			// the causes apart.
			listLine = null;
			return null;
		}
		return listLine;
	}
	
	/**
	 * Takes a complete URL, so the caller must already have filled any placeholders, such as those
	 * in LISTAUTHOR_URL.
	 */
	public static List<CAuthor> getListAuthorData(String surl) {
		List<CAuthor> listLine = new ArrayList<CAuthor>();
		try {
			URL url = new URL(surl);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			ListAuthorHandler handler = new ListAuthorHandler();
			xr.setContentHandler(handler);

			InputSource is = new InputSource(url.openStream());
			try {
				xr.parse(is);
			} finally {
				is.getByteStream().close();
			}
			listLine = handler.getData();

		} catch (Exception ee) {
			listLine = null;
			return null;
		}
		return listLine;
	}
	
	/**
	 * Requests the fixed category list, so no placeholders are involved.
	 */
	public static List<CClass> getListClassData() {
		List<CClass> listLine = new ArrayList<CClass>();
		try {
			URL url = new URL(Config.LISTCLASS_URL);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			ListClassHandler handler = new ListClassHandler();
			xr.setContentHandler(handler);

			InputSource is = new InputSource(url.openStream());
			try {
				xr.parse(is);
			} finally {
				is.getByteStream().close();
			}
			listLine = handler.getData();

		} catch (Exception ee) {
			listLine = null;
			return null;
		}
		return listLine;
	}
	
	/**
	 * Returns the single book built by the handler, or null on any failure.
	 */
	public static CBook getBook(String sBookID) {
		CBook book = new CBook();
		try {
			URL url = new URL(Config.BOOK_URL.replace("@bookid", sBookID));
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			BookHandler handler = new BookHandler();
			xr.setContentHandler(handler);

			InputSource is = new InputSource(url.openStream());
			try {
				xr.parse(is);
			} finally {
				is.getByteStream().close();
			}
			book = handler.getBook();

		} catch (Exception ee) {
			book = null;
			return null;
		}
		return book;
	}
	
	public static List<CComment> getBookComment(String sBookID,int iPage,int iPageSize) {
		List<CComment> listLine = new ArrayList<CComment>();
		try {
			// Page and page size arrive as ints and are converted with String.valueOf; e.g. page 2
			// and size 10 yield page=2 and pagesize=10.
			String sUrl = Config.BOOK_COMMENT_URL.replace("@bookid", sBookID).replace("@@page", String.valueOf(iPage)).
			replace("@pagesize", String.valueOf(iPageSize));
			URL url = new URL(sUrl);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			CommentHandler handler = new CommentHandler();
			xr.setContentHandler(handler);

			InputSource is = new InputSource(url.openStream());
			try {
				xr.parse(is);
			} finally {
				is.getByteStream().close();
			}
			listLine = handler.getData();

		} catch (Exception ee) {
			listLine = null;
			return null;
		}
		return listLine;
	}
	
	public static List<CList> getSearchResultBook(String params,int page,int pagesize)
	{
		List<CList> listLine = new ArrayList<CList>();
		String surl;
		try {			
		
			// The keyword is URL-encoded as UTF-8 so spaces and non-ASCII text survive in the
			// query; e.g. "a b" becomes a+b. Type 1 is paired with ListHandler, so the reply is
			// read as a book list.
			surl = Config.URL_SEARCH.replace("@type", "1")
					.replace("@k", URLEncoder.encode(params,"utf-8"))
					.replace("@pagesize", String.valueOf(pagesize))
					.replace("@@page", String.valueOf(page));
		
			URL url = new URL(surl);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			ListHandler handler = new ListHandler();
			xr.setContentHandler(handler);

			InputSource is = new InputSource(url.openStream());
			try {
				xr.parse(is);
			} finally {
				is.getByteStream().close();
			}
			listLine = handler.getData();

		} catch (Exception ee) {
			listLine = null;
			return null;
		}
		return listLine;
	}
	
	public static List<CAuthor> getSearchResultAuthor(String params,int page,int pagesize)
	{
		List<CAuthor> listLine = new ArrayList<CAuthor>();
		String surl;
		try {			
		
			// Same request as getSearchResultBook but with type 2, and the reply is parsed by
			// ListAuthorHandler into authors.
			surl = Config.URL_SEARCH.replace("@type", "2")
					.replace("@k", URLEncoder.encode(params,"utf-8"))
					.replace("@pagesize", String.valueOf(pagesize))
					.replace("@@page", String.valueOf(page));
		
			URL url = new URL(surl);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			ListAuthorHandler handler = new ListAuthorHandler();
			xr.setContentHandler(handler);

			InputSource is = new InputSource(url.openStream());
			try {
				xr.parse(is);
			} finally {
				is.getByteStream().close();
			}
			listLine = handler.getData();

		} catch (Exception ee) {
			listLine = null;
			return null;
		}
		return listLine;
	}
}
