/*
 * Returns the directory at path if it already exists, or creates it along with a .nomedia marker,
 * which tells the media scanner to skip it, and returns null if either step fails.
 */
package com.baijiahulian.pay.sdk.util;

import java.io.File;
import java.io.IOException;

public class FileUtils2 {

    public static File createNoMediaDir(String path){
        File dir = new File(path);
        if (!dir.exists()){
            if (dir.mkdirs()){
                File file = new File(dir.getPath() + "/.nomedia");
                try {
                    if (file.createNewFile()){
                        return dir;
                    }
                } catch (IOException e) {

                }
                return null;
            }
        }else {
            return dir;
        }
        return null;
    }
}
