/*
 * Opens a game URL, either directly or, when login is needed, through the server's token login
 * page in the web view.
 */
package com.velvolor.game.callback;

import com.badlogic.gdx.Gdx;
import com.velvolor.game.GU;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.util.StringEscapeUtil;

/**
 * Mở URL của game tự động đăng nhập nếu có thể
 */
public class OpenGameUrlCallback implements Callback {
	private final String url;
	private final boolean loginRequired;
	
	public OpenGameUrlCallback(String url, boolean loginRequired) {
		this.url = url;
		this.loginRequired = loginRequired;
	}

	@Override
	public void call() throws Exception {
		openGameUrl(url, loginRequired);
	}
	
	/** Mở URL trong browser, webview của game hiện tại */
	public static void openGameUrl(final String url, boolean loginRequired) {
		// With login required, a CREATE_LOGIN_TOKEN request is sent first, and the URL opens only
		// when its reply arrives.
		if( loginRequired ) {
			GU.send(new OutboundMessage("CREATE_LOGIN_TOKEN"), new ResponseProcessor() {
				@Override
				public void process(InboundMessage res) throws Exception {
					String token = res.readAscii();

					// Nick, token and target URL each pass through escapeUrl before being joined
					// into the query. The target goes in the rd parameter.
					GU.openWebView(GU.getServerHttpURL()+"/token_login.jsp?" +
							"nick="+StringEscapeUtil.escapeUrl(GU.getCPlayer().getNickName())+"&"+
							"token="+StringEscapeUtil.escapeUrl(token)+"&"+
							"rd="+StringEscapeUtil.escapeUrl(url));
				}
			}, false, true);
		} else {
			// Without login, url is appended to the server HTTP address and opened through the
			// platform's URI handler.
			Gdx.net.openURI(GU.getServerHttpURL()+url);
		}
	}
}
