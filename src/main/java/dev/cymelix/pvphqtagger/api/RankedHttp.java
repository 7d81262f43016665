/*
 * get waits on acquire, which polls through the single scheduler thread until the host's
 * rate-limit pause has ended, its start spacing has passed, and both a global and a per-host
 * permit are free. It then sends the request and releases both permits when it settles. Transport
 * errors become an empty Optional, while every HTTP status, 429 included, is handed back as a
 * Response for the caller to read. HOSTS holds one gate per host name, shared by all callers.
 */
package dev.cymelix.pvphqtagger.api;

import dev.cymelix.pvphqtagger.PvpHQTagger;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Shared HTTP gateway for the ranked-provider lookups. Caps in-flight requests per
 * host and globally, spaces request starts so a batch never bursts, parks workers on
 * a cheap scheduler instead of blocking a thread per request, and backs off when a
 * provider rate-limits us.
 */
public final class RankedHttp {
	private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(3);
	/**
	 * Used both as the request timeout and as the orTimeout bound on the whole exchange.
	 */
	private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(4);
	/**
	 * Three quick calls to one host start about 15 ms apart, at roughly t, t+15 ms and t+30 ms.
	 */
	private static final long HOST_SPACING_NS = TimeUnit.MILLISECONDS.toNanos(15);
	private static final int HOST_CONCURRENCY = 3;
	private static final int GLOBAL_CONCURRENCY = 12;
	/**
	 * After a 429, only that host's gate waits 8000 ms; other hosts go on as before.
	 */
	private static final long RATE_LIMIT_PAUSE_MS = 8_000;

	private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(runnable -> {
		final Thread thread = new Thread(runnable, "pvphq-http-gate");
		thread.setDaemon(true);
		return thread;
	});
	/**
	 * The pool size equals the global permit count, so each permitted request can get a thread.
	 */
	private static final ExecutorService HTTP_EXECUTOR = Executors.newFixedThreadPool(GLOBAL_CONCURRENCY, runnable -> {
		final Thread thread = new Thread(runnable, "pvphq-http");
		thread.setDaemon(true);
		return thread;
	});
	private static final HttpClient HTTP = HttpClient.newBuilder()
		.connectTimeout(CONNECT_TIMEOUT)
		.followRedirects(HttpClient.Redirect.NORMAL)
		.executor(HTTP_EXECUTOR)
		.build();
	private static final Semaphore GLOBAL = new Semaphore(GLOBAL_CONCURRENCY);
	private static final ConcurrentHashMap<String, HostGate> HOSTS = new ConcurrentHashMap<>();

	private RankedHttp() {
	}

	public record Response(int status, String body) {
	}

	public static CompletableFuture<Optional<Response>> get(URI uri) {
		final HttpRequest request = HttpRequest.newBuilder(uri)
			.timeout(REQUEST_TIMEOUT)
			.header("User-Agent", "UniversalTierTagger/1.0.0 (SampleDev; +https://tagger.example)")
			.header("Accept", "application/json")
			.GET()
			.build();

		return acquire(uri).thenCompose(ignored -> {
			final CompletableFuture<Optional<Response>> done = new CompletableFuture<>();
			HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString())
				.orTimeout(REQUEST_TIMEOUT.toMillis(), TimeUnit.MILLISECONDS)
				.whenComplete((response, error) -> {
					// Permits are returned first, on success and error alike, so a failed request
					// cannot use up a slot.
					release(uri);
					if (error != null) {
						PvpHQTagger.LOGGER.debug("Ranked HTTP failed for {}: {}", uri, unwrap(error).toString());
						done.complete(Optional.empty());
						return;
					}
					if (response.statusCode() == 429) {
						PvpHQTagger.LOGGER.warn("Ranked lookup rate-limited at {}, pausing briefly", uri.getHost());
						// The pause applies to requests that have not started yet; requests
						// already sent are not affected.
						gate(uri).pauseUntilMs.set(System.currentTimeMillis() + RATE_LIMIT_PAUSE_MS);
					}
					done.complete(Optional.of(new Response(response.statusCode(), response.body())));
				});
			return done;
		});
	}

	private static CompletableFuture<Void> acquire(URI uri) {
		final CompletableFuture<Void> future = new CompletableFuture<>();
		tryAcquire(gate(uri), future);
		return future;
	}

	private static void tryAcquire(HostGate gate, CompletableFuture<Void> future) {
		final long pauseMs = gate.pauseUntilMs.get() - System.currentTimeMillis();
		// The checks run in order: rate-limit pause, then spacing, then the global permit, then
		// the host permit.
		if (pauseMs > 0) {
			SCHEDULER.schedule(() -> tryAcquire(gate, future), pauseMs, TimeUnit.MILLISECONDS);
			return;
		}
		final long waitNs = gate.nextStartNs.get() - System.nanoTime();
		if (waitNs > 0) {
			// Converting nanoseconds to milliseconds rounds down, so 1 ms is added to keep the
			// retry from running early; a 14.6 ms wait becomes 15 ms.
			SCHEDULER.schedule(() -> tryAcquire(gate, future), TimeUnit.NANOSECONDS.toMillis(waitNs) + 1, TimeUnit.MILLISECONDS);
			return;
		}
		if (!GLOBAL.tryAcquire()) {
			SCHEDULER.schedule(() -> tryAcquire(gate, future), 5, TimeUnit.MILLISECONDS);
			return;
		}
		// When the host permit is not free, the global permit is released again so a blocked host
		// does not hold a global slot while it waits.
		if (!gate.concurrency.tryAcquire()) {
			GLOBAL.release();
			SCHEDULER.schedule(() -> tryAcquire(gate, future), 5, TimeUnit.MILLISECONDS);
			return;
		}
		// The spacing clock moves forward only once both permits are held.
		gate.nextStartNs.set(System.nanoTime() + HOST_SPACING_NS);
		future.complete(null);
	}

	private static void release(URI uri) {
		gate(uri).concurrency.release();
		GLOBAL.release();
	}

	private static HostGate gate(URI uri) {
		// A URI with no host uses the shared "" gate.
		final String host = uri.getHost() == null ? "" : uri.getHost();
		return HOSTS.computeIfAbsent(host, ignored -> new HostGate());
	}

	/**
	 * Removes the CompletionException wrapper so the log shows the real cause.
	 */
	private static Throwable unwrap(Throwable error) {
		return error instanceof CompletionException && error.getCause() != null
			? error.getCause()
			: error;
	}

	private static final class HostGate {
		private final Semaphore concurrency = new Semaphore(HOST_CONCURRENCY);
		private final AtomicLong nextStartNs = new AtomicLong();
		/**
		 * Zero means no pause, since the current time is always past it.
		 */
		private final AtomicLong pauseUntilMs = new AtomicLong();
	}
}
