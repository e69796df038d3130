package com.velvolor.game.callback;

import com.velvolor.game.GU;

/**
 * Mở một đường dẫn do người dùng tùy chỉnh.
 * 
 *
 */
public class OpenCustomizedUriCallback implements Callback {
	final private String uri;

	public OpenCustomizedUriCallback(String uri) {
		this.uri = uri;
	}

	public void call() throws Exception {
		if( null==uri || uri.isEmpty() ) return;
		GU.openCustomizedURI(uri);
	}
}
