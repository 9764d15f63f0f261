/*
 * Hosts a multi-image picker. It adds a grid fragment with the requested limit and mode, collects
 * picked paths through ImageSelectCallback, and shows the running count on a commit button. Single
 * selection and camera capture return the raw paths as the result at once. The commit button
 * instead runs ImageSaveTask, which may compress the images and finishes the activity itself.
 * selectedPaths, isOriginal and progressDialog are shared with that task by direct field access.
 */
package com.renlelia.qixin.multiImageSelect.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.renlelia.qixin.JeBaseActivty;
import com.renlelia.qixin.utils.PreferenceStore;
import com.renlelia.xyjt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;

public class MultiImageSelectorActivity extends JeBaseActivty implements ImageSelectCallback {

    /** Key of the picked paths in the result intent. */
    public static final String EXTRA_RESULT = "select_result";

    /**
     * Defaults to false; when true, ImageSaveTask returns the picked paths without compressing
     * them.
     */
    public boolean isOriginal;

    /**
     * Picked paths in pick order, and also the list placed in the result intent; onImageSelected
     * skips duplicates.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();

    Dialog progressDialog;
    private Button commitButton;
    private int maxCount;

    /**
     * Callers read the picked paths in onActivityResult for requestCode, under EXTRA_RESULT.
     */
    public static void start(Activity activity, int requestCode, int maxSelectCount, int selectMode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra("max_select_count", maxSelectCount);
        intent.putExtra("select_count_mode", selectMode);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_multi_select);

        Intent intent = getIntent();
        // Defaults used when the extras are absent: a limit of 5 and mode 1.
        maxCount = intent.getIntExtra("max_select_count", 5);
        int selectMode = intent.getIntExtra("select_count_mode", 1);

        final Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", maxCount);
        bundle.putInt("select_count_mode", selectMode);
        // The camera tile is turned off in the grid this activity hosts.
        bundle.putBoolean("show_camera", false);

        getSupportFragmentManager().beginTransaction()
                .add(R.id.image_grid, Fragment.instantiate(this,
                        MultiImageSelectorFragment.class.getName(), bundle))
                .commit();

        findViewById(R.id.btn_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                });
        commitButton = (Button) findViewById(R.id.commit);
        // selectedPaths is still empty at this point in a fresh onCreate, so the button starts
        // disabled with the plain label.
        if (selectedPaths != null && selectedPaths.size() > 0) {
            commitButton.setText(getResources().getString(
                    R.string.send) + "(" + selectedPaths.size() + "/" + maxCount + ")");
            commitButton.setEnabled(true);
        } else {
            commitButton.setText(getResources().getString(
                    R.string.send));
            commitButton.setEnabled(false);
        }
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against starting a save with nothing picked.
                if (selectedPaths != null && selectedPaths.size() > 0) {
                    startSaveTask();
                }
            }
        });
        setStatusBarTint(Color.parseColor(PreferenceStore.getThemeColor(this)));
    }

    /**
     * Each call creates a new cached thread pool to run a single task.
     */
    public void startSaveTask(){
        ImageSaveTask task = new ImageSaveTask(this);
        task.executeOnExecutor(
                Executors.newCachedThreadPool());
    }

    @Override
    public void onSingleImageSelected(String path) {
        Intent data = new Intent();
        // Single mode returns immediately, with the tapped path appended to any paths already
        // held.
        selectedPaths.add(path);
        data.putStringArrayListExtra("select_result", selectedPaths);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onImageSelected(String path) {
        if (!selectedPaths.contains(path)) {
            selectedPaths.add(path);
        }
        // The label is the send text followed by count over limit; for example, 2 picks with a
        // limit of 5 shows "(2/5)".
        if (selectedPaths.size() > 0) {
            commitButton.setText(getResources().getString(
                    R.string.send) + "(" + selectedPaths.size() + "/" + maxCount + ")");
            if (!commitButton.isEnabled()) {
                commitButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onImageDeselected(String path) {
        // Both branches set the same count label; the size check below then switches to the plain,
        // disabled label once the list is empty.
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
            commitButton.setText(getResources().getString(
                    R.string.send) + "(" + selectedPaths.size() + "/" + maxCount + ")");
        } else {
            commitButton.setText(getResources().getString(
                    R.string.send) + "(" + selectedPaths.size() + "/" + maxCount + ")");
        }
        if (selectedPaths.size() == 0) {
            commitButton.setText(getResources().getString(R.string.send));
            commitButton.setEnabled(false);
        }
    }


    @Override
    public void onCameraPhotoTaken(File imageFile) {
        // A null file is ignored and the activity stays open.
        if (imageFile != null) {
            Intent data = new Intent();
            selectedPaths.add(imageFile.getAbsolutePath());
            data.putStringArrayListExtra("select_result", selectedPaths);
            setResult(RESULT_OK, data);
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.exit(0);
    }
}
