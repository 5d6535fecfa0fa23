// Stand-in for the Play APK-expansion downloader library's IDownloaderService
// (com.google.android.vending.expansion.downloader), which no Maven registry serves: the requests a
// client sends to the download service.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    /** The service sends its state to clientMessenger from now on. */
    void onClientUpdated(Messenger clientMessenger);
}
