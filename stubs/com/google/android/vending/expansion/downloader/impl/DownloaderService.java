// Stand-in for the Play APK-expansion downloader library's DownloaderService
// (com.google.android.vending.expansion.downloader.impl) and its licence check (Play's licensing
// library, com.google.android.vending.licensing), neither served by a Maven registry.
// Plain stand-in: there is no licence server here, so the licence check always refuses and nothing
// is downloaded. When created, started or asked to continue, the service runs the check and
// reports STATE_FAILED_UNLICENSED (a started service then stops itself); each client that
// registers (IDownloaderService.onClientUpdated) gets the current state at once.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    private Messenger serviceMessenger;
    private Messenger client;
    private int state = IDownloaderClient.STATE_IDLE;
    private int downloadFlags;

    /** The key a licence server's answers would be checked with. */
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    /** The receiver that would restart a download after an alarm. */
    public abstract String getAlarmReceiverClassName();

    @Override
    public void onCreate() {
        super.onCreate();
        serviceMessenger = new Messenger(new Handler(Looper.getMainLooper(), this::handleMessage));
        checkLicence();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicence();
        // Refused: there is nothing to download, so the service stays only while a client is bound.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }

    private boolean handleMessage(Message message) {
        switch (message.what) {
            case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                client = message.replyTo;
                report();
                return true;
            case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                checkLicence();
                return true;
            case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                // Nothing is being downloaded, so there is nothing to pause.
                return true;
            case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                downloadFlags = message.arg1;
                return true;
            default:
                return false;
        }
    }

    /** No licence server answers the stand-in, so the app is never found licensed. */
    private void checkLicence() {
        state = IDownloaderClient.STATE_FAILED_UNLICENSED;
        report();
    }

    private void report() {
        if (client == null) {
            return;
        }
        try {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            client = null;
        }
    }
}
