/*
 * Stand-in for the game's outside servers, for runs and tests on this machine only. It listens on
 * 127.0.0.1:80; the JVM's hosts file (stubs/hosts, -Djdk.net.hosts.file) points the names here.
 *  - crossword-bases.example, the bases server: GET /bases/bases/list.txt and /bases/bases/<file>
 *    send the files of stubs/crosswordservers/bases (windows-1251); GET /bases/stat.php?a=<line>
 *    appends the statistics line to STAT_LOG and answers "ok". The line comes unescaped (only
 *    spaces as %20), so the request is read as it is, with no URI parser.
 *  - ratings.example, the ratings server: GET /bases/ratings/?a=login&b=pass&c=rating registers a
 *    new login or updates the rating when the password matches ("ok"), and answers "_taken" when
 *    the login has another password ("_" when it is empty or holds '_'); GET /bases/ratings/c.txt
 *    lists login_rating lines, best first. Players are kept as long as it runs.
 *  - m.google.com, the connectivity check: GET / answers 200.
 * By hand, from the project folder (as root, for port 80): java stubs/crosswordservers/CrosswordServers.java
 * Tests call start() (it does nothing while it runs in this JVM) and stop().
 */
package crosswordservers;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.StandardSocketOptions;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrosswordServers {
	public static final File DIR = new File("stubs/crosswordservers/bases");
	public static final File STAT_LOG = new File(System.getProperty("java.io.tmpdir"), "crossword-stat.log");
	static final String NAME = "crossword-servers";
	static final Charset CP1251 = Charset.forName("windows-1251");

	static final Map<String, String> passwords = new HashMap<>();
	static final Map<String, Integer> ratings = new HashMap<>();

	public static void main(String[] args) throws Exception {
		Thread t = start();
		System.out.println("Crossword servers stand-in on 127.0.0.1:80, bases from " + DIR.getAbsolutePath()
				+ ", statistics to " + STAT_LOG);
		t.join();
	}

	/** Starts the server thread unless one runs in this JVM (found by its name, whatever loaded this class). */
	public static synchronized Thread start() throws IOException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals(NAME) && t.isAlive())
				return t;
		ServerSocketChannel server = ServerSocketChannel.open();
		server.setOption(StandardSocketOptions.SO_REUSEADDR, true);
		server.bind(new InetSocketAddress("127.0.0.1", 80));
		Thread t = new Thread(() -> serve(server), NAME);
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Interrupting the thread closes its channel, so the port is free once it ends. */
	public static synchronized void stop() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals(NAME)) {
				t.interrupt();
				t.join();
			}
	}

	static void serve(ServerSocketChannel server) {
		try (server) {
			while (true) {
				try (SocketChannel ch = server.accept()) {
					answer(ch.socket());
				} catch (AsynchronousCloseException e) {
					return;
				} catch (IOException e) {
					// a client that went away
				}
			}
		} catch (IOException e) {
		}
	}

	static void answer(Socket s) throws IOException {
		s.setSoTimeout(5000);
		InputStream in = new BufferedInputStream(s.getInputStream());
		// The head as bytes, one char each: the request line is taken as it came.
		StringBuilder head = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0) {
			head.append((char) c);
			if (c == '\n' && head.toString().endsWith("\r\n\r\n"))
				break;
		}
		String line = head.toString().split("\r\n", 2)[0];
		int sp = line.indexOf(' '), end = line.lastIndexOf(" HTTP/");
		String target = sp < 0 || end <= sp ? "" : line.substring(sp + 1, end);
		String path = target, query = "";
		int q = target.indexOf('?');
		if (q >= 0) {
			path = target.substring(0, q);
			query = target.substring(q + 1);
		}
		int code = 200;
		byte[] body;
		if (path.equals("/")) {
			body = "ok\n".getBytes(CP1251);
		} else if (path.equals("/bases/stat.php")) {
			String stat = query.startsWith("a=") ? decode(query.substring(2)) : decode(query);
			synchronized (CrosswordServers.class) {
				try (OutputStream log = new FileOutputStream(STAT_LOG, true)) {
					log.write((stat + "\n").getBytes(StandardCharsets.UTF_8));
				}
			}
			body = "ok\n".getBytes(CP1251);
		} else if (path.startsWith("/bases/bases/") && path.indexOf('/', 13) < 0
				&& new File(DIR, path.substring(13)).isFile()) {
			body = Files.readAllBytes(new File(DIR, path.substring(13)).toPath());
		} else if (path.equals("/bases/ratings/") || path.equals("/bases/ratings")) {
			body = (register(query) + "\n").getBytes(CP1251);
		} else if (path.equals("/bases/ratings/c.txt")) {
			body = table().getBytes(CP1251);
		} else {
			code = 404;
			body = "not found\n".getBytes(CP1251);
		}
		OutputStream out = s.getOutputStream();
		out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\nContent-Type: text/plain; charset=windows-1251\r\n"
				+ "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	static synchronized String register(String query) {
		Map<String, String> p = new HashMap<>();
		for (String pair : query.split("&")) {
			int e = pair.indexOf('=');
			if (e > 0)
				p.put(pair.substring(0, e), decode(pair.substring(e + 1)));
		}
		String login = p.getOrDefault("a", ""), pass = p.getOrDefault("b", "");
		int rating;
		try {
			rating = Integer.parseInt(p.getOrDefault("c", "0").trim());
		} catch (NumberFormatException e) {
			return "_";
		}
		if (login.isEmpty() || login.indexOf('_') >= 0)
			return "_";
		if (passwords.containsKey(login) && !passwords.get(login).equals(pass))
			return "_taken";
		passwords.put(login, pass);
		ratings.put(login, rating);
		return "ok";
	}

	static synchronized String table() {
		List<String> logins = new ArrayList<>(ratings.keySet());
		logins.sort((a, b) -> ratings.get(b) - ratings.get(a));
		StringBuilder sb = new StringBuilder();
		for (String l : logins)
			sb.append(l).append('_').append(ratings.get(l)).append('\n');
		return sb.toString();
	}

	/** %hh to its byte, any other char kept as the byte it came as; the bytes read as UTF-8. */
	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
					&& Character.digit(s.charAt(i + 2), 16) >= 0) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else
				b.write(c);
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}
}
