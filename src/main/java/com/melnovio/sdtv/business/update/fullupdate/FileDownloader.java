package com.melnovio.sdtv.business.update.fullupdate;

import android.content.ContentValues;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class FileDownloader {

    public interface DownloadListener {
        void onComplete();

        void onError();

        void onProgress(int progress);
    }

    public static long download(String url, File file, boolean resume, DownloadListener downloadListener) throws Exception {
        return download(url, file, resume, new ContentValues(), downloadListener);
    }

    /**
     * Downloads url into file and returns the number of bytes written. Any exception calls onError
     * and is rethrown, and a final status other than 200 (or 206 when resuming) calls onError and
     * then throws.
     */
    public static long download(String url, File file, boolean resume, ContentValues contentValues, DownloadListener downloadListener) throws Exception {
        // Without resume, any existing file is replaced.
        if (!resume && file.exists() && file.isFile()) {
            file.delete();
        }
        // When resuming, continue after the bytes already on disk.
        int available = 0;
        if (resume && file.exists()) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                available = fileInputStream.available();
            } finally {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            }
        }
        long total = -1;
        boolean redirected = false;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setReadTimeout(5000);
            httpURLConnection.setRequestMethod("GET");
            if (available > 0) {
                // The range starts at the size read above.
                httpURLConnection.setRequestProperty("RANGE", "bytes=" + available + "-");
            }
            // Extra headers are set after RANGE, so an entry with that key replaces it.
            for (Map.Entry<String, Object> entry : contentValues.valueSet()) {
                httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue().toString());
            }
            // On 301 or 302, the Location target is fetched with the same file, resume flag,
            // headers and listener; that call reports its own errors.
            if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
                redirected = true;
                return download(httpURLConnection.getHeaderField("location"), file, resume, contentValues, downloadListener);
            }
            // A resumed download is answered with 206 Partial Content.
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK && !(responseCode == HttpURLConnection.HTTP_PARTIAL && available > 0)) {
                if (downloadListener != null) {
                    downloadListener.onError();
                }
            } else {
                total = 0;
                inputStream = httpURLConnection.getInputStream();
                long contentLength = httpURLConnection.getContentLength();
                String headerField = httpURLConnection.getHeaderField("Content-Encoding");
                if (headerField != null && headerField.equalsIgnoreCase("gzip")) {
                    inputStream = new GZIPInputStream(inputStream);
                }
                // Appends when resuming, otherwise writes from the start.
                fileOutputStream = new FileOutputStream(file, resume);
                byte[] buffer = new byte[8192];
                int progress = 0;
                while (true) {
                    int read = inputStream.read(buffer);
                    // read returns -1 at end of stream, and 0 is also treated as the end.
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(buffer, 0, read);
                    fileOutputStream.flush();
                    total += read;
                    // Without a content length (chunked), only the final 100 is reported.
                    if (downloadListener != null && contentLength > 0) {
                        progress = (int) ((100 * total) / contentLength);
                        downloadListener.onProgress(progress);
                    }
                }
                // Listeners always see a final 100, even when the computed percentage stops short.
                if (progress != 100 && downloadListener != null) {
                    downloadListener.onProgress(100);
                }
            }
        } catch (Exception e) {
            if (downloadListener != null && !redirected) {
                downloadListener.onError();
            }
            throw e;
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            if (inputStream != null) {
                inputStream.close();
            }
        }
        // total is still -1 here only after a failed status, when onError has already been called;
        // an empty body gives 0.
        if (total < 0) {
            throw new Exception("Download file fail: " + url);
        }
        if (downloadListener != null) {
            downloadListener.onComplete();
        }
        return total;
    }

}
