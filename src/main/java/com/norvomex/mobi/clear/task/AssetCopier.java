package com.norvomex.mobi.clear.task;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies a bundled asset once into this app's folder under the data directory.
 */
public class AssetCopier {
    public static void copyAssetToData(Context context, String filename) {
        File dir = Environment.getDataDirectory();
        String path = dir + "/data/" + context.getPackageName() + "/" + filename;

        ClassLoader cl = context.getClass().getClassLoader();
        InputStream ins;
        try {
            // Read through the class loader as a jar entry, so the name is looked up under
            // "assets/".
            ins = cl.getResourceAsStream("assets/" + filename);
            BufferedInputStream bis = new BufferedInputStream(ins);
            File file = new File(path);
            // An existing file is never overwritten, so a changed asset is not copied again once
            // the file exists; the asset is closed either way.
            if (!file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(out);
                int read;
                // Copies in 5 KB chunks until read returns -1.
                byte[] buffer = new byte[5 * 1024];
                while ((read = bis.read(buffer)) != -1) {
                    bos.write(buffer, 0, read);
                }
                bos.flush();
                bos.close();
            }
            bis.close();
        } catch (IOException e) {
            // a partial copy would count as done: it is removed, so that the next call copies again
            new File(path).delete();
        }
    }

}
