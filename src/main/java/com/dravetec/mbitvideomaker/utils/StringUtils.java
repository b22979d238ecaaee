package com.dravetec.mbitvideomaker.utils;

/**
 * Intent extra keys shared by the screens.
 */
public class StringUtils {
    public static final String EFFECT = "effect";
}
