/*
 * Stand-in for the catalogue's content server, which can't be had here. It serves a folder:
 *   FOLDER/SOURCE/class.properties  one class (idx, class_name, class_type, cover_img,
 *                                   cover_shadow_img, ver, is_show, is_new, library_order)
 *   FOLDER/SOURCE/...               that class's content (page.xml, the pages, imgs/)
 *   FOLDER/app.properties           version_name and version_code of the latest app
 *   FOLDER/...                      any other file, served on GET by its path
 * It answers on the path alone, whatever the host:
 *   /ecatalogue/api/library.php                         the classes, as <class> elements
 *   /ecatalogue/data/zips/SOURCE.zip                    the class folder, zipped under SOURCE/
 *   /ecatalogue/data/update/SOURCE/update_file.php?ver=V  <dict> of the update's file name
 *                                                       (SOURCE_VER.zip) and size, when ver > V
 *   /ecatalogue/data/update/all_data/SOURCE_VER.zip     that update: the class zipped anew
 *   /catalogue/api/check_app_version_android.php        <ver os="android" name=.. code=..>
 * Run: java stubs/server/catalogue/CatalogueServer.java FOLDER [PORT]   (port 80 by default)
 */
package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CatalogueServer {
	static final String[] FIELDS = { "idx", "class_name", "class_type", "cover_img", "cover_shadow_img",
			"ver", "is_show", "is_new", "library_order" };

	final File root;
	HttpServer server;
	/** The paths asked for, in order, for a caller that watches the traffic. */
	public final List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();

	public CatalogueServer(File root) {
		this.root = root;
	}

	public static void main(String[] args) throws IOException {
		new CatalogueServer(new File(args[0])).start(args.length > 1 ? Integer.parseInt(args[1]) : 80);
	}

	public CatalogueServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
		((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
	}

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		requests.add(path);
		ex.getRequestBody().readAllBytes();
		byte[] body = null;
		String[] part = path.split("/");
		if (path.equals("/ecatalogue/api/library.php")) {
			body = library();
		} else if (path.startsWith("/ecatalogue/data/zips/") && path.endsWith(".zip")) {
			body = zipClass(part[4].replace(".zip", ""));
		} else if (path.startsWith("/ecatalogue/data/update/all_data/")) {
			body = zipUpdate(part[5].replace(".zip", ""));
		} else if (path.startsWith("/ecatalogue/data/update/") && path.endsWith("/update_file.php")) {
			body = updateFile(part[4], ex.getRequestURI().getQuery());
		} else if (path.equals("/catalogue/api/check_app_version_android.php")) {
			body = appVersion();
		} else if (ex.getRequestMethod().equals("GET") && new File(root, path).isFile()) {
			body = Files.readAllBytes(new File(root, path).toPath());
		}
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		}
		ex.close();
	}

	File[] classes() {
		File[] dirs = root.listFiles(f -> new File(f, "class.properties").isFile());
		Arrays.sort(dirs);
		return dirs;
	}

	static Properties props(File file) throws IOException {
		Properties p = new Properties();
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				p.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	byte[] library() throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><library>");
		for (File dir : classes()) {
			Properties p = props(new File(dir, "class.properties"));
			sb.append("<class>");
			for (String field : FIELDS) {
				sb.append('<').append(field).append('>').append(xml(p.getProperty(field, ""))).append("</").append(field).append('>');
			}
			sb.append("<source>").append(xml(dir.getName())).append("</source>");
			sb.append("<capacity>").append(zip(dir).length).append("</capacity></class>");
		}
		return sb.append("</library>").toString().getBytes(StandardCharsets.UTF_8);
	}

	byte[] zipClass(String source) throws IOException {
		File dir = new File(root, source);
		return new File(dir, "class.properties").isFile() ? zip(dir) : null;
	}

	/** The update NAME is SOURCE_VER of a class whose ver is VER. */
	byte[] zipUpdate(String name) throws IOException {
		for (File dir : classes()) {
			if (name.equals(dir.getName() + "_" + props(new File(dir, "class.properties")).getProperty("ver"))) {
				return zip(dir);
			}
		}
		return null;
	}

	byte[] updateFile(String source, String query) throws IOException {
		File dir = new File(root, source);
		if (!new File(dir, "class.properties").isFile()) {
			return null;
		}
		String ver = props(new File(dir, "class.properties")).getProperty("ver", "0");
		String since = query != null && query.startsWith("ver=") ? query.substring(4) : "0";
		if (Float.parseFloat(ver) <= Float.parseFloat(since)) {
			return new byte[0];
		}
		String name = source + "_" + ver + ".zip";
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><dict><string>" + xml(name) + "</string><string>"
				+ zip(dir).length + "</string></dict>").getBytes(StandardCharsets.UTF_8);
	}

	byte[] appVersion() throws IOException {
		Properties p = props(new File(root, "app.properties"));
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><vers><ver os=\"android\" name=\""
				+ xml(p.getProperty("version_name", "")) + "\" code=\"" + xml(p.getProperty("version_code", ""))
				+ "\"/></vers>").getBytes(StandardCharsets.UTF_8);
	}

	/** The class folder, less its class.properties, with entries under SOURCE/ and folders first. */
	static byte[] zip(File dir) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
			add(zos, dir, dir.getName() + "/");
		}
		return bytes.toByteArray();
	}

	static void add(ZipOutputStream zos, File dir, String prefix) throws IOException {
		zos.putNextEntry(new ZipEntry(prefix));
		File[] files = dir.listFiles();
		Arrays.sort(files);
		for (File f : files) {
			if (f.isDirectory()) {
				add(zos, f, prefix + f.getName() + "/");
			} else if (!f.getName().equals("class.properties")) {
				zos.putNextEntry(new ZipEntry(prefix + f.getName()));
				zos.write(Files.readAllBytes(f.toPath()));
			}
		}
	}
}
