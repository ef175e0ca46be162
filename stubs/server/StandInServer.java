/*
 * Stand-in for the game's web servers, which are not this project's and which these machines cannot reach: one
 * HTTPS server on this machine (127.0.0.1, port 443, so it needs root or a lowered
 * net.ipv4.ip_unprivileged_port_start) for the two host names the game calls.
 *
 * - play.google.com: the rate dialog's connectivity request (GET /) gets 200 and a short page.
 * - games.example: a promo report (POST /tal/cq/clq.php or /earth3d/clq.php, a form-encoded body) gets "OK" when
 *   every field the game sends is in it, else 400 and "ERROR" with the missing fields.
 *
 * Start it from the project's root with `java stubs/server/StandInServer.java` (a single-file program; stop it with
 * Ctrl-C). On its first start it makes, under target/stand-in/, its key and self-signed certificate (keytool), a
 * trust store holding that certificate, and a hosts file that points the two names at 127.0.0.1. The start command
 * reads the last two with `-Pstand-in` (pom.xml: jdk.net.hosts.file and javax.net.ssl.trustStore).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	static final File DIR = new File("target/stand-in");
	static final String PASSWORD = "stand-in";
	/** The fields of GameScreen.reportStats. */
	static final String[] REPORT_FIELDS = {"instId2", "pkgNam", "pkgVrsC", "locLng", "globSec", "plId", "splId"};

	public static void main(String[] args) throws Exception {
		DIR.mkdirs();
		File keys = new File(DIR, "server.p12"), trust = new File(DIR, "trust.p12"), cert = new File(DIR, "server.cer");
		if (!keys.exists() || !trust.exists()) {
			keys.delete();
			trust.delete();
			keytool("-genkeypair", "-keystore", keys.getPath(), "-alias", "stand-in", "-keyalg", "RSA", "-validity", "30",
					"-dname", "CN=stand-in", "-ext", "SAN=dns:play.google.com,dns:games.example");
			keytool("-exportcert", "-keystore", keys.getPath(), "-alias", "stand-in", "-file", cert.getPath());
			keytool("-importcert", "-noprompt", "-keystore", trust.getPath(), "-alias", "stand-in", "-file", cert.getPath());
		}
		Files.writeString(new File(DIR, "hosts").toPath(), "127.0.0.1 localhost play.google.com games.example\n");

		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keys)) {
			store.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(store, PASSWORD.toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", StandInServer::answer);
		server.start();
		System.out.println("stand-in server at https://127.0.0.1:443 for play.google.com and games.example");
	}

	static void keytool(String... args) throws Exception {
		List<String> command = new ArrayList<>();
		command.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
		command.addAll(List.of(args));
		command.addAll(List.of("-storetype", "PKCS12", "-storepass", PASSWORD));
		if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0)
			throw new IllegalStateException("keytool " + args[0] + " failed");
	}

	static void answer(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		int code = 404;
		String reply = "not found";
		if (host.equals("play.google.com") && method.equals("GET") && path.equals("/")) {
			code = 200;
			reply = "<html><body>store</body></html>";
		} else if (host.equals("games.example") && method.equals("POST")
				&& (path.equals("/tal/cq/clq.php") || path.equals("/earth3d/clq.php"))) {
			Set<String> fields = new HashSet<>();
			for (String pair : body.split("&"))
				fields.add(URLDecoder.decode(pair.split("=", 2)[0], StandardCharsets.UTF_8));
			List<String> missing = new ArrayList<>();
			for (String field : REPORT_FIELDS)
				if (!fields.contains(field))
					missing.add(field);
			code = missing.isEmpty() ? 200 : 400;
			reply = missing.isEmpty() ? "OK" : "ERROR missing " + String.join(",", missing);
		}
		System.out.println(method + " https://" + host + path + (body.isEmpty() ? "" : " " + body) + " -> " + code + " " + reply);
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
