/*
 * Receives the result of an OkHttp call and hands it to the UI thread. postResponse parses the
 * Response on the calling thread through parseResponse, then posts onSuccess with the parsed value
 * to the main looper. postFailure posts onFailure the same way, and subclasses may override
 * onProgress. FileCallback is a parser that streams the response body into a file and posts
 * progress while it writes.
 */
package com.yb315.ct.net.request;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.Call;

public abstract class HttpCallback<T> {
    /**
     * Bound to the main looper and shared by every callback, including the upload progress in
     * HttpRequest, so these callbacks all run on the UI thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public abstract void onSuccess(T result);
    public abstract T parseResponse(Call call, Response response);
    public abstract void onFailure(Call call, Exception e);
    public void onProgress(float progress, long total) {
    }

    public void postFailure(final Call call, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(call, e);
            }
        });
    }

    public void postResponse(final Call call, final Response response) {
        // Parsing runs before posting, so slow work such as writing a file stays on the OkHttp
        // worker thread; only the result crosses to the main thread.
        final T result = parseResponse(call, response);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
            }
        });
    }

    public abstract static class FileCallback extends HttpCallback<File> {
        private final String destDir;
        private final String fileName;

        public FileCallback(final String destDir, final String fileName) {
            this.destDir = destDir;
            this.fileName = fileName;
        }

        @Override
        public File parseResponse(Call call, Response response) {
            return writeToFile(call, response);
        }

        /**
         * Copies the body in 8192-byte chunks into destDir/fileName, creating the directory first,
         * and returns the file. Any exception is printed and yields null, which postResponse then
         * passes to onSuccess. Progress here is a percentage: with contentLength 200000, after
         * 50000 bytes onProgress gets 25.0.
         */
        public File writeToFile(Call call, Response response) {
            InputStream is = null;
            byte[] buf = new byte[8192];
            FileOutputStream fos = null;
            try {
                is = response.body().byteStream();
                final long contentLength = response.body().contentLength();
                long newBytesRead = 0;
                File dir = new File(destDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, fileName);
                fos = new FileOutputStream(file);
                while (true) {
                    int len = is.read(buf);
                    if (len == -1) {
                        break;
                    }
                    newBytesRead += len;
                    fos.write(buf, 0, len);
                    final long finalNewBytesRead = newBytesRead;
                    // progress is reported in percent, so only when the length is known
                    if (contentLength > 0) mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onProgress(finalNewBytesRead * 100.0f / contentLength, contentLength);
                        }
                    });
                }
                fos.flush();
                return file;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                try {
                    response.body().close();
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
}
