package com.velvolor.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.velvolor.game.callback.ArgCallback;
import com.velvolor.game.callback.Callback;
import com.velvolor.game.network.AbstractWebSocketClient;
import com.velvolor.game.network.InboundMessage;
import com.velvolor.game.network.OutboundMessage;
import com.velvolor.game.network.ResponseProcessor;
import com.velvolor.game.ui.TextureCache;
import com.velvolor.util.Crypto;
import com.velvolor.util.StreamUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The JVM half of the app: HTTP loads and background work on an executor, the server connection
 * over org.java-websocket, and the server setting (system properties game.server = host[:port] and
 * game.server.ssl, default the app's own host over TLS). Callbacks run on the GL thread.
 */
public abstract class JavaExApp extends App {
    public static final String BUILD_NUMBER = "1";

    private final Crypto crypto = new Crypto();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "JavaExApp");
        t.setDaemon(true);
        return t;
    });

    public JavaExApp() {
        buildNumber = BUILD_NUMBER;
    }

    @Override
    public void create() {
        super.create();
        tc = new TextureCache();
    }

    @Override
    public String[] getServerDomainCandidates() {
        String server = System.getProperty("game.server");
        return server != null ? new String[] { server } : super.getServerDomainCandidates();
    }

    @Override
    public boolean isServerUseSSL() {
        return Boolean.parseBoolean(System.getProperty("game.server.ssl", "true"));
    }

    /** The server setting as http(s)://host[:port], or own (the code's own host's URL) when none is set. */
    public static String serverBase(String own) {
        String server = System.getProperty("game.server");
        return server == null ? own : (Boolean.parseBoolean(System.getProperty("game.server.ssl", "true")) ? "https://" : "http://") + server;
    }

    @Override
    public Crypto getCrypto() {
        return crypto;
    }

    @Override
    public void submit(Runnable r) {
        executor.execute(r);
    }

    /**
     * GETs url in the background; the callback gets the body, or null on any failure.
     */
    @Override
    public void loadUrlToByteArray(final String url, final ArgCallback<byte[]> callback) {
        submit(() -> {
            byte[] body = null;
            try {
                body = download(url);
            } catch (Exception ex) {
                Gdx.app.error("HTTP", url, ex);
            }
            deliver(callback, body);
        });
    }

    @Override
    public void loadUrl(String url, final ArgCallback<String> callback) {
        loadUrlToByteArray(url, body -> callback.call(body == null ? null : new String(body, StandardCharsets.UTF_8)));
    }

    private static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try (InputStream in = conn.getInputStream()) {
            return StreamUtil.readStreamToByteArray(in);
        } finally {
            conn.disconnect();
        }
    }

    private <T> void deliver(final ArgCallback<T> callback, final T value) {
        post(() -> callback.call(value));
    }

    private void post(final Callback callback) {
        Gdx.app.postRunnable(() -> {
            try {
                callback.call();
            } catch (Exception ex) {
                handleException(ex);
            }
        });
    }

    /**
     * Connects to getServerURL(). created gets the client at once; once it is open the app
     * registers its handlers (onWebSocketOpened) and ready gets it.
     */
    @Override
    public void createWebSocketClient(ArgCallback<AbstractWebSocketClient> created, final ArgCallback<AbstractWebSocketClient> ready) throws Exception {
        JavaWebSocketClient client = new JavaWebSocketClient(new URI(getServerURL()), ready);
        created.call(client);
        client.socket.connect();
    }

    /**
     * Only logged: the server has no command for exception reports.
     */
    @Override
    public void logExceptionToServer(Throwable t) {
        Gdx.app.error("APP", "exception", t);
    }

    /**
     * Shares the last drawn frame as PNG through Facebook.
     */
    @Override
    public void shareScreen() throws Exception {
        Pixmap pixmap = Pixmap.createFromFrameBuffer(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        PixmapIO.PNG encoder = new PixmapIO.PNG();
        try {
            encoder.write(png, pixmap);
        } finally {
            encoder.dispose();
            pixmap.dispose();
        }
        getFacebookAuthenticator().shareScreenShot(png.toByteArray());
    }

    /**
     * Lets the player pick an image (or take one with the camera) and sends it as UPLOAD_AVATAR;
     * callback runs once the server accepts it.
     */
    @Override
    public void uploadAvatar(final boolean cameraOrGallery, final Callback callback) {
        getGalleryChooser().showChooserDialog(getString("UPLOAD_AVATAR"), cameraOrGallery, image -> Gdx.app.postRunnable(() -> {
            OutboundMessage msg = new OutboundMessage("UPLOAD_AVATAR");
            msg.writeBytes(image);
            GU.send(msg, new ResponseProcessor() {
                @Override
                public void process(InboundMessage in) throws Exception {
                    if (callback != null) {
                        callback.call();
                    }
                }
            }, true, true);
        }));
    }

    /**
     * Downloads getAssetUrl()'s zip and keeps each file as tmp/md5(path).local, where SoundManager
     * looks first; a version already installed is not fetched again.
     */
    @Override
    public void updateLocalAssets(final String version, final Callback callback) {
        if (version.equals(getPref("setting", "localAssetVersion"))) {
            return;
        }
        final String url = getAssetUrl();
        submit(() -> {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(download(url)))) {
                for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                    if (!entry.isDirectory()) {
                        String name = crypto.md5(entry.getName().replace('\\', '/'));
                        Gdx.files.local("tmp/" + name + ".local").writeBytes(StreamUtil.readStreamToByteArray(zip), false);
                    }
                }
                post(() -> {
                    savePref("setting", "localAssetVersion", version);
                    if (callback != null) {
                        callback.call();
                    }
                });
            } catch (Exception ex) {
                post(() -> handleException(ex));
            }
        });
    }

    /**
     * The connection over org.java-websocket, sending the app's User-Agent.
     */
    private class JavaWebSocketClient extends AbstractWebSocketClient {
        final WebSocketClient socket;

        JavaWebSocketClient(URI uri, final ArgCallback<AbstractWebSocketClient> ready) {
            socket = new WebSocketClient(uri, Collections.singletonMap("User-Agent", getUserAgent())) {
                @Override
                public void onOpen(ServerHandshake handshake) {
                    opened();
                    post(() -> {
                        onWebSocketOpened(JavaWebSocketClient.this);
                        ready.call(JavaWebSocketClient.this);
                    });
                }

                @Override
                public void onMessage(ByteBuffer bytes) {
                    byte[] frame = new byte[bytes.remaining()];
                    bytes.get(frame);
                    received(frame);
                }

                @Override
                public void onMessage(String text) {
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    closed();
                }

                @Override
                public void onError(Exception ex) {
                    Gdx.app.error("WS", "error", ex);
                }
            };
        }

        @Override
        public void sendData(byte[] data) {
            socket.send(data);
        }

        @Override
        public void close() {
            socket.close();
        }
    }
}
