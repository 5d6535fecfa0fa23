// Stand-in for the Play APK-expansion downloader library's DownloaderServiceMarshaller
// (com.google.android.vending.expansion.downloader), which no Maven registry serves: it turns the
// IDownloaderService calls into messages to the download service's Messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Each request becomes one Message, with the flags in arg1 and the client's Messenger in replyTo;
 * a RemoteException is only logged, so a request to a vanished service is silently lost.
 */
public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
    public static final int MSG_REQUEST_CLIENT_UPDATE = 4;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            @Override
            public void requestPauseDownload() {
                send(Message.obtain(null, MSG_REQUEST_PAUSE_DOWNLOAD));
            }

            @Override
            public void requestContinueDownload() {
                send(Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
            }

            @Override
            public void setDownloadFlags(int flags) {
                send(Message.obtain(null, MSG_SET_DOWNLOAD_FLAGS, flags, 0));
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message message = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                message.replyTo = clientMessenger;
                send(message);
            }

            private void send(Message message) {
                try {
                    service.send(message);
                } catch (RemoteException e) {
                    Log.w("DownloaderService", "the download service is gone", e);
                }
            }
        };
    }
}
