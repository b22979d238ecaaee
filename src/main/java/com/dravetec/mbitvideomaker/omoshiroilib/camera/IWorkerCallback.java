/*
 * Single-method callback through which a worker reports completion, passing an Exception argument.
 */
package com.dravetec.mbitvideomaker.omoshiroilib.camera;

public interface IWorkerCallback {
    void onPostExecute(Exception e);
}
