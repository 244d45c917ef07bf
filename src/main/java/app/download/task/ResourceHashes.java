/*
 * Fingerprints the resource folder beside a given file as one MD5 over the MD5s of all files
 * inside it.
 */
package app.download.task;

import com.qq.e.comm.util.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.util.file.FileUtils;

public class ResourceHashes {

    public static List<String> listHashes(File file) {
        List<String> hashes = new ArrayList<>();
        if (file == null) {
            return hashes;
        }
        if (FileUtils.isDirectory(file)) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File item : files) {
                    hashes.addAll(listHashes(item));
                }
            }
            return hashes;
        }
        // Any non-directory yields exactly one hash entry.
        return Collections.singletonList(Md5Util.encode(file));
    }

    public static String computeResourceHash(File file) {
        // Stays empty when the resource folder is missing.
        String localHash = "";
        File resource = new File(file.getParent() + "/resource");
        if (resource.exists() && resource.isDirectory()) {
            List<String> hashes = listHashes(resource);
            // Sorting makes the result independent of listing order and folder layout, so only
            // file contents matter.
            Collections.sort(hashes);
            StringBuilder builder = new StringBuilder();
            for (String hashItem : hashes) {
                builder.append(hashItem);
            }
            localHash = Md5Util.encode(builder.toString());
        }
        return localHash;
    }
}
