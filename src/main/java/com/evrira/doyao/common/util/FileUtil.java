/*
 * Writes a whole string to a file, creating any missing parent directories, and reads a file back
 * as its lines joined with newline characters, both in UTF-8.
 */
package com.evrira.doyao.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Reads and writes small text files (UTF-8).
 */
public class FileUtil {

    /**
     * Replaces the file's content with the text.
     */
    public static void writeLinesToFile(String fileName, String text) throws IOException {
        File file = new File(fileName);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the directories cannot be made, opening the stream below throws
            // FileNotFoundException.
            parent.mkdirs();
        }
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            // Null text truncates the file to empty.
            writer.write(text == null ? "" : text);
        } finally {
            writer.close();
        }
    }

    /**
     * The file's lines joined by "\n".
     */
    public static String readLinesFromFile(String fileName) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
        try {
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators, so a trailing newline and CRLF endings are not
            // kept; for example, "a\r\nb\n" reads back as "a\nb".
            while ((line = reader.readLine()) != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(line);
            }
            return sb.toString();
        } finally {
            reader.close();
        }
    }
}
