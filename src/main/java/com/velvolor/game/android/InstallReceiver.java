/*
 * Reports the install referrer from the broadcast's "referrer" extra to the server by requesting
 * log_install.jsp with the value URL-escaped. The request runs on its own thread, and goAsync
 * keeps the broadcast alive until finish is called in the finally block.
 */
package com.velvolor.game.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velvolor.game.JavaExApp;
import com.velvolor.util.StringEscapeUtil;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.net.URL;

public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String referrer = extras.getString("referrer");
        String urlStr = JavaExApp.serverBase("https://cardgame.example") + "/log_install.jsp?referrer=" + StringEscapeUtil.escapeUrl(referrer);
        // The request leaves the main thread; the broadcast is kept open until it is done.
        final PendingResult pending = goAsync();
        new Thread(() -> {
            try {
                // The stream is opened only to send the request; the response body is never read.
                FirebasePerfUrlConnection.openStream(new URL(urlStr)).close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                pending.finish();
            }
        }).start();
    }
}
