// Stand-in for OkGo 3's FileCallback: writes the answer's body to dir/name (making the folder),
// reporting each chunk through downloadProgress on the main looper.
package com.lzy.okgo.callback;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileCallback extends AbsCallback<File> {
    private final File file;

    public FileCallback(String destFileDir, String destFileName) {
        // A null destFileName makes File throw here; OkGo would take the name from the answer's
        // headers or URL.
        file = new File(destFileDir, destFileName);
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws IOException {
        file.getParentFile().mkdirs();
        Handler main = new Handler(Looper.getMainLooper());
        long total = response.body().contentLength();
        long start = System.currentTimeMillis();
        long current = 0;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
                current += read;
                Progress progress = new Progress(total, current,
                        current * 1000 / Math.max(1, System.currentTimeMillis() - start));
                main.post(() -> downloadProgress(progress));
            }
        }
        return file;
    }
}
