/*
 * File helpers for recursive delete, copying an asset tree out to disk and unpacking a zip under a
 * directory. Copying goes through copy, which creates missing parent folders and streams in 8 KB
 * chunks. copyAssets prints and swallows IO errors, while unzip and copy throw them to the caller.
 */
package app.core.util.file;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    public static boolean isDirectory(File file) {
        return file != null && file.isDirectory();
    }

    /**
     * 删除目录及其下所有文件，目录不存在时返回true
     */
    public static boolean deleteDirectory(String path) {
        return deleteFile(new File(path));
    }

    /**
     * Children go first because File.delete fails on a non-empty directory. Child results are not
     * checked, so the final delete reports whether the whole tree went.
     */
    private static boolean deleteFile(File file) {
        if (isDirectory(file)) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // A path that is already gone counts as deleted, so a missing directory returns true.
        return !file.exists() || file.delete();
    }

    /**
     * 把assets下的目录(或文件)assetPath复制到destDir下，保持目录结构
     */
    public static void copyAssets(Context context, String assetPath, String destDir) {
        AssetManager assets = context.getAssets();
        try {
            String[] names = assets.list(assetPath);
            // An empty list means assetPath is a plain file, which is copied into destDir under
            // its own name; for example "web/index.html" goes to destDir/index.html. An empty
            // asset folder also lands here, and its open fails into the catch.
            if (names == null || names.length == 0) {
                try (InputStream in = assets.open(assetPath)) {
                    copy(in, new File(destDir, new File(assetPath).getName()));
                }
                return;
            }
            for (String name : names) {
                String child = assetPath + "/" + name;
                String[] grandChildren = assets.list(child);
                // Children that list entries of their own are folders and recurse into
                // destDir/name; the rest are copied as files.
                if (grandChildren != null && grandChildren.length > 0) {
                    copyAssets(context, child, new File(destDir, name).getAbsolutePath());
                } else {
                    try (InputStream in = assets.open(child)) {
                        copy(in, new File(destDir, name));
                    }
                }
            }
        } catch (IOException e) {
            // A failure ends copying at this folder level only, since nested calls catch their
            // own; files already written stay.
            e.printStackTrace();
        }
    }

    /**
     * 解压zipPath到destDir，条目路径不能离开destDir
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        // The trailing separator stops a sibling such as "/data/out2" from passing the prefix test
        // for "/data/out".
        String base = dest.getCanonicalPath() + File.separator;
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                // An entry that resolves outside destDir, such as "../x", aborts the whole unzip;
                // entries already written stay on disk.
                if (!file.getCanonicalPath().startsWith(base)) {
                    throw new IOException("非法的解压路径: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    // An existing directory is accepted; only a failed mkdirs on a missing one is
                    // an error.
                    if (!file.isDirectory() && !file.mkdirs()) {
                        throw new IOException("创建目录失败: " + file);
                    }
                } else {
                    // copy reads only to the end of the current entry and leaves the stream open,
                    // which getNextEntry needs for the next one.
                    copy(zip, file);
                }
            }
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        File parent = file.getParentFile();
        // Parents are created on demand; a null parent means a bare relative name.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("创建目录失败: " + parent);
        }
        // FileOutputStream truncates an existing file, so copies overwrite.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
