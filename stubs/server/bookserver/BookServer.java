// Replacement for the online book library's server (book.reader.example, abook.reader.example,
// library.example), which can't be had here. It answers on 127.0.0.1:80 from catalog.txt beside it:
// the XML list pages, one book's record, the counters, the update record, the book and cover files
// and the two HTML pages. Counts change in memory only.
package bookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class BookServer {
	private static final String DIR = "stubs/server/";
	private static final String RAW = "src/main/res/raw/";
	private static HttpServer server;
	private final Map<String, List<Map<String, String>>> tables = new HashMap<>();

	/** Starts the server once; one that already listens (from another class loader) is kept. */
	public static synchronized void start() throws IOException {
		if (server != null) return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			return;
		}
		BookServer books = new BookServer();
		books.load();
		server.createContext("/", books::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private void load() throws IOException {
		Map<String, String[]> headers = new HashMap<>();
		for (String line : Files.readAllLines(Paths.get(DIR + "catalog.txt"))) {
			String kind = line.substring(0, line.indexOf(':'));
			String[] values = line.substring(kind.length() + 1).split("\\|", -1);
			if (!headers.containsKey(kind)) {
				headers.put(kind, values);
				tables.put(kind, new ArrayList<>());
				continue;
			}
			Map<String, String> row = new LinkedHashMap<>();
			for (int i = 0; i < values.length; i++) row.put(headers.get(kind)[i], values[i]);
			tables.get(kind).add(row);
		}
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		// Split by hand: a request for "//books/..." would read "books" as a host name.
		String[] target = ex.getRequestURI().toString().split("\\?", 2);
		String path = target[0].replaceAll("/+", "/");
		Map<String, String> q = query(target.length > 1 ? target[1] : null);
		int size = num(q.get("pagesize"), 10), page = num(q.get("page"), 1);
		try {
			if (path.equals("/ListClass.aspx")) {
				List<Map<String, String>> rows = new ArrayList<>();
				for (Map<String, String> c : tables.get("class")) {
					List<Map<String, String>> in = books(b -> b.get("classid").equals(c.get("classid")));
					Map<String, String> row = new LinkedHashMap<>(c);
					row.put("num", String.valueOf(in.size()));
					row.put("bookname", in.isEmpty() ? "" : in.get(0).get("bookname"));
					row.put("cover", in.isEmpty() ? "" : "books/" + in.get(0).get("bookid") + "/cover.jpg");
					rows.add(row);
				}
				xml(ex, rows);
			} else if (path.equals("/ListByClassID.aspx")) {
				// type names a list order the app always sends as 1; the catalogue's order is kept.
				xml(ex, page(books(b -> b.get("classid").equals(q.get("classid"))), size, page));
			} else if (path.equals("/ListByAuthorID.aspx")) {
				xml(ex, page(books(b -> b.get("authorid").equals(q.get("authorid"))), size, page));
			} else if (path.equals("/ListByAlbumID.aspx")) {
				xml(ex, page(books(b -> b.get("albumid").equals(q.get("albumid"))), size, page));
			} else if (path.equals("/ListAuthor.aspx")) {
				xml(ex, page(authors(""), size, page));
			} else if (path.equals("/search.aspx")) {
				String k = q.getOrDefault("k", "");
				xml(ex, page("2".equals(q.get("type")) ? authors(k) : books(b -> b.get("bookname").contains(k)), size, page));
			} else if (path.equals("/bookcomment.aspx")) {
				List<Map<String, String>> rows = new ArrayList<>();
				for (Map<String, String> c : tables.get("comment"))
					if (c.get("bookid").equals(q.get("bookid"))) rows.add(c);
				xml(ex, page(rows, size, page));
			} else if (path.equals("/book.aspx")) {
				Map<String, String> book = find(q.get("bookid"));
				List<Map<String, String>> rows = new ArrayList<>();
				if (book != null) {
					Map<String, String> row = listRow(book);
					row.put("authorid", book.get("authorid"));
					row.put("classid", book.get("classid"));
					row.put("albumid", book.get("albumid"));
					row.put("size", book.get("size"));
					row.put("description", book.get("description"));
					row.put("username", book.get("username"));
					row.put("filepath", "books/" + book.get("bookid") + "/book.epub");
					row.put("filelength", String.valueOf(Files.size(Paths.get(RAW + "book.epub"))));
					rows.add(row);
				}
				send(ex, book == null ? 404 : 200, "text/xml", toXml(rows));
			} else if (path.equals("/post/postdata.aspx")) {
				Map<String, String> book = find(q.get("bookid"));
				String field = "1".equals(q.get("type")) ? "downloadnum" : "2".equals(q.get("type")) ? "recommendnum" : null;
				if (book == null || field == null) {
					send(ex, 404, "text/plain", "not found");
				} else {
					book.put(field, String.valueOf(Integer.parseInt(book.get(field)) + 1));
					send(ex, 200, "text/plain", "ok");
				}
			} else if (path.equals("/get/getUpdate.aspx")) {
				Map<String, String> v = tables.get("version").get(0);
				send(ex, 200, "text/plain", "Version:" + v.get("version") + ";Name:" + v.get("name") + ";Url:"
						+ v.get("url") + ";Description:" + v.get("description"));
			} else if (path.matches("/books/\\d+/(book\\.epub|cover\\.jpg)") && find(path.split("/")[2]) != null) {
				String file = path.substring(path.lastIndexOf('/') + 1);
				send(ex, 200, file.endsWith(".jpg") ? "image/jpeg" : "application/epub+zip",
						Files.readAllBytes(Paths.get(RAW + file)));
			} else if (path.equals("/mob/Index.aspx") || path.equals("/mobIndex.aspx")) {
				boolean library = path.equals("/mob/Index.aspx");
				StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>书库</title></head><body>");
				if (library) html.append("<p><a href=\"javascript:backgroundMethod.gotoOldLibrary()\">分类浏览</a></p>");
				for (Map<String, String> b : books(b -> true)) {
					html.append("<p><b>").append(b.get("bookname")).append("</b> ").append(author(b)).append(" 下载:")
							.append(b.get("downloadnum")).append(" 推荐:").append(b.get("recommendnum"));
					if (library) html.append(" <a href=\"javascript:backgroundMethod.downloadFiles(").append(b.get("bookid"))
							.append(")\">下载</a> <a href=\"javascript:backgroundMethod.addRecommend(").append(b.get("bookid"))
							.append(")\">推荐</a>");
					html.append("</p>");
				}
				send(ex, 200, "text/html; charset=utf-8", html.append("</body></html>").toString());
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e));
		}
	}

	private Map<String, String> find(String bookID) {
		for (Map<String, String> b : tables.get("book")) if (b.get("bookid").equals(bookID)) return b;
		return null;
	}

	private String author(Map<String, String> book) {
		for (Map<String, String> a : tables.get("author"))
			if (a.get("authorid").equals(book.get("authorid"))) return a.get("authorname");
		return "";
	}

	private List<Map<String, String>> books(Predicate<Map<String, String>> filter) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> b : tables.get("book")) if (filter.test(b)) rows.add(listRow(b));
		return rows;
	}

	/** A book as list pages show it: names joined in, cover path and comment count derived. */
	private Map<String, String> listRow(Map<String, String> b) {
		Map<String, String> row = new LinkedHashMap<>();
		for (String key : new String[] { "bookid", "bookname", "score", "downloadnum", "recommendnum", "pubdate", "shownum" })
			row.put(key, b.get(key));
		row.put("authorname", author(b));
		for (Map<String, String> c : tables.get("class"))
			if (c.get("classid").equals(b.get("classid"))) row.put("classname", c.get("classname"));
		row.put("cover", "books/" + b.get("bookid") + "/cover.jpg");
		int comments = 0;
		for (Map<String, String> c : tables.get("comment")) if (c.get("bookid").equals(b.get("bookid"))) comments++;
		row.put("commentnum", String.valueOf(comments));
		return row;
	}

	private List<Map<String, String>> authors(String k) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (Map<String, String> a : tables.get("author")) {
			if (!a.get("authorname").contains(k)) continue;
			Map<String, String> row = new LinkedHashMap<>(a);
			row.put("booknum", String.valueOf(books(b -> b.get("authorid").equals(a.get("authorid"))).size()));
			rows.add(row);
		}
		return rows;
	}

	/** One page of rows, each carrying pagesize, page, pagenum (pages in all), num (rows in all) and rownum. */
	private static List<Map<String, String>> page(List<Map<String, String>> all, int size, int page) {
		List<Map<String, String>> rows = new ArrayList<>();
		int pages = Math.max(1, (all.size() + size - 1) / size);
		for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.size(), page * size); i++) {
			Map<String, String> row = new LinkedHashMap<>(all.get(i));
			row.put("pagesize", String.valueOf(size));
			row.put("page", String.valueOf(page));
			row.put("pagenum", String.valueOf(pages));
			row.put("num", String.valueOf(all.size()));
			row.put("rownum", String.valueOf(i + 1));
			rows.add(row);
		}
		return rows;
	}

	private static String toXml(List<Map<String, String>> rows) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><rows>");
		for (Map<String, String> row : rows) {
			xml.append("<row>");
			for (Map.Entry<String, String> e : row.entrySet())
				xml.append('<').append(e.getKey()).append('>')
						.append(e.getValue().replace("&", "&amp;").replace("<", "&lt;"))
						.append("</").append(e.getKey()).append('>');
			xml.append("</row>");
		}
		return xml.append("</rows>").toString();
	}

	private static void xml(HttpExchange ex, List<Map<String, String>> rows) throws IOException {
		send(ex, 200, "text/xml", toXml(rows));
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(code, head ? -1 : body.length);
		if (!head) {
			OutputStream os = ex.getResponseBody();
			os.write(body);
		}
		ex.close();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	private static int num(String value, int fallback) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
