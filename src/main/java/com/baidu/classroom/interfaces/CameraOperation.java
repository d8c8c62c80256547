/*
 * Camera controls: taking a picture with a raw callback and a listener, switching cameras, reading
 * and setting the flash mode, and reading and setting the zoom level and its maximum.
 */
package com.baidu.classroom.interfaces;

import android.hardware.Camera;

import com.baidu.classroom.widget.CameraContainer;
import com.baidu.classroom.widget.CameraView;

public interface CameraOperation {

    void takePicture(Camera.PictureCallback rawCallback, CameraContainer.TakePictureListener pictureListener);

    void switchCamera();

    CameraView.FlashMode getFlashMode();

    void setFlashMode(CameraView.FlashMode mode);

    int getZoom();

    void setZoom(int zoom);

    int getMaxZoom();
}
