package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN, not part of the app: a small HTTP server on localhost for the remote hosts that the app's
 * shipped track data names. The real hosts are unknown; this server answers in their place.
 * It serves, for any folder path (e.g. {@code /audio41436/}):
 * <ul>
 * <li>{@code .../playlist.m3u}: an M3U playlist to expand, listing two track URLs on this server;</li>
 * <li>{@code .../*.wav}: a small audio file (a quarter second of a 440 Hz tone), for playback and downloads;</li>
 * <li>{@code .../stream}: the radio's live stream, an endless audio/mpeg body of silent MP3 frames;</li>
 * <li>{@code /7.html} (and {@code .../7.html}): the stream's SHOUTcast v1 status page
 * {@code <html><body>listeners,status,peak,max,unique,bitrate,song title</body></html>}.</li>
 * </ul>
 * Start: {@code java stubs/server/standin/StandInServer.java [port]} (default 8765, or the system property
 * {@code standin.port}). Tests start it in-process with {@link #start(int)}; on port 0 (a free port) they reach it
 * as the proxy for {@code http://localhost:8765/} (a {@link java.net.ProxySelector}), since it also answers
 * proxy-form requests ({@code GET http://localhost:8765/path}) by their path.
 */
public class StandInServer {
	/** The port the shipped track data names. */
	public static final int DEFAULT_PORT = 8765;

	/** The song title the status page reports. */
	public static final String SONG_TITLE = "Stand-in stream";

	private final HttpServer server;
	private final ExecutorService executor;

	private StandInServer(HttpServer server, ExecutorService executor) {
		this.server = server;
		this.executor = executor;
	}

	/**
	 * Starts a server on localhost.
	 * @param port the port, or 0 for a free one
	 * @return the running server
	 * @throws IOException if the port cannot be bound
	 */
	public static StandInServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ExecutorService executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in-http");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", StandInServer::handle);
		server.start();
		return new StandInServer(server, executor);
	}

	/**
	 * @return the port the server listens on
	 */
	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * Stops the server and its open streams.
	 */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String host = exchange.getRequestHeaders().getFirst("Host");

			if (host == null) {
				host = "localhost:" + exchange.getLocalAddress().getPort();
			}

			if (path.endsWith("/7.html")) {
				String page = "<html><body>1,1,3,100,2,128," + SONG_TITLE + "</body></html>";
				send(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".m3u")) {
				String folder = path.substring(0, path.lastIndexOf('/') + 1);
				String list = "#EXTM3U\n"
						+ "#EXTINF:1,Expanded track 1\n"
						+ "http://" + host + folder + "expanded1.wav\n"
						+ "#EXTINF:1,Expanded track 2\n"
						+ "http://" + host + folder + "expanded2.wav\n";
				send(exchange, 200, "audio/x-mpegurl", list.getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".wav")) {
				send(exchange, 200, "audio/wav", wav());
			} else if (path.endsWith("/stream")) {
				stream(exchange);
			} else {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			exchange.close();
		}
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(exchange.getRequestMethod())) {
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Sends silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz) at about real time until the client leaves. */
	private static void stream(HttpExchange exchange) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
		exchange.getResponseHeaders().set("icy-name", "Stand-in radio");
		exchange.getResponseHeaders().set("icy-br", "128");
		exchange.sendResponseHeaders(200, 0);
		byte[] frame = new byte[417];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0x64;
		byte[] second = new byte[frame.length * 38];
		for (int i = 0; i < 38; i++) {
			System.arraycopy(frame, 0, second, i * frame.length, frame.length);
		}
		try (OutputStream out = exchange.getResponseBody()) {
			while (!Thread.currentThread().isInterrupted()) {
				out.write(second);
				out.flush();
				Thread.sleep(1000);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// the client went away
		}
	}

	/** A quarter second of a 440 Hz tone, 8 kHz mono 16-bit PCM. */
	private static byte[] wav() {
		int rate = 8000;
		int samples = rate / 4;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeAscii(out, "RIFF");
		writeInt(out, 36 + samples * 2, 4);
		writeAscii(out, "WAVEfmt ");
		writeInt(out, 16, 4);
		writeInt(out, 1, 2);
		writeInt(out, 1, 2);
		writeInt(out, rate, 4);
		writeInt(out, rate * 2, 4);
		writeInt(out, 2, 2);
		writeInt(out, 16, 2);
		writeAscii(out, "data");
		writeInt(out, samples * 2, 4);
		for (int i = 0; i < samples; i++) {
			writeInt(out, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)), 2);
		}
		return out.toByteArray();
	}

	private static void writeAscii(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.US_ASCII);
		out.write(b, 0, b.length);
	}

	private static void writeInt(ByteArrayOutputStream out, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			out.write((value >> (8 * i)) & 0xFF);
		}
	}

	/**
	 * Runs the server until the process is stopped.
	 * @param args optional port
	 * @throws IOException if the port cannot be bound
	 */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0])
				: Integer.getInteger("standin.port", DEFAULT_PORT);
		StandInServer s = start(port);
		System.out.println("Stand-in server on http://localhost:" + s.getPort() + "/");
	}
}
