package com.velvolor.game.network;

import com.badlogic.gdx.Gdx;
import com.velvolor.game.App;
import com.velvolor.game.CommandTranslator;
import com.velvolor.game.GU;
import com.velvolor.game.callback.ArgCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the transport: isOpen, createWebSocket, closeWebSocket and sendData. They
 * report events through the onWebSocket* methods and processMessage(byte[]).
 */
public abstract class AbstractWebSocketClient {

	/**
	 * Các lệnh vẫn được xử lý khi client không active
	 */
	private static final List<String> inactiveAllowedCommandCodes = Arrays.asList(
			"ALERT", "ACHM_ACHIEVED", "PM.UNREAD", "BROADCAST", "REFINE_PROFILE", "CHAT.MSG", "RECHARGE_BY_SC", "LOCK_CHIP_BAL", "UNLOCK_CHIP_BAL", "BALANCE_CHANGED", "SCORE_CHANGED");

	/**
	 * Danh sách các RequestHandler đã đăng ký nhận các request
	 */
	protected final Map<String, RequestHandler> reqHandlers = new HashMap<String, RequestHandler>();

	/**
	 * Danh sách các ResponseHandler đang chờ response
	 */
	protected final Map<String, SendArgument> resHandlers = new HashMap<String, SendArgument>();

	/**
	 * Danh sách pending message mỗi khi game pauses
	 */
	protected final LinkedList<InboundMessage> pendingMessages = new LinkedList<InboundMessage>();

	/**
	 * Thời gian cuối cùng mà client nhận được dữ liệu
	 */
	protected long lastReceivedTime = 0;

	/**
	 * Thời gian cuối cùng mà client gửi dữ liệu đến server
	 */
	protected long lastSentTime;

	/**
	 * Thời gian cuối cùng mà client yêu cầu dữ liệu từ server
	 */
	protected long lastRequestTime;

	/**
	 * Lệnh mà client vừa mới gửi cuối cùng
	 */
	protected String lastCommand;

	/**
	 * Khoảng cách thời gian giữa 2 lần kiểm tra Keep-alive
	 */
	private final float keepAliveInterval = 7.5f;

	/**
	 * Thời gian mà client cho phép đợi dữ liệu từ server
	 */
	private final long keepAliveTimeout = 15 * 1000;

	/**
	 * Thời gian cuối cùng mà client gửi PING lên server
	 */
	private long lastPingTime;

	/**
	 * Client có được dùng không?
	 */
	private boolean active = true;

	/**
	 * Client có bị tạm dừng không?
	 */
	protected boolean paused = true;

	protected CommandTranslator translator;

	public AbstractWebSocketClient(String url, ArgCallback<AbstractWebSocketClient> callback) throws Exception {
		translator = GU.getCommandTranslator();

		// A missing connectivity helper is treated as connected.
		if (GU.getConnectivityHelper() == null || GU.getConnectivityHelper().isNetworkConnected()) {
			createWebSocket(url, callback);
		} else {
			// Gate under the notice
			((App) GU.getApp()).openGate();
			GU.notifyNetworkUnreached();
		}
	}

	public void close() {
		closeWebSocket(new Runnable() {

			@Override
			public void run() {
				Gdx.app.log("NW", "WebSocketClient finished");
				// Only the current, unpaused client reports the close, so closing a replaced
				// client leaves its successor alone.
				if (!paused && AbstractWebSocketClient.this == GU.getWebSocketClient()) {
					GU.onWebSocketClosed();
				}
			}
		});
	}

