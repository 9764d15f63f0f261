/*
 * Runs the commit step of image selection off the main thread. It first shows a progress dialog
 * that ignores the back key, then turns each selected path into a file to return, and finally
 * hands the list back as the activity's result and finishes the activity. It reads and writes
 * fields of the owning activity directly (progressDialog, selectedPaths, isOriginal), so it must
 * be built with that activity. GIFs, and every image in original mode, are passed through by path.
 * Other images are downscaled and re-encoded as JPEG into a hidden cache directory, named by
 * BitmapUtil.md5 of the source path.
 */
package com.renlelia.qixin.multiImageSelect.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.renlelia.qixin.imageedit.BitmapUtil;
import com.renlelia.qixin.utils.CommonDialogs;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.xyjt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

class ImageSaveTask extends AsyncTask<String,String,Boolean> {
    final MultiImageSelectorActivity activity;

    /**
     * Filled on the background thread by doInBackground and read later in finishWithResult on the
     * main thread; it is null until doInBackground has run.
     */
    ArrayList<String> savedPaths;

    ImageSaveTask(MultiImageSelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.progressDialog = CommonDialogs.showProgressDialog(activity,
                activity.getResources().getString(R.string.tip),
                activity.getResources().getString(R.string.make_conferenceing));
        // Consuming KEYCODE_BACK keeps the dialog up while compression runs, so the user cannot
        // back out to the grid mid-save; any other key falls through to default handling.
        activity.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The execute params are not read; the inputs come from the activity's fields instead.
        savedPaths = compressImages(StoragePaths.imageCompressHiddenDir, activity.selectedPaths, activity.isOriginal);
        return false;
    }

    /**
     * Builds the output list in input order, skipping empty paths and images that fail to decode,
     * so it can be shorter than picPaths. Example: [a.gif, "", b.png] with isOrigin false gives
     * [a.gif, <dir>/<md5 of b.png>.jpg].
     */
    private ArrayList<String> compressImages(String path, ArrayList<String> picPaths, boolean isOrigin) {
        ArrayList<String> compressImgs = new ArrayList<String>();

        File directory = new File(path);
        // If the directory cannot be created, createNewFile below throws IOException for each
        // image and that image is left out of the result.
        if (!directory.exists()) {
            directory.mkdirs();
        }
        for (String imgPath : picPaths) {
            if (TextUtils.isEmpty(imgPath)) {
                continue;
            }

            if (BitmapUtil.isGifFileName(imgPath)) {
                compressImgs.add(imgPath);
            } else {
                if (isOrigin) {
                    compressImgs.add(imgPath);
                } else {
                    String md5 = BitmapUtil.md5(imgPath);
                    File file = new File(directory, md5 + ".jpg");
                    // A cached file with the same derived name is reused without decoding, so
                    // picking the same source again costs no new compression.
                    if (file.exists()) {
                        compressImgs.add(file.getPath());
                        continue;
                    }
                    Bitmap bitmap;
                    FileOutputStream output = null;
                    try {
                        // A null decode result drops this image from the output without creating a
                        // file.
                        bitmap = BitmapUtil.decodeBitmapFromSdCard(imgPath, 2048);
                        if (bitmap == null) {
                            continue;
                        }
                        file.createNewFile();
                        output = new FileOutputStream(file);
                        // JPEG quality 85 on the 0–100 scale; the path is added only after
                        // compress and flush return without throwing.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, output);
                        output.flush();
                        compressImgs.add(file.getPath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The finally block also runs on the continue paths inside try, where
                        // output is still null, hence the check.
                        if (output != null) {
                            try {
                                output.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
            }
        }
        return compressImgs;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        finishWithResult(aBoolean);
    }

    /**
     * Dismisses the dialog only if it is still showing, then returns savedPaths under
     * "select_result" (the same key as MultiImageSelectorActivity.EXTRA_RESULT) together with the
     * original flag.
     */
    protected void finishWithResult(Boolean result) {
        super.onPostExecute(result);
        if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
            activity.progressDialog.dismiss();
        }
        Intent data = new Intent();
        data.putStringArrayListExtra("select_result", savedPaths);
        data.putExtra("is_original",activity.isOriginal);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
