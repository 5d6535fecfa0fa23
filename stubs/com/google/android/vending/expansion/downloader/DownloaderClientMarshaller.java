// Stand-in for the Play APK-expansion downloader library's DownloaderClientMarshaller
// (com.google.android.vending.expansion.downloader), which no Maven registry serves: it starts the
// download service when needed and carries the service's state reports to an IDownloaderClient
// through a Messenger on the main thread.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;

    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    /**
     * NO_DOWNLOAD_REQUIRED when this app's main expansion file is already in its obb folder, else
     * starts serviceClass, whose licence check decides, and answers LVL_CHECK_REQUIRED. The stand-in
     * keeps no record of the sizes a licence server would give, so any non-empty
     * main.<version>.<package>.obb counts as delivered. It shows no notification, so
     * notificationClient is not used.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
                                                     Class<?> serviceClass) {
        File[] files = new File(Helpers.getSaveFilePath(context)).listFiles();
        if (files != null) {
            String suffix = "." + context.getPackageName() + ".obb";
            for (File file : files) {
                if (file.getName().startsWith("main.") && file.getName().endsWith(suffix) && file.length() > 0) {
                    return NO_DOWNLOAD_REQUIRED;
                }
            }
        }
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }

    /** The same, called with the broadcast of an alarm (the app's alarm receiver). */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
                                                     Class<?> serviceClass) {
        return startDownloadServiceIfRequired(context, (PendingIntent) null, serviceClass);
    }

    public static IStub CreateStub(IDownloaderClient client, Class<?> downloaderService) {
        return new Stub(client, downloaderService);
    }

    private static final class Stub implements IStub {
        private final IDownloaderClient client;
        private final Class<?> serviceClass;
        private final Messenger messenger;
        private boolean bound;

        private final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // No binder: there is no service to talk to.
                if (service != null) {
                    client.onServiceConnected(new Messenger(service));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };

        Stub(IDownloaderClient client, Class<?> serviceClass) {
            this.client = client;
            this.serviceClass = serviceClass;
            this.messenger = new Messenger(new Handler(Looper.getMainLooper(), msg -> {
                if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                    client.onDownloadStateChanged(msg.arg1);
                    return true;
                }
                return false;
            }));
        }

        @Override
        public Messenger getMessenger() {
            return messenger;
        }

        @Override
        public void connect(Context c) {
            if (!bound) {
                bound = c.bindService(new Intent(c, serviceClass), connection, Context.BIND_AUTO_CREATE);
            }
        }

        @Override
        public void disconnect(Context c) {
            if (bound) {
                c.unbindService(connection);
                bound = false;
            }
        }
    }
}
