/*
 * An OkGo callback that saves a download to destFileDir/destFileName. convertResponse is delegated
 * to ZipDownloadConverter, with this callback registered as its progress listener; subclasses
 * supply the remaining AbsCallback methods.
 */
package pixel.art.paint.color.by.number.draw.util;

import java.io.File;
import java.io.IOException;

import com.lzy.okgo.callback.AbsCallback;
import okhttp3.Response;

public abstract class FileDownloadCallback extends AbsCallback<File> {
    private ZipDownloadConverter downloader;

    public FileDownloadCallback(String destFileDir, String destFileName) {
        this.downloader = new ZipDownloadConverter(destFileDir, destFileName);
        this.downloader.setProgressListener(this);
    }

    @Override
    public File convertResponse(Response response) throws IOException {
        File file = this.downloader.convertResponse(response);
        // Closed only after the converter has consumed the body.
        response.close();
        return file;
    }
}
