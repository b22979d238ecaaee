package com.dravetec.mbitvideomaker.Service;

/**
 * The video-status server's answer: its payload under "data".
 */
public class ResponseData<T> {
    private T data;

    public T getData() {
        return data;
    }
}
