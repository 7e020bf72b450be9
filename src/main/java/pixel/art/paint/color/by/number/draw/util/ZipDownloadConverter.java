/*
 * Turns an OkGo download response into an extracted SVG: the body is streamed to a zip file, the
 * zip is unpacked into the local SVG directory, and the zip is then deleted. While bytes are
 * written, progress goes to an optional listener on the UI thread, so setProgressListener must be
 * called before the download starts to receive updates. Extraction rejects entries whose resolved
 * path leaves the target folder. The result is a File, or null when the body is missing,
 * extraction throws or the SVG is not found.
 */
package pixel.art.paint.color.by.number.draw.util;

import android.os.Environment;
import android.text.TextUtils;

import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.HttpUtils;
import com.lzy.okgo.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class ZipDownloadConverter implements Converter<File> {

    /**
     * Appended to the external storage root when no destination folder was given.
     */
    public final static String downloadSegment = File.separator + "download" + File.separator;
    private String destDir;
    private String fileName;
    /**
     * May stay null, in which case download progress is not reported.
     */
    private Callback<File> progressListener;


    public ZipDownloadConverter(String destDir, String fileName) {
        this.destDir = destDir;
        this.fileName = fileName;
    }


    private void ensureDir(File dir) {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                // This unchecked exception is caught by unzip, which then stops extracting and
                // returns false.
                throw new RuntimeException("Can not create dir " + dir);
            }
        }
    }

    private void notifyProgress(final Progress progress) {
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressListener.downloadProgress(progress);
            }
        });
    }

    private void extractEntry(ZipFile zipFile, ZipEntry entry, String outputPath) throws IOException {
        int BUFFER = 1024;

        // reject entries that would be written outside the output directory
        String outputRoot = new File(outputPath).getCanonicalPath();
        String entryPath = new File(outputPath, entry.getName()).getCanonicalPath();
        // Canonical paths resolve ".." and links: with output "/x/svglocal", the entry "../a.svg"
        // resolves to "/x/a.svg", which neither equals nor starts with "/x/svglocal/", so it is
        // rejected; the separator suffix also keeps "/x/svglocal2" from passing as a prefix match.
        if (!entryPath.equals(outputRoot) && !entryPath.startsWith(outputRoot + File.separator)) {
            throw new IOException("Bad zip entry " + entry.getName());
        }

        if (entry.isDirectory()) {
            ensureDir(new File(outputPath, entry.getName()));
            return;
        }

        File outputFile = new File(outputPath, entry.getName());
        // The parent is never null here because the file is built from outputPath.
        if (!outputFile.getParentFile().exists()) {
            ensureDir(outputFile.getParentFile());
        }

        BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

        try {
            int len;
            byte buf[] = new byte[BUFFER];
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }
        } finally {
            // Both streams are closed even when a read or write fails; output is closed first so
            // buffered bytes are flushed.
            outputStream.close();
            inputStream.close();
        }
    }

    @Override
    public File convertResponse(Response response) throws IOException {
        String url = response.request().url().toString();
        if (TextUtils.isEmpty(destDir)) {
            destDir = Environment.getExternalStorageDirectory() + downloadSegment;
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = HttpUtils.getNetFileName(response, url);
        }

        File dir = new File(destDir);
        IOUtils.createFolder(dir);

        File file = new File(dir, fileName);
        // Removes any earlier file with the same name so the download starts from an empty file.
        IOUtils.delFileOrFolder(file);

        InputStream is = null;
        byte[] buf = new byte[8192];
        int len = 0;
        FileOutputStream fos = null;
        try {
            ResponseBody body = response.body();
            if (body == null) {
                return null;
            }
            is = body.byteStream();

            final Progress progress = new Progress();
            // contentLength is -1 when the server sends no length.
            progress.totalSize = body.contentLength();
            progress.fileName = fileName;
            progress.filePath = file.getAbsolutePath();

            progress.status = 2;
            progress.url = url;
            progress.tag = url;
            fos = new FileOutputStream(file);
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                if (progressListener == null) {
                    continue;
                }
                // changeProgress adds len to the running count and invokes the action, which
                // forwards the update to the UI thread.
                Progress.changeProgress(progress, len, new Progress.Action() {
                    @Override
                    public void call(Progress progress) {
                        notifyProgress(progress);
                    }
                });
            }
            fos.flush();

            // The streams are closed before unzipping so the zip is fully written; the outer
            // finally closes them again when an earlier step throws.
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);

            try {
                long time = System.currentTimeMillis();
                unzip(file, PathUtils.getSvgLocalDir());
                com.pixplicity.sharp.LogUtil.i("devlog", "extract time ==>>" + (System.currentTimeMillis() - time));

                // The SVG is looked up in the download folder under the zip name with ".zip"
                // swapped for ".svg", so "p1.zip" becomes "p1.svg"; if it is absent, the result is
                // null.
                File svgFile = new File(dir, fileName.replace(".zip", ".svg"));
                if (svgFile.exists()) {
                    return svgFile;
                }
            } catch (Exception e) {
                return null;
            } finally {
                // The downloaded zip is deleted whether extraction succeeded or not.
                IOUtils.delFileOrFolder(file);
            }

            return null;
        } finally {
            IOUtils.closeQuietly(is);
            IOUtils.closeQuietly(fos);
        }
    }

    public boolean unzip(File file, String path) {
        // try-with-resources closes the ZipFile on every exit path.
        try (ZipFile zipFile = new ZipFile(file)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Entries are extracted in archive order; the first failure stops the loop and
                // leaves the entries already written on disk.
                extractEntry(zipFile, entry, path);
            }
            return true;
        } catch (Exception e) {
            com.pixplicity.sharp.LogUtil.i("ZipFileConvert", "Error while extracting file " + file);
            return false;
        }
    }


    public void setProgressListener(Callback<File> progressListener) {
        this.progressListener = progressListener;
    }
}
