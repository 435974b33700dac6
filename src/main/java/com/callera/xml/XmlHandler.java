/*
 * Parses the server's XML into typed records through one generic SAX handler. A <row> start
 * creates a record with its no-argument constructor. Each child element's text goes to the public
 * setter whose name equals "set" plus the tag, ignoring case. A </row> end appends the record to
 * the list. The public subclasses only fix the record type, and BookHandler also hands back the
 * first record.
 */
package com.callera.xml;

import com.callera.xml.classtable.CAuthor;
import com.callera.xml.classtable.CBook;
import com.callera.xml.classtable.CClass;
import com.callera.xml.classtable.CComment;
import com.callera.xml.classtable.CList;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handlers for the server's pages: each <row> element is one record, and each of its child
 * elements one field, named like the record's field without the underscore (bookid, bookname, ...).
 */
public class XmlHandler {

	private static class RowHandler<T> extends DefaultHandler {
		private final Class<T> type;
		protected List<T> data = new ArrayList<T>();
		private T row;
		/**
		 * Cleared at every start tag, so when an end tag arrives it holds the text seen since the
		 * last element began.
		 */
		private StringBuilder text = new StringBuilder();

		RowHandler(Class<T> type) {
			this.type = type;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			if (qName.equals("row")) {
				try {
					row = type.getDeclaredConstructor().newInstance();
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}
			text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			if (qName.equals("row")) {
				data.add(row);
				row = null;
			} else if (row != null) {
				for (Method m : type.getMethods()) {
					if (m.getName().equalsIgnoreCase("set" + qName)) {
						try {
							// Values are always passed as Strings, so a matching setter with
							// another parameter type makes invoke throw, rethrown as
							// IllegalStateException.
							m.invoke(row, text.toString());
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
					}
				}
			}
		}

		public List<T> getData() {
			return data;
		}
	}

	public static class ListHandler extends RowHandler<CList> {
		public ListHandler() {
			super(CList.class);
		}
	}

	public static class ListAuthorHandler extends RowHandler<CAuthor> {
		public ListAuthorHandler() {
			super(CAuthor.class);
		}
	}

	public static class ListClassHandler extends RowHandler<CClass> {
		public ListClassHandler() {
			super(CClass.class);
		}
	}

	public static class CommentHandler extends RowHandler<CComment> {
		public CommentHandler() {
			super(CComment.class);
		}
	}

	public static class BookHandler extends RowHandler<CBook> {
		public BookHandler() {
			super(CBook.class);
		}

		//没有记录时返回null
		public CBook getBook() {
			return data.isEmpty() ? null : data.get(0);
		}
	}
}
