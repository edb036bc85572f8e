/*
 * Copies a remote resource into a local file, either whole or up to a byte limit, and checks
 * whether a path exists. Both DownloadFile overloads go through the three-argument one. That one
 * opens a URLConnection with the class timeouts and streams the data through a fixed buffer into
 * the destination file.
 */
package com.ixrezo.mobil.helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileHelper {
    public static final int BUFFER_SIZE = 4096;
    public static final int READ_DATA_TIMEOUT = 60000;
    public static final int CONNECTION_TIMEOUT = 60000;

    /**
     * Returns true for any existing path, including a directory, because File.exists does not tell
     * files and directories apart.
     */
    public static boolean checkFileExists(String fileName) {
        File f = new File(fileName);
        if(f != null && f.exists()) {
            return true;
        }
        return false;
    }

    /**
     * A limit of -1 means no limit, and the loop then runs until read returns -1. For example, a
     * limit of 10000 reads 4096, then 4096, then 1808 bytes. A limit of 0, or any other negative
     * value, skips the loop and leaves an empty destination file. The file is opened before the
     * connection, and the finally block closes it even when the request fails.
     */
    public static void DownloadFile(String url, String destFileName, int bytesToDownload) throws IOException
    {
        FileOutputStream fos = new FileOutputStream(destFileName);
        byte[] buffer = new byte[BUFFER_SIZE];
        boolean shouldDownloadEntireFile = bytesToDownload == -1;

        InputStream is = null;
        try {
            URL urlObj = new URL(url);
            URLConnection conn = urlObj.openConnection();
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setReadTimeout(READ_DATA_TIMEOUT);
            is = conn.getInputStream();
            int bytesReadSoFar = 0;
            while (shouldDownloadEntireFile || bytesReadSoFar < bytesToDownload)
            {
                int bytesLeft = bytesToDownload - bytesReadSoFar;
                int bytesToRead = shouldDownloadEntireFile || bytesLeft >= BUFFER_SIZE ? BUFFER_SIZE : bytesLeft;
                int bytesRead = is.read(buffer, 0, bytesToRead);
                if (bytesRead == -1)
                {
                    break;
                }
                bytesReadSoFar += bytesRead;
                fos.write(buffer, 0, bytesRead);
            }
        } finally {
            if (is != null)
                is.close();
            fos.close();
        }
    }

    public static void DownloadFile(String url, String destFileName) throws IOException
    {
        DownloadFile(url, destFileName, -1);
    }
}
