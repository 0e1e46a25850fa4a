package com.dalrito.library;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.soda.health.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves a file linked from a web page (execute(url, contentDisposition, mimeType)) into the public
 * Download folder under URLUtil.guessFileName, as DownloadManager does from Android 10 on.
 */
public class DownloaderFile extends AsyncTask<String, Integer, String> {
    private static final String TAG = "DownloaderFile";
    private final Context context = Variable.NowActivity;

    @Override
    protected String doInBackground(String... params) {
        String fileName = URLUtil.guessFileName(params[0], params[1], params[2]);
        HttpURLConnection connection = null;
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!dir.exists()) dir.mkdirs();
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "HTTP " + connection.getResponseCode());
                return null;
            }
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(new File(dir, fileName));
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
            } finally {
                out.close();
                in.close();
            }
            return fileName;
        } catch (IOException e) {
            Log.w(TAG, "download: " + e.getMessage());
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String fileName) {
        if (fileName != null && context != null) {
            Toast.makeText(context, context.getString(R.string.fileDownloadSuccess) + fileName, Toast.LENGTH_SHORT).show();
        }
    }
}