	protected void onWebSocketError() {
		// paused stays true until onWebSocketOpen, so this shows the connect-failure alert for
		// errors before the socket opened.
		if (paused) {
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					GU.alert(GU.getString("CONNECT_FAIL"), GU.ALERT_GENERAL);
				}
			});
		}

		close();
	}

	protected void onWebSocketClose() {
		// Connect failed
		if (lastReceivedTime == 0)
			return;

		close();
	}

	protected void onWebSocketOpen(final ArgCallback<AbstractWebSocketClient> callback) {
		paused = false;

		if (!isOpen())
			return;

		GU.hideAllProgressBar();

		Gdx.app.log("NW", "WebSocketClient started");

		// Setting this marks the connection as having opened, so onWebSocketClose now closes
		// instead of returning, and the keep-alive timeout is measured from the open.
		lastReceivedTime = System.currentTimeMillis();

		startKeepAlive();

		GU.onWebSocketOpened(AbstractWebSocketClient.this);

		// The callback runs on the render thread. Its exceptions are reported but do not close the
		// client.
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				try {
					callback.call(AbstractWebSocketClient.this);

				} catch (Exception e) {
					GU.handleException(e);
				}
			}
		});
	}

	public void keepAlive() {
		// Gửi một request nếu đã lâu không có request nào
		if (System.currentTimeMillis() - lastRequestTime > 60000) {
			send(new OutboundMessage("GET_CLIENT_MODE"), new DefaultResponseHandler(), false, false);
		}
	}

	public void send(final OutboundMessage message, final ResponseHandler handler, boolean onceTime, boolean blockInput) {
		// Blocking input shows the progress bar for 10; a timeout of 0 shows none.
		send(message, handler, onceTime, blockInput ? 10 : 0);
	}

	public void send(final OutboundMessage message, final ResponseHandler handler, boolean onceTime, float timeout) {
		long time = System.currentTimeMillis();

		// With onceTime, a repeat of the last command within 200 ms of the last send is dropped.
		if (onceTime && lastCommand != null && lastCommand.equals(message.getCommandCode())) {
			if (time - lastSentTime < 200) {
				return;
			}
		}

		// Only one request at a time per command
		synchronized (resHandlers) {
			// Replies are matched by command code alone. A request with a handler is silently
			// dropped while another of the same code awaits its reply; sends without a handler are
			// never blocked.
			if (handler != null && resHandlers.containsKey(message.getCommandCode()))
				return;
		}

		byte[] data;

		try {
			data = message.toByteArray(translator);

		} catch (Exception e) {
			GU.handleException(e);
			return;
		}

		try {
			// The handler is in place before the reply can arrive
			if (handler != null)
				synchronized (resHandlers) {
					resHandlers.put(message.getCommandCode(), new SendArgument(handler, timeout));
				}

			// The failed send removes its handler so later requests of this command are not
			// blocked.
			if (!sendData(data)) {
				if (handler != null)
					synchronized (resHandlers) {
						resHandlers.remove(message.getCommandCode());
					}
				return;
			}

			Gdx.app.log("NW", "SENT " + message);

			lastSentTime = time;

			// Only requests with a handler count for keepAlive, so PING and PONG do not postpone
			// it.
			if (handler != null) {
				lastRequestTime = time;

				if (timeout > 0)
					GU.showProgressBar(timeout);
			}

			lastCommand = message.getCommandCode();

		} catch (Exception e) {
			GU.handleException(e);
			close();
		}
	}

	protected void processMessage(byte[] data) {
		String commandCode;
		int index;

		// Byte đầu âm: command code là chuỗi dài -data[0] byte ngay sau đó
		if (data[0] < 0) {
			commandCode = new String(data, 1, -data[0]);
			// Example: data[0] = -4 puts the name in bytes 1..4, and the payload starts at index
			// 5.
			index = 1 - data[0];
		}

		// Byte đầu không âm: command code là số 2 bytes
		else {
			// data[0] is non-negative here, so codes range 0..32767. Bytes 0x01 0x2C give 300.
			// Unknown codes become their decimal text.
			int code = (((int) data[0]) << 8) + (data[1] & 0xFF);
			commandCode = translator.getCommandCode(code);
			if (commandCode == null)
				commandCode = String.valueOf(code);
			index = 2;
		}

		InboundMessage message;

		try {
			message = new InboundMessage(commandCode, data, index);

		} catch (Exception e) {
			GU.handleException(e);
			close();
			return;
		}

		Gdx.app.log("NW", "RECV " + message);

		lastReceivedTime = System.currentTimeMillis();

		// Messages always queue in arrival order. resume() does not drain the queue; the next
		// message received while unpaused flushes it.
		synchronized (pendingMessages) {
			pendingMessages.addLast(message);
		}

		if (!paused) {
			synchronized (pendingMessages) {
				while (!pendingMessages.isEmpty()) {
					processMessage(pendingMessages.removeFirst());
				}
			}
		}
	}

	private void processMessage(final InboundMessage message) {
		try {
			final String command = message.getCommandCode();

			// Tìm response handler
			final SendArgument sendArgument;

			synchronized (resHandlers) {
				// Removing the entry completes the request, so a later message with the same code
				// goes to the request handlers.
				sendArgument = resHandlers.remove(command);
			}

			// Replies are handled before the PING and active checks, so they are delivered even
			// while inactive.
			if (sendArgument != null) {
				Gdx.app.postRunnable(new Runnable() {

					@Override
					public void run() {
						try {
							if (!isOpen()) {
								return;
							}

							boolean result;
							String errorMessage;

							// The first payload byte is the status: 0 means success, and any other
							// value is followed by an error string and used as the alert type.
							byte status = message.readByte();
							if (status == 0) {
								result = true;
								errorMessage = null;
							} else {
								result = false;
								errorMessage = message.readString();
							}

							boolean handled = sendArgument.handler.handle(message, result, errorMessage);

							// The error alert appears only when the handler did not take care of
							// it and the message has text.
							if (!result && !handled && errorMessage != null && !errorMessage.isEmpty())
								GU.alert(errorMessage, status);

							// The progress bar is hidden only if send() showed one.
							if (sendArgument.timeout > 0) {
								GU.hideProgressBar();
							}

						} catch (Exception e) {
							GU.handleException(e);
							close();
						}
					}
				});
				return;
			}

			// Kiểm tra PING request
			if (command.equals("PING")) {
				// PONG is sent even while inactive.
				send(new OutboundMessage("PONG"), null, false, false);
				return;
			}

			// Kiểm tra quyền active
			if (!active && !inactiveAllowedCommandCodes.contains(command))
				return;

			// Tìm request handler
			final RequestHandler requestHandler;

			synchronized (reqHandlers) {
				requestHandler = reqHandlers.get(command);
			}

			if (requestHandler == null) {
				Gdx.app.log("NW", "No handler for message " + command);
				return;
			}

			// Xử lý request
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					try {
						if (GU.getApp() == null || !isOpen())
							return;

						requestHandler.handle(command, message);

					} catch (Exception e) {
						GU.handleException(e);
						close();
					}
				}
			});

		} catch (Exception e) {
			GU.handleException(e);
			close();
		}
	}

	/**
	 * Each run reschedules itself, and the chain ends once the socket is no longer open.
	 */
	private void startKeepAlive() {
		GU.schedule(new Runnable() {

			@Override
			public void run() {
				if (!isOpen())
					return;

				long delay;

				delay = System.currentTimeMillis() - lastReceivedTime;

				// Timeout
				if (delay > keepAliveTimeout && lastReceivedTime < lastPingTime) {
					close();
					return;
				}

				// Gửi PING đến server
				if (delay >= keepAliveInterval) {
					send(new OutboundMessage("PING"), null, false, false);
					lastPingTime = System.currentTimeMillis();
				}

				startKeepAlive();
			}

		}, keepAliveInterval);
	}

	public void pause() {
		paused = true;
	}

	public boolean isPaused() {
		return paused;
	}

	public void resume() {
		paused = false;
	}

	public void registerHandler(String commandCode, RequestHandler handler) {
		reqHandlers.put(commandCode, handler);
	}

	public void unregisterHandler(String commandCode) {
		reqHandlers.remove(commandCode);
	}

	public void inactivate() {
		active = false;
	}

	public void reactivate() {
		active = true;
	}

	public abstract boolean isOpen();

	public abstract void createWebSocket(String url, ArgCallback<AbstractWebSocketClient> callback) throws Exception;

	public abstract void closeWebSocket(Runnable target);

	public abstract boolean sendData(byte[] data);

	/**
	 * The timeout is kept so the reply knows whether a progress bar needs hiding.
	 */
	protected static class SendArgument {

		public ResponseHandler handler;
		public float timeout;

		public SendArgument(ResponseHandler handler, float timeout) {
			this.handler = handler;
			this.timeout = timeout;
		}

	}

}
