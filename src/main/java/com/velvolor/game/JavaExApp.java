/*
 * Supplies the JVM-side services of the App base class: HTTP through OkHttp, websocket creation,
 * downloading and unpacking an asset zip, screenshot and avatar PNG encoding, crash reporting, and
 * locale-fixed formatters installed into StringUtil and PixmapParser. create() must run first. It
 * installs those hooks, builds the shared client with a 10 second read timeout, reads the build
 * number and only then calls super.create(); dispose() shuts down the client's dispatcher and
 * clears the hooks. Network work runs off the render thread (OkHttp enqueue or new threads), and
 * results come back through callbacks.
 */
package com.velvolor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.StreamUtils;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.network.WebSocketClient;
import com.velvolor.game.place.Place;
import com.velvolor.game.ui.TextureCacheImpl;
import com.velvolor.util.Crypto;
import com.velvolor.util.CryptoImpl;
import com.velvolor.util.DateFormatter;
import com.velvolor.util.DateParser;
import com.velvolor.util.NumberFormatter;
import com.velvolor.util.PixmapParser;
import com.velvolor.util.RemoteContentUtil;
import com.velvolor.util.StreamUtil;
import com.velvolor.util.StringEscapeUtil;
import com.velvolor.util.StringUtil;
import com.velvolor.util.TextNormalizer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

public abstract class JavaExApp extends App
{
	/**
	 * Built in create() and used by loadUrlToByteArray and dispose(); it stays null if
	 * createOkHttpClient throws there.
	 */
	public OkHttpClient client;
	/**
	 * Hashes zip entry paths into local file names during asset updates and is returned by
	 * getCrypto().
	 */
	private Crypto crypto = new CryptoImpl();
	
