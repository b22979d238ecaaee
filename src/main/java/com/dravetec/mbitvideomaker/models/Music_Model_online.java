/*
 * Pairs a path string with a boolean flag, set in the constructor and read through getStrpath and
 * getflag.
 */
package com.dravetec.mbitvideomaker.models;

public class Music_Model_online {

    String path;
    boolean flag;

    public Music_Model_online(String path,boolean flag)
    {
        this.path=path;
        this.flag=flag;
    }


    public String getStrpath() {
        return path;
    }
    public boolean getflag() {
        return flag;
    }
}
