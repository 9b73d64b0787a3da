/*
 * Keeps a shuffled list of headline entries for a path and opens the current entry's URL when the
 * group is clicked. Entries live in a static LinesCache keyed by path, so groups built with the
 * same path share one list. The constructor's submitted task loads that list on first use, or
 * reloads it once it has expired. Subclasses supply startAnimation to show the lines.
 */
package com.velvolor.game.ui;

import com.velvolor.dic.Dic;
import com.velvolor.dic.DicNode;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HeadLine extends ClipGroup implements Callback {

	/**
	 * Shared by every HeadLine, with one LinesCache per path string, and filled only from the task
	 * the constructor submits.
	 */
	private final static Map<String, LinesCache> cache = new HashMap<String, LinesCache>();

	protected Line line;
	protected LinesCache linesCache;
	protected int lineIndex = 0;

	public HeadLine(final String path) {

		super();

		// Registering itself as its own click handler makes a click run call().
		GU.addClickCallback(this, this);

		GU.submit(new Runnable() {
			@Override public void run() {
				linesCache = cache.get(path);
				if (linesCache == null) {
					linesCache = new LinesCache();
					linesCache.url = GU.getServerHttpURL() + "/list_head_lines.jsp?p=" + path;
					cache.put(path, linesCache);
					// On first use startAnimation waits for this callback, which runs only after
					// the list has been parsed and shuffled.
					linesCache.reload(new Callback() {
						@Override public void call() {
							startAnimation();
						}
					});
				} else if (linesCache.expireTime < System.currentTimeMillis()) {
					// An expired cache still holds its previous lines, so the animation starts at
					// once while the reload runs with no callback.
					linesCache.reload(null);
					startAnimation();
				}
			}
		});

	}

	@Override public void call() throws Exception {
		// Nothing opens until a subclass has set a current line.
		if (line == null) return;
		GU.openCustomizedURI(line.url);
	}

	protected abstract void startAnimation();

	public static class LinesCache {
		public String url;
		public ArrayList<Line> lines;
		public long expireTime;
		public synchronized void reload(final Callback callback) {
			// With no network the reload returns early and leaves expireTime and the lines
			// unchanged.
			if (GU.getConnectivityHelper() != null && !GU.getConnectivityHelper().isNetworkConnected()) return;
			try {
				GU.loadUrl(url, new ArgCallback<String>() {
					@Override public void call(String json) throws Exception {
						if (json == null) return;
						List<DicNode> children = new Dic(new StringReader(json)).getChildList();
						lines = new ArrayList<Line>(children.size());
						for (DicNode child : children) {
							Line line = new Line();
							line.content = child.getString("content");
							line.url = child.getString("url");
							lines.add(line);
						}
						// Shuffled so that each load shows the lines in a new order.
						Collections.shuffle(lines);
						if (callback != null) callback.call();
					}
				});
				// Expiry is five minutes (300000 ms) after the load request is issued.
				expireTime = System.currentTimeMillis() + 300000;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static class Line {
		public String image;
		public String content;
		public String url;
	}

}