	@Override
	public void createWebSocketClient(final ArgCallback<AbstractWebSocketClient> initCallback, final ArgCallback<AbstractWebSocketClient> openCallback) throws Exception
	{
		// With no domain known yet, determineActiveDomain runs first and the client is built in
		// its callback, so getServerURL() sees the chosen domain; exceptions there can't reach
		// this method's caller, so they go to GU.handleException.
		if (getServerDomain() == null)
		{
			determineActiveDomain(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						WebSocketClient wsClient = new WebSocketClient(getServerURL(), openCallback);
						initCallback.call(wsClient);
					}
					catch (Exception e)
					{
						GU.handleException(e);
					}
				}
			});
		}
		else
		{
			// Domain already known: the client is built synchronously and any exception propagates
			// to the caller.
			WebSocketClient wsClient = new WebSocketClient(getServerURL(), openCallback);
			initCallback.call(wsClient);
		}
	}
	
	/**
	 * readTimeout is in seconds, while connect and write timeouts are fixed at 5 seconds; trust
	 * decisions come from the platform default trust manager.
	 */
	public OkHttpClient createOkHttpClient(long readTimeout) throws Exception
	{
		// Validate certificate chains against the platform's default trust store
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagerFactory.init((KeyStore) null);
		final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
		
		final SSLContext sslContext = SSLContext.getInstance("SSL");
		sslContext.init(null, new TrustManager[] {trustManager}, new SecureRandom());
		final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
		
		// Second spec tried after MODERN_TLS, limited to TLS 1.2 down to 1.0 and four ECDHE-ECDSA
		// suites; CLEARTEXT in the list is what lets plain http URLs through.
		ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS).tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0).
				cipherSuites(CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA, CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA).build();
		
		// install new connection specs
		return new OkHttpClient.Builder().connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, cs, ConnectionSpec.CLEARTEXT)).sslSocketFactory(sslSocketFactory, trustManager).connectTimeout(5, TimeUnit.SECONDS).readTimeout(readTimeout, TimeUnit.SECONDS).writeTimeout(5, TimeUnit.SECONDS).build();
	}
	
	@Override
	public void updateLocalAssets(final String url, final Callback callback)
	{
		// Runs on its own thread because the download uses a blocking execute() with a 3600 second
		// read timeout.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				showUpdateLocalAssetsProgressBar();
				try
				{
					Request request = new Request.Builder().url(url).build();
					Response response = createOkHttpClient(3600).newCall(request).execute();
					if (!response.isSuccessful())
						throw new Exception("Error occurred when requesting url: " + url + " , code: " + response.code());
					
					// The whole archive is written to local assets.zip first and then reread for
					// unpacking, so extraction never reads from the live network stream.
					FileHandle assetFile = Gdx.files.local("assets.zip");
					try (InputStream inputStream = response.body().byteStream())
					{
						assetFile.write(inputStream, false);
					}
					
					try (InputStream is = assetFile.read())
					{
						try (ZipInputStream zis = new ZipInputStream(is))
						{
							ZipEntry entry;
							while ((entry = zis.getNextEntry()) != null)
							{
								if (entry.isDirectory())
									continue;
								
								// Paths are flattened into hashes, so an entry lands in tmp/ as
								// md5 of its path plus ".local". Backslashes become forward
								// slashes first, so "img\a.png" and "img/a.png" map to the same
								// file, and directory entries are skipped because they produce no
								// file.
								String filename = crypto.md5(entry.getName().replace('\\', '/')) + ".local";
								try (OutputStream os = Gdx.files.local("tmp/" + filename).write(false))
								{
									StreamUtils.copyStream(zis, os);
								}
								zis.closeEntry();
							}
						}
					}
					
					// Reached only after every entry is extracted; any exception above skips the
					// delete and goes to the catch.
					assetFile.delete();
					
					// Completion is posted to the render thread because localAssetsUpdated builds
					// an AssetManager and blocks on loading, which in libGDX needs the GL context.
					Gdx.app.postRunnable(new Runnable()
					{
						@Override
						public void run()
						{
							try
							{
								localAssetsUpdated();
								if (callback != null)
									callback.call();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					});
				}
				catch (Exception e)
				{
					// Any failure (non-2xx status, IO or zip error) hides the progress bar through
					// this hook, and the caller's callback is never invoked.
					localAssetsUpdateFailed(e);
					GU.handleException(e);
				}
			}
		}).start();
	}
	
	protected void localAssetsUpdateFailed(Exception e)
	{
		hideUpdateLocalAssetsProgressBar();
	}
	
	/**
	 * The order matters: old assets are disposed before the new AssetManager replaces am, every
	 * preload asset is queued, finishLoading blocks until all are loaded, and only then do
	 * initAsset and loadingCompleted run.
	 */
	protected void localAssetsUpdated() throws Exception
	{
		hideUpdateLocalAssetsProgressBar();
		
		disposeAsset();
		
		am = new AssetManager();
		for (Map.Entry<String, Class> entry : listPreloadAssets().entrySet())
		{
			am.load(entry.getKey(), entry.getValue());
		}
		am.finishLoading();
		
		initAsset();
		loadingCompleted();
	}
	
	@Override
	public void loadUrl(String url, final ArgCallback<String> cb)
	{
		loadUrlToByteArray(url, new ArgCallback<byte[]>()
		{
			@Override
			public void call(final byte[] data) throws Exception
			{
				if (cb != null)
				{
					// Bytes are decoded as UTF-8; a failed request arrives as null data and is
					// passed on as null.
					cb.call(data == null ? null : new String(data, "utf8"));
				}
			}
		});
	}
	
	@Override
	public void loadUrlToByteArray(String url, final ArgCallback<byte[]> cb)
	{
		Request request = new Request.Builder().url(url).build();
		// enqueue returns at once, and both callbacks run on OkHttp's dispatcher thread, not the
		// render thread.
		client.newCall(request).enqueue(new okhttp3.Callback()
		{
			@Override
			public void onFailure(Call call, IOException e)
			{
				// A network failure gives the callback null, the same value as a non-2xx response,
				// so callers cannot tell the two apart.
				e.printStackTrace();
				if (cb != null)
				{
					try
					{
						cb.call(null);
					}
					catch (Exception e1)
					{
						e1.printStackTrace();
					}
				}
			}
			
			@Override
			public void onResponse(Call call, Response response)
			{
				if (cb == null)
					return;
				
				try
				{
					ResponseBody responseBody = response.body();
					try
					{
						if (!response.isSuccessful())
						{
							cb.call(null);
							return;
						}
						
						// The whole body is read into memory before cb runs; the finally closes
						// the body even when cb throws.
						cb.call(responseBody == null ? null : responseBody.bytes());
					}
					finally
					{
						if (responseBody != null)
						{
							responseBody.close();
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void shareScreen()
	{
		if (getFacebookAuthenticator() == null)
			return;
		
		GU.schedule(new Runnable()
		{
			@Override
			public void run()
			{
				// Reading with flipY true yields top-down rows, which is why the PNG writer is
				// told not to flip again.
				byte[] data = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), true);
				Pixmap pixmap = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), Pixmap.Format.RGBA8888);
				BufferUtils.copy(data, 0, pixmap.getPixels(), data.length);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try
				{
					// Initial encoder buffer of 1.5 bytes per pixel, e.g. 1280x720 gives 1,382,400
					// bytes.
					int capacity = (int) (pixmap.getWidth() * pixmap.getHeight() * 1.5f);
					PixmapIO.PNG png = new PixmapIO.PNG(capacity);
					try
					{
						png.setFlipY(false);
						png.write(baos, pixmap);
					}
					finally
					{
						png.dispose();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					StreamUtil.safeClose(baos);
				}
				pixmap.dispose();
				
				final byte[] imageData = baos.toByteArray();
				getFacebookAuthenticator().shareScreenShot(imageData);
			}
		}, 1);
	}
	
	@Override
	public void logExceptionToServer(Throwable e)
	{
		// The report carries time, build, platform, release code, nickname and place path when
		// present, plus the stack trace, all URL-escaped into one query parameter.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		
		pw.println("Time: " + new Date());
		pw.println("Build: " + buildNumber);
		pw.println("Platform: " + getPlatform());
		pw.println("Version: " + getReleaseCode());
		
		CPlayer cPlayer = getCPlayer();
		if (cPlayer != null)
			pw.println("NickName: " + cPlayer.getNickName());
		
		Place place = GU.currentPlace;
		if (place != null)
		{
			pw.println("Place: " + place.getPathAsString(0));
		}
		
		e.printStackTrace(pw);
		String url = GU.getServerHttpURL() + "/crash_report.jsp?result=" + StringEscapeUtil.escapeUrl(sw.toString());
		try
		{
			// A null callback makes this fire-and-forget, because the response is ignored.
			loadUrl(url, null);
		}
		catch (Exception e1)
		{
			e1.printStackTrace();
		}
	}
	
	@Override
	public void submit(Runnable runnable)
	{
		// Each runnable gets a fresh thread; there is no pool or queue.
		new Thread(runnable).start();
	}
	
	@Override
	public void uploadAvatar(final boolean fromCamera, final Callback cb)
	{
		// A chip balance below 250 shows an alert and stops before the confirmation dialog.
		if (GU.getCPlayer().getChipBalance() < 250)
		{
			GU.alert(GU.getString("CHANGE_AVATAR.BALANCE_NOT_ENOUGH"), GU.ALERT_GENERAL);
			return;
		}
		
		GU.confirm(GU.getString("CHANGE_AVATAR.CONFIRM_UPLOAD"), "YES", "NO", new Callback()
		{
			@Override
			public void call()
			{
				GalleryChooser.Callback chooserCallback = new GalleryChooser.Callback()
				{
					@Override
					public void call(byte[] data)
					{
						if (data == null)
							return;
						
						// Images are reduced to at most a 96-pixel square before sending.
						data = fitImageData(data, 96);
						
						try
						{
							// Message layout: the BUY_AVATAR tag, the short -1, then the PNG
							// bytes; the reply's first short becomes the player's avatar id.
							OutboundMessage m = new OutboundMessage("BUY_AVATAR");
							m.writeShort((short) -1);
							m.write(data);
							GU.send(m, new ResponseProcessor()
							{
								@Override
								public void process(InboundMessage m) throws Exception
								{
									GU.getCPlayer().setAvatarId(m.readShort());
									if (cb != null)
										cb.call();
								}
							}, true, true);
						}
						catch (Exception e)
						{
							GU.handleException(e);
						}
					}
				};
				GalleryChooser chooser = getGalleryChooser();
				chooser.showChooserDialog(GU.getString("CHANGE_AVATAR.UPLOAD_TITLE"), fromCamera, chooserCallback);
			}
		});
	}
	
	/**
	 * Images with both sides within maxSize come back as the original bytes. Larger ones are
	 * scaled so the shorter side equals maxSize and are centred on a maxSize square, cropping the
	 * overflow. For 200x400 with maxSize 96: toWidth 96, toHeight 400*96/200 = 192, drawn at y
	 * (96-192)/2 = -48, so 48 rows are cut from the top and from the bottom.
	 */
	public static byte[] fitImageData(byte[] data, int maxSize)
	{
		Pixmap pixmap = new Pixmap(data, 0, data.length);
		if (pixmap.getWidth() > maxSize || pixmap.getHeight() > maxSize)
		{
			int toWidth, toHeight;
			if (pixmap.getWidth() < pixmap.getHeight())
			{
				toWidth = maxSize;
				toHeight = pixmap.getHeight() * maxSize / pixmap.getWidth();
			}
			else
			{
				toHeight = maxSize;
				toWidth = pixmap.getWidth() * maxSize / pixmap.getHeight();
			}
			
			Pixmap outPixmap = new Pixmap(maxSize, maxSize, Pixmap.Format.RGBA8888);
			outPixmap.drawPixmap(pixmap, 0, 0, pixmap.getWidth(), pixmap.getHeight(), (maxSize - toWidth) / 2, (maxSize - toHeight) / 2, toWidth, toHeight);
			pixmap.dispose();
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try
			{
				int capacity = (int) (outPixmap.getWidth() * outPixmap.getHeight() * 1.5f);
				PixmapIO.PNG png = new PixmapIO.PNG(capacity);
				try
				{
					png.setFlipY(false);
					png.write(baos, outPixmap);
					StreamUtil.safeClose(baos);
					// If encoding throws, data keeps the original input bytes and is returned
					// unchanged.
					data = baos.toByteArray();
				}
				finally
				{
					png.dispose();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			
			outPixmap.dispose();
		}
		else
		{
			pixmap.dispose();
		}
		return data;
	}
	
	@Override
	public void create()
	{
		// Each hook builds a new formatter per call using Locale.US, so output ignores the device
		// locale and no SimpleDateFormat instance is shared between threads.
		StringUtil.setDateFormatter(new DateFormatter()
		{
			@Override
			public String format(Date date, String pattern)
			{
				if (date == null)
					return null;
				
				return new SimpleDateFormat(pattern, Locale.US).format(date);
			}
		});
		
		StringUtil.setDateParser(new DateParser()
		{
			@Override
			public Date parse(String dateString, String pattern)
			{
				if (dateString == null)
					return null;
				
				DateFormat dateFormat = new SimpleDateFormat(pattern, Locale.US);
				try
				{
					return dateFormat.parse(dateString);
				}
				catch (ParseException e)
				{
					// An unparsable string yields null, just as null input does, rather than an
					// exception.
					return null;
				}
			}
		});
		
		StringUtil.setNumberFormatter(new NumberFormatter()
		{
			@Override
			public String format(double value, String pattern)
			{
				return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(value);
			}
			
			@Override
			public String format(long value, String pattern)
			{
				return new DecimalFormat(pattern, new DecimalFormatSymbols(Locale.US)).format(value);
			}
			
		});
		
		StringUtil.setTextNormalizer(new TextNormalizer()
		{
			@Override
			public String normalize(String raw)
			{
				// Text is normalized to NFC so composed and decomposed forms compare equal.
				return Normalizer.normalize(raw, Normalizer.Form.NFC);
			}
		});
		
		PixmapParser.setInstance(new PixmapParser.IPixmapParser()
		{
			@Override
			public void parse(byte[] data, ArgCallback<Pixmap> callback)
			{
				if (callback != null)
				{
					try
					{
						// Decoding happens synchronously on the caller's thread; if the Pixmap
						// constructor throws, the callback is not called and the error is only
						// printed.
						callback.call(new Pixmap(data, 0, data.length));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		});
		
		try
		{
			client = createOkHttpClient(10);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		tc = new TextureCacheImpl();
		
		// If version.properties is missing or unreadable, buildNumber keeps its prior value and
		// startup continues.
		try (InputStream is = Gdx.files.internal("version.properties").read())
		{
			Properties properties = new Properties();
			properties.load(is);
			buildNumber = properties.getProperty("buildNumber");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// Runs after the hooks, client, tc and buildNumber are set, so base startup can use them.
		super.create();
		
		try
		{
			RemoteContentUtil.removeOldContent();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void dispose()
	{
		super.dispose();
		
		// Stops OkHttp's dispatcher threads so they don't outlive the app.
		client.dispatcher().executorService().shutdown();
		
		// Clears the hooks installed in create() so the static utilities stop referencing this
		// instance.
		StringUtil.setDateFormatter(null);
		StringUtil.setDateParser(null);
		StringUtil.setNumberFormatter(null);
		StringUtil.setTextNormalizer(null);
		PixmapParser.setInstance(null);
	}
	
	@Override
	public Crypto getCrypto()
	{
		return crypto;
	}
	
	public void showUpdateLocalAssetsProgressBar()
	{
		// Passes 3600, the same value as the asset download's read timeout.
		GU.showProgressBar(3600);
	}
	
	public void hideUpdateLocalAssetsProgressBar()
	{
		GU.hideProgressBar();
	}
}
