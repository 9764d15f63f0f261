/*
 * Events a picker reports to its host as images are picked, unpicked or taken by camera.
 */
package com.renlelia.qixin.multiImageSelect.activity;

import java.io.File;

public interface ImageSelectCallback {

    void onSingleImageSelected(String path);

    void onImageSelected(String path);

    void onImageDeselected(String path);

    void onCameraPhotoTaken(File imageFile);
}
