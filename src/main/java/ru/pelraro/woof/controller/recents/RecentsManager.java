/*
 * Prefetches media for the first recents that are muted. schedulePrefetch acts only while running
 * is set, and it uses busy and pending so that a request arriving during a pass queues one rerun
 * instead of starting a second pass. A pass copies the recents list and walks every ImageQuality
 * over the first 15 entries. After each download, restartPrefetch either serves the queued request
 * or scans again, and done ends the pass or starts the queued one. SingletonRecentPrefetcher
 * assigns the collaborator fields.
 */
package ru.pelraro.woof.controller.recents;

import android.net.Uri;

import com.google.common.base.Predicate;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import ru.pelraro.util.LoadResult;
import ru.pelraro.woof.chat.ChatHistoryManager;
import ru.pelraro.woof.chat.message.ChatMessage;
import ru.pelraro.woof.chat.message.MediaMessage;
import ru.pelraro.woof.chat.message.ChatVideoMessage;
import ru.pelraro.woof.controller.cache.VideoCache;
import ru.pelraro.woof.controller.transfer.DownloadController;
import ru.pelraro.woof.loader.ThumbnailLoaderBase2;
import ru.pelraro.woof.media2.ImageQuality;
import ru.pelraro.woof.media2.MediaCache;
import ru.pelraro.woof.util.ContactsHelper;
import ru.pelraro.woof.util.Logger;

public class RecentsManager {
	/**
	 * Every ImageQuality value is prefetched, in declaration order; ORIGINAL leads to full
	 * downloads, and the other values lead to thumbnails.
	 */
	private static final ImageQuality[] prefetchKinds = ImageQuality.values();
	BaseRecentsController recentsSource;
	ThumbnailLoaderBase2 mediaDownloader;
	MediaCache mediaCache;
	ContactsHelper messageFetcher;
	DownloadController thumbnailLoader;
	ChatHistoryManager chatService;
	VideoCache videoDownloader;
	/**
	 * Private copy of the recents, refilled from recentsSource at the start of each pass so the
	 * loop reads a list that does not change under it.
	 */
	private final LoadResult<UiRecent> recentsList = new LoadResult<UiRecent>();
	/**
	 * Read inside every loop, so clearing it ends a pass at the next check without finishing the
	 * current download.
	 */
	public volatile boolean running;
	/**
	 * Set when schedulePrefetch is called while busy; it makes the next restart or done copy a
	 * fresh list instead of reusing the old one.
	 */
	private boolean pending;
	private boolean busy;
	private final Set<String> prefetchedUrls = new HashSet<String>();

	public void schedulePrefetch() {
		if (running) {
			if (busy) {
				pending = true;
			} else {
				busy = true;
				startPrefetch();
			}
		}
	}

	private void startPrefetch() {
		recentsSource.copyItemsTo(recentsList);
		prefetchLoop();
	}

	void prefetchLoop() {
		boolean repeat = true;
		// repeatCount sets how many messages per conversation are tried in a round: round 1 tries
		// the first match of each conversation, and round 2 tries up to two. This spreads
		// downloads across conversations before going deep into one. Another round runs only if
		// some conversation had more matches than repeatCount.
		for (int repeatCount = 1; repeat; ++repeatCount) {
			repeat = false;
			for (final ImageQuality quality : prefetchKinds) {
				for (int i = 0; i < recentsList.size && i < 15 && running; ++i) {
					final UiRecent recent = recentsList.get(i);
					if (recent.isMuted()) {
						chatService.ensureLoaded(recent);
						// fetchMessages fills the container returned by obtain. The filter then
						// keeps telechat messages with a nonzero server id at or after
						// firstUnwatchedHistoryId; for example, with the threshold at 500, ids 0,
						// 480, 500 and 620 leave 500 and 620.
						final LoadResult<ChatMessage> messages = messageFetcher.obtain();
						chatService.fetchMessages(recent, messages);
						messages.filter(new Predicate<ChatMessage>() {
							@Override
							public boolean apply(final ChatMessage input) {
								return input.isTelechat() && input.getServerId() != 0 &&
										input.getServerId() >= recent.recent.firstUnwatchedHistoryId;
							}
						});
						// Example: with 3 matching messages, round 1 lowers limit to 1 and sets
						// repeat; in round 3 limit stays 3, and this conversation no longer forces
						// a repeat.
						int limit = messages.size;
						if (repeatCount < limit) {
							repeat = true;
							limit = repeatCount;
						}
						for (int j = 0; j < limit && running; ++j) {
							// Any download ends this invocation. restartPrefetch then serves a
							// pending request with a fresh list or reruns the scan from round 1,
							// where items already cached are skipped through mediaCache.exists.
							if (prefetchItem(messages.get(j), quality)) {
								restartPrefetch();
								return;
							}
						}
					}
				}
			}
		}
		// Reached only when a full scan found nothing to download or when running was cleared.
		done();
	}

