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
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!dir.exists()) dir.mkdirs();
            return save(params[0], new File(dir, fileName)) ? fileName : null;
        } catch (IOException e) {
            Log.w(TAG, "download: " + e.getMessage());
            return null;
        }
    }

    /** Saves what the address answers into the file; false (logged) when it does not answer 200. */
    static boolean save(String address, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "HTTP " + connection.getResponseCode() + " " + address);
                return false;
            }
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String fileName) {
        if (fileName != null && context != null) {
            Toast.makeText(context, context.getString(R.string.fileDownloadSuccess) + fileName, Toast.LENGTH_SHORT).show();
        }
    }
}
