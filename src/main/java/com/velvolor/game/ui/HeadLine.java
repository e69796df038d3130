/*
 * Shows a rotating headline strip whose lines come from a server list, with one cache entry per
 * path shared through a static map. A task submitted via GU looks up the path's entry. If there is
 * none, it creates one, loads it, and starts the animation once lines arrive. If an entry exists,
 * the animation starts at once, and a stale entry is refreshed without restarting it. Subclasses
 * implement startAnimation.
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

public abstract class HeadLine extends ClipGroup{
	public static class LinesCache{
		public long expireTime;
		public ArrayList<Line> lines;
		public String url;
		
		/**
		 * Returns without loading when a connectivity helper exists and reports no network, so
		 * lines and expireTime keep their old values.
		 */
		public synchronized void reload(final Callback callback){
			if(GU.getConnectivityHelper() != null)
				if(!GU.getConnectivityHelper().isNetworkConnected())
					return;
			
			try {
				GU.loadUrl(url, new ArgCallback<String>(){
					@Override
					public void call(String arg) throws Exception {
						if(arg == null)
							return;
						
						// Each child node becomes a Line holding its content and url strings. The
						// new list replaces lines as a whole and is shuffled, so the order changes
						// on each load.
						Dic dict = new Dic(new StringReader(arg));
						List<DicNode> lineNodes = dict.getChildList();
						
						lines = new ArrayList<Line>(lineNodes.size());
						for(DicNode node : lineNodes){
							Line line = new Line();
							line.content = node.getString("content");
							line.url = node.getString("url");
							lines.add(line);
						}
						
						Collections.shuffle(lines);
						
						if(callback != null) {
							callback.call();
						}
					}
				});
				
				expireTime = System.currentTimeMillis() + 300000;//five minutes cache
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static class Line{
		public String content;
		public String url;
		public String image;
	}
	
	private static final Map<String, LinesCache> cache = new HashMap<String, LinesCache>();
	protected LinesCache linesCache;
	protected Line line;
	protected int lineIndex = 0;
	
	public HeadLine(final String path){
		super();
		
		GU.submit(new Runnable() {
			@Override
			public void run() {
				linesCache = cache.get(path);
				if(linesCache == null){
					linesCache = new LinesCache();
					// For example, path "home" yields the server URL followed by
					// "/list_head_lines.jsp?p=home".
					linesCache.url = GU.getServerHttpURL()+"/list_head_lines.jsp"+"?p="+path;
					cache.put(path, linesCache);
					
					linesCache.reload(new Callback() {
						@Override
						public void call() {
							startAnimation();
						}
					});
				}else {
					if(linesCache.expireTime < System.currentTimeMillis()){
						linesCache.reload(null);//reload but don't restart animation
					}
					startAnimation();
				}
			}
		});
	}
	
	protected abstract void startAnimation();
}
