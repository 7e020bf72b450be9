/*
 * Stand-in for OkGo's callback.FileCallback: writes the reply body to destFileDir/destFileName,
 * reports progress through downloadProgress() on the main thread, and hands the File to onSuccess().
 */
package com.lzy.okgo.callback;

import android.text.TextUtils;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.HttpUtils;
import com.lzy.okgo.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws IOException {
        String url = response.request().url().toString();
        String fileName = TextUtils.isEmpty(destFileName) ? HttpUtils.getNetFileName(response, url) : destFileName;
        // destFileDir is used as given: a null one makes new File throw NullPointerException here,
        // and an empty one is not replaced by a default folder, unlike OkGo's FileConvert, which
        // falls back to its download folder when the folder is empty.
        File dir = new File(destFileDir);
        IOUtils.createFolder(dir);
        File file = new File(dir, fileName);
        IOUtils.delFileOrFolder(file);

        ResponseBody body = response.body();
        final Progress progress = new Progress();
        progress.totalSize = body.contentLength();
        progress.fileName = fileName;
        progress.filePath = file.getAbsolutePath();
        progress.status = 2;
        progress.url = url;
        progress.tag = url;

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = body.byteStream();
            fos = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                Progress.changeProgress(progress, len, new Progress.Action() {
                    @Override
                    public void call(final Progress progress) {
                        HttpUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                downloadProgress(progress);
                            }
                        });
                    }
                });
            }
            fos.flush();
            return file;
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);
        }
    }
}
