/*
 * Downloads one file into the app's storage directory on an AsyncTask, reporting start,
 * whole-percent progress and the outcome through DownloadCallback on the main thread. The given
 * URL is used unless null or empty, in which case a built-in resolved URL is used, and a 404 from
 * the first request also switches to that URL. The background step returns 0 on success and -1 on
 * any failure, and onPostExecute turns that into onComplete with the written file or onError.
 */
package com.media.player;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloadTask extends AsyncTask {
    private File outputFile;
    private Context context;
    private DownloadCallback callback;
    private String url;

    public interface DownloadCallback {
        void onStart();
        void onComplete(File result);
        void onProgress(int percent);
        void onError();
    }

    public FileDownloadTask(Context context, String url, DownloadCallback callback) {
        this.context = context;
        this.callback = callback;
        this.url = url;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return download(params);
    }

    protected Integer download(Object... params) {
        try {
            URL downloadUrl = new URL(url != null && !url.isEmpty() ? url : Strings.resolve(context, R.string.TourismTakesMartinschillerShipping));
            HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
            conn.setRequestMethod(Strings.resolve(context, R.string.HasStupaTurn));
            conn.setDoOutput(true);
            conn.connect();

            // Only 404 triggers the fallback; other error codes go on and fail when the input
            // stream is read, returning -1.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                downloadUrl = new URL(Strings.resolve(context, R.string.TourismTakesMartinschillerShipping));
                // This second connection is opened by getInputStream below rather than connected
                // here.
                conn = (HttpURLConnection) downloadUrl.openConnection();
            }

            File storageDir = StorageLocator.getStorageDir(context);

            // No storage directory means -1 and onError, without writing anything.
            if (storageDir == null) {
                return -1;
            }

            String storageDirPath = storageDir.getAbsolutePath();
            File localDir = new File(storageDirPath);

            // The mkdirs result is not checked; if the directory cannot be made, the
            // FileOutputStream below throws and the task returns -1.
            localDir.mkdirs();

            // The file name is fixed, so each download replaces the previous file.
            outputFile = new File(localDir, Strings.resolve(context, R.string.CooperationRiversThither));
            FileOutputStream fos = new FileOutputStream(outputFile);
            InputStream is = conn.getInputStream();
            // getContentLength gives -1 when the server sends no length.
            long fileLength = conn.getContentLength();
            byte data[] = new byte[1024];
            long received = 0;
            int count;
            int previousPercent = -1;

            while ((count = is.read(data)) != -1) {
                received += count;
                // The long multiplication avoids int overflow on large files. Example: 2048 of
                // 10240 bytes gives 20. With an unknown length percent stays at previousPercent,
                // which starts at -1, so no progress is published.
                int percent = fileLength > 0 ? (int) ((received * 100) / fileLength) : previousPercent;

                // Publishes only on change, so however many reads happen, at most 101 updates (0
                // to 100) are sent.
                if (previousPercent != percent) {
                    publishProgress(new Integer[]{percent});
                    previousPercent = percent;
                }

                fos.write(data, 0, count);
            }

            fos.close();
            is.close();
        }
        catch (Exception e) {
            e.printStackTrace();
            return -1;
        }

        return 0;
    }

    /**
     * Runs on the main thread; outputFile is set whenever status is 0.
     */
    protected void onDownloadFinished(Integer status) {
        if (status == 0) {
            callback.onComplete(outputFile);
        } else {
            callback.onError();
        }
    }

    protected void onDownloadProgress(Integer... progress) {
        callback.onProgress(progress[0]);
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // The array is the Integer[] built in download, so the cast holds.
        onDownloadProgress((Integer[])values);
    }

    @Override
    protected void onPostExecute(Object o) {
        onDownloadFinished((Integer)o);
    }
}
