/*
 * Stand-in for the mPaaS DownloadService (outside code that can't be had): fetches a URL over HTTP
 * into a file on a pool thread and reports to the TransportCallback: prepare, progress as a
 * fraction, finish; a failure (HTTP status or I/O) with its code; cancelling the returned Future
 * stops the transfer, deletes nothing itself and reports onCancelled.
 */
package com.alipay.mobile.framework.service.common;

import com.alipay.mobile.common.transport.Request;
import com.alipay.mobile.common.transport.Response;
import com.alipay.mobile.common.transport.TransportCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Two pool threads run the downloads, so a third waits in the queue. Each returned task does the
 * whole transfer inside its overridden run and only then lets super.run complete it with null, so
 * an uncancelled task's get returns after the callback has heard the outcome. A cancel seen before
 * the transfer reports onCancelled without connecting. A cancel seen between buffers leaves the
 * partial file in place. Progress is reported only when the server gives a positive content
 * length.
 */
public class DownloadService {
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public Future<?> addDownload(String url, String path, Map<String, String> headers, TransportCallback callback) {
        Request request = new Request(url);
        FutureTask<Void> task = new FutureTask<Void>(() -> null) {
            @Override
            public void run() {
                if (isCancelled()) {
                    callback.onCancelled(request);
                } else {
                    download(request, path, headers, callback, this);
                }
                super.run();
            }
        };
        executor.execute(task);
        return task;
    }

    private void download(Request request, String path, Map<String, String> headers, TransportCallback callback,
                          Future<?> task) {
        callback.onPreExecute(request);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                callback.onFailed(request, status, connection.getResponseMessage());
                return;
            }
            long length = connection.getContentLengthLong();
            long done = 0;
            new File(path).getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(path)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (task.isCancelled()) {
                        callback.onCancelled(request);
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0) {
                        callback.onProgressUpdate(request, (double) done / length);
                    }
                }
            }
            callback.onPostExecute(request, new Response(status));
        } catch (IOException e) {
            callback.onFailed(request, 2, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
