// Stand-in for the Bugly symtab tool's file helper (not served as a jar): a UTF-8 file writer.
package com.tencent.bugly.symtabtool.common.file;

import com.tencent.bugly.symtabtool.common.utils.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class FileHelper {

    /**
     * Null when the file cannot be opened for writing.
     */
    public static BufferedWriter openFileWriter(File file) {
        try {
            return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return null;
        }
    }

    public static void closeFile(Writer writer) {
        try {
            writer.close();
        } catch (IOException e) {
            Logger.exception(e);
        }
    }
}
