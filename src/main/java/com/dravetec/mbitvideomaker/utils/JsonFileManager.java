package com.dravetec.mbitvideomaker.utils;

import java.io.IOException;

/**
 * Reads a JSON file whole.
 */
public class JsonFileManager {

    public static String readJsonFile(String path) throws IOException {
        return TextFileUtils.readTextFile(path);
    }
}
