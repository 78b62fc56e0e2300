/*
 * Extracts a zip archive on an RxJava IO thread and delivers the list of written files to a
 * callback on the Android main thread. extractPath and extractFile only resolve the archive and
 * set the target to the archive's own directory before passing on to extractTo. extractTo walks
 * the entries, creates directories and streams each file entry out in 1 KB chunks.
 * resolveEntryFile and ensureInside turn an entry name into a path under the target and reject any
 * name whose canonical path leaves it. The archive is deleted only when del is true and no entry
 * failed.
 */
package com.alranix.trunk.util;

import com.alranix.trunk.model.FileInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class ZipUtils {

    /**
     * 解压路径下的压缩包
     * 如果定义了callback，解压完成后回调返回列表数据
     * 解压后的文件放在压缩包所在的目录下
     * @param del 是否删除原文件
     */
    public static void extractPath(String filePath, boolean del, ExtractCallback callback) {
        File file = new File(filePath);
        extractFile(file, del, callback);
    }

    /**
     * 解压压缩文件
     * 如果定义了callback，解压完成后回调返回列表数据
     * 解压后的文件放在压缩包所在的目录下
     */
    public static void extractFile(final File zipFile, boolean del, ExtractCallback callback) {
        String targetDir = zipFile.getParent();
        extractTo(zipFile, targetDir, del, callback);
    }

    /**
     * 将压缩包文件解压到指定的目标目录
     * 如果定义了callback，解压完成后回调返回列表数据
     */
    public static void extractTo(final File zipFile, final String targetDir, final boolean del, final ExtractCallback callback) {
        // The call returns at once; results arrive only through the callback.
        Observable.just(zipFile)
                .map(new Function<File, List<FileInfo>>() {
            @Override
            public List<FileInfo> apply(File zipFile) throws Exception {
                List<FileInfo> list = new ArrayList<>();
                ZipFile zFile = null;
                BufferedInputStream bin = null;
                BufferedOutputStream bos = null;
                try {
                    // Entry names are decoded as GBK.
                    zFile = new ZipFile(zipFile, "GBK");
                    Enumeration entries = zFile.getEntries();
                    while(entries.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry)entries.nextElement();
                        //会把目录作为一个file读出一次，所以只建立目录就可以，之下的文件还会被迭代到。
                        if (entry.isDirectory()) {
                            String dirPath = targetDir + File.separator + entry.getName();
                            dirPath.trim();
                            File dir = new File(dirPath);
                            // Directory entries are checked too, so a name such as ../x/ throws
                            // before anything is created.
                            ensureInside(new File(targetDir), dir);
                            // mkdir creates only the last level; if its parent is missing,
                            // resolveEntryFile creates it later when it writes a file inside.
                            dir.mkdir();
                            continue;
                        }

                        // An escaping name throws here, which ends the loop and skips all later
                        // entries.
                        File targetFile = resolveEntryFile(targetDir, entry.getName());
                        bos = new BufferedOutputStream(new FileOutputStream(targetFile));
                        bin = new BufferedInputStream(zFile.getInputStream(entry));
                        int count = 0;
                        byte[] data = new byte[1024];
                        // Reads up to 1024 bytes at a time until read returns -1 at the end of the
                        // entry.
                        while((count = bin.read(data, 0,1024)) != -1)
                        {
                            bos.write(data, 0, count);
                        }
                        // The streams are closed for each entry because bin and bos are reassigned
                        // on the next one; the finally block closes only the last pair.
                        bin.close();
                        bos.flush();
                        bos.close();
                        // Each record carries the time of extraction, not the time stored in the
                        // archive.
                        FileInfo fileInfo = new FileInfo(targetFile.getName(),
                                FileUtil.getFileExtension(targetFile.getName()), System.currentTimeMillis(), targetFile.length(), targetFile.getAbsolutePath());
                        list.add(fileInfo);

                    }
                    zFile.close();
                    // Only reached when every entry was written, so a failed extraction never
                    // deletes the archive.
                    if (del) {
                        zipFile.delete();
                    }
                } catch (Exception e) {
                    // Any failure ends extraction here, including an entry name rejected by
                    // ensureInside.
                    e.printStackTrace();
                    // The entries written so far are handed on; RxJava 2 takes no null.
                    return list;
                } finally {
                    try {
                        if (bin != null) bin.close();
                        if (bos != null) bos.close();
                        if (zFile != null) zFile.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return list;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FileInfo>>() {
                    @Override
                    public void accept(List<FileInfo> list) throws Exception {
                        // With a null callback the extraction still runs, files are still written
                        // and del still applies.
                        if (callback != null) callback.onExtracted(list);
                    }
                });
    }

    /**
     * 解压目录路径拼接
     * @param baseDirPath 基础目录路径
     * @param entryName 资源相对路径
     */
    public static File resolveEntryFile(String baseDirPath, String entryName) {
        // Splits on "/", the zip separator. For example, "a/b/c.txt" under "/out" builds /out/a/b,
        // checks /out/a/b/c.txt, creates /out/a/b if absent and returns the file.
        String[] names = entryName.split("/");
        File base = new File(baseDirPath);
        File file = base;
        if (names.length > 1) {
            for (int i = 0; i < names.length - 1; i++) {
                String name = names[i];
                file = new File(file, name);
            }
            File target = new File(file, names[names.length - 1]);
            // The check comes before mkdirs, so an escaping name creates no directory outside the
            // base.
            ensureInside(base, target);
            if (!file.exists()) file.mkdirs();
            file = target;
        } else {
            // A name with no "/" is placed directly in the base directory.
            file = new File(file, entryName);
            ensureInside(base, file);
        }
        return file;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. For example, base /out with entry ../etc/x
     * gives /etc/x, which neither equals /out nor starts with /out/, so it throws. The trailing
     * separator makes /out2/x fail for base /out as well.
     */
    private static void ensureInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!path.equals(basePath) && !path.startsWith(prefix)) {
                throw new IllegalArgumentException("Entry is outside of the target dir: " + file.getPath());
            }
        } catch (IOException e) {
            // An IOException from resolving a path also becomes an IllegalArgumentException, so
            // callers see one exception type.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Receives only written files, never directories. The list is empty when the archive has no
     * file entries or the first file entry fails.
     */
    public interface ExtractCallback {
        void onExtracted(List<FileInfo> fileInfoList);
    }
}