	/**
	 * Returns false when the item is already cached or one of the caught exceptions is thrown
	 * before the end, and returns prefetchVideo's result for an https video; otherwise a missing
	 * item ends with true, which makes the caller restart.
	 */
	private boolean prefetchItem(final ChatMessage message, final ImageQuality quality) {
		boolean res = false;
		try {
			if (!mediaCache.exists(message, quality)) {
				if (quality == ImageQuality.ORIGINAL) {
					if (message instanceof ChatVideoMessage) {
						final String url = message.media.url;
						if (url != null && url.startsWith("https")) {
							return prefetchVideo(url);
						}
					} else if (message instanceof MediaMessage) {
						Logger.logMisc("prefetch download: {}", message);
						// get blocks until the download finishes, so the scan handles one item at
						// a time.
						thumbnailLoader.download((MediaMessage) message).get();
					}
				} else {
					mediaDownloader.loadThumbnail(message, quality);
				}
				res = true;
			}
		} catch (IOException | InterruptedException | ExecutionException e) {
		}
		return res;
	}

	/**
	 * Walks the video in pieces the size of the chunk buffer, starting at offset 0. It skips
	 * chunks that are already fully cached and downloads the rest through a single data source
	 * opened at the first gap. A chunk shorter than the buffer marks the end: the URL is recorded
	 * so later calls return false at once, and true is returned. The method returns false if
	 * running is cleared between chunks.
	 */
	private boolean prefetchVideo(final String url) throws IOException {
		if (prefetchedUrls.contains(url)) {
			return false;
		}
		final Uri uri = Uri.parse(url);
		com.google.android.exoplayer.upstream.UriDataSource out = null;
		final VideoCache.Chunk chunk = new VideoCache.Chunk();
		// Example with a 1000-byte buffer: if the first two chunks are fully cached, offset
		// reaches 2000 before any network access.
		int offset = 0;
		try {
			while (true) {
				chunk.init(uri, offset);
				if (videoDownloader.getCachedLength(chunk) == chunk.buffer.length) {
					// chunk is already cached, go on with the next one
					offset += chunk.buffer.length;
					continue;
				}
				// The source is opened only once, at the first uncached offset, and the following
				// chunks are filled from that same source.
				if (out == null) {
					out = videoDownloader.createDataSource("UA");
					if (out.open(new com.google.android.exoplayer.upstream.DataSpec(uri, offset, com.google.android.exoplayer.C.LENGTH_UNBOUNDED, null)) == videoDownloader.getCachedLength(chunk)) {
						return false;
					}
				}
				videoDownloader.fillChunk(chunk, out);
				// A short chunk is treated as the end of the video.
				if (chunk.length < chunk.buffer.length) {
					prefetchedUrls.add(url);
					return true;
				}
				offset += chunk.length;

				Logger.logMisc("prefetch video download: {} {}", url, offset);
				if (!running) {
					return false;
				}
			}
		} finally {
			// The source is closed on every exit, including the returns inside the loop; close
			// errors are swallowed so that they do not replace the method's result.
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Called after a scan that found nothing more to download; a request that arrived meanwhile
	 * starts another pass here instead of being lost.
	 */
	void done() {
		if (!running) {
			pending = busy = false;
		} else if (pending) {
			restartPrefetch();
		} else {
			busy = false;
		}
	}

	/**
	 * Called after each download: a pending request gets a freshly copied list, and otherwise the
	 * same list is scanned again from the first round.
	 */
	void restartPrefetch() {
		if (!running) {
			pending = busy = false;
		} else if (pending) {
			pending = false;
			startPrefetch();
		} else {
			prefetchLoop();
		}
	}
}
