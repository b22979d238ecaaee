/*
 * Reads a whole file into one string, decoding its bytes as UTF-8; any read failure reaches the
 * caller as IOException.
 */
package com.dravetec.mbitvideomaker.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Reads a text file whole.
 */
public class TextFileUtils {

    public static String readTextFile(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
