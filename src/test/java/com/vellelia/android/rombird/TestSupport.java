package com.vellelia.android.rombird;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.vellelia.android.rombird.database.DatabaseHelper;
import com.vellelia.android.rombird.service.AppService;
import com.vellelia.android.rombird.service.AppService_;

import org.androidannotations.api.BackgroundExecutor;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in web API (stubs/server) once, and gives each test a fresh app.
 */
final class TestSupport {
	/** What the app's background work threw; on a device each of these stops the app. */
	static final List<Throwable> crashes = new CopyOnWriteArrayList<>();
	private static Process server;

	private TestSupport() {
	}

	static synchronized void startServer() throws Exception {
		if (listening(80) && listening(443)) {
			return;
		}
		server = new ProcessBuilder(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/server/ApiServer.java")
				.redirectErrorStream(true).redirectOutput(new File("target/api-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 300 && !(listening(80) && listening(443)); i++) {
			Thread.sleep(100);
		}
		if (!listening(80) || !listening(443)) {
			fail("the stand-in API server did not start: see target/api-server.log");
		}
	}

	/** The web API goes away, as when the network does; the next startServer brings it back. */
	static void stopServer() throws Exception {
		if (server == null) {
			fail("the stand-in API server was not started by the tests, so they can't stop it");
		}
		server.destroy();
		server.waitFor(20, TimeUnit.SECONDS);
		server = null;
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The app's singletons outlive a Robolectric test; each test starts with new ones. */
	static void resetApp() throws Exception {
		clear(AppService_.class, "instance_");
		clear(DatabaseHelper.class, "sInstance");
		crashes.clear();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
	}

	/** Waits until the app's queued database reads, API calls and writes are done, then for its UI. */
	static void settle() throws Exception {
		for (String serial : new String[] {AppService.CACHE, AppService.NETWORK, AppService.STORE}) {
			CompletableFuture<Void> done = new CompletableFuture<>();
			BackgroundExecutor.execute(() -> done.complete(null), "", serial);
			done.get(20, TimeUnit.SECONDS);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Signs in through LoginActivity as a user would; gives the activity once it has its answer. */
	static LoginActivity_ signIn(String email, String password) throws InterruptedException {
		ShadowToast.reset();
		final LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.sign_in).performClick();
		waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return login;
	}

	/** Runs the main looper until the condition holds, as the app's background work ends. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
