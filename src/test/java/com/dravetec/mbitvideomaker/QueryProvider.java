package com.dravetec.mbitvideomaker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;

/** A provider that tests register in place of the device's: it only answers queries. */
public abstract class QueryProvider extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
