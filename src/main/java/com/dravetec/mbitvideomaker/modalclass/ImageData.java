package com.dravetec.mbitvideomaker.modalclass;

/**
 * One device image: its file path and the name of the album (bucket) it is in.
 */
public class ImageData {
    public String imagePath;
    public String folderName;
}
