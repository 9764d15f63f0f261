/*
 * Grid of device images for picking photos. onViewCreated reads the arguments, wires up the grid,
 * folder popup, preview button and original-size checkbox, then starts LoadImagesTask. That task
 * queries the media store off the main thread and fills allImages and folders back on it. Taps go
 * through selectImage: single mode reports one path at once, while multi mode keeps resultList
 * within maxCount and mirrors every change to the callback and the grid checkmarks. resultList
 * outlives folder switches and reloads, so the grid is re-marked from it after each setImages.
 */
package com.renlelia.qixin.multiImageSelect.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListPopupWindow;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelia.qixin.imageedit.BitmapUtil;
import com.renlelia.qixin.multiImageSelect.adapter.FolderAdapter;
import com.renlelia.qixin.multiImageSelect.adapter.ImageGridAdapter;
import com.renlelia.qixin.multiImageSelect.model.ImageFolder;
import com.renlelia.qixin.multiImageSelect.model.ImageItem;
import com.renlelia.qixin.utils.StoragePaths;
import com.renlelia.xyjt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片网格：读取相册中的图片，按文件夹筛选，单选时选中即返回，多选时最多选 max_select_count 张；
 * 选择结果经 ImageSelectCallback 交给所在的 activity。
 * 参数："max_select_count"、"select_count_mode"（0 单选，1 多选）、"show_camera"。
 */
public class MultiImageSelectorFragment extends Fragment {
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private static final int REQUEST_CAMERA = 100;
    /** PreviewPicturesActivity 点发送时的结果码 */
    private static final int REQUEST_PREVIEW = 101;
    /**
     * Result code from the preview screen that onActivityResult treats as the user choosing to
     * send.
     */
    private static final int RESULT_PREVIEW_SEND = 123;

    private ImageSelectCallback callback;
    private ImageGridAdapter imageAdapter;
    private FolderAdapter folderAdapter;
    private ListPopupWindow folderPopup;
    private GridView gridView;
    private TextView categoryButton;
    private TextView previewButton;
    private CheckBox originalCheckBox;
    private View footer;

    /**
     * Paths picked in multi mode, in the order they were chosen. Passed to the preview screen and
     * used to restore checkmarks.
     */
    private final ArrayList<String> resultList = new ArrayList<>();
    private final List<ImageItem> allImages = new ArrayList<>();
    private final List<ImageFolder> folders = new ArrayList<>();
    private int maxCount;
    private int mode;
    /**
     * Target file for the camera app, kept across recreation so the camera result can still find
     * it.
     */
    private File cameraFile;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host does not implement the callback interface, selectImage ignores taps and
        // camera results are not delivered.
        if (context instanceof ImageSelectCallback) {
            callback = (ImageSelectCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The camera app may run while this fragment is destroyed and recreated, so the target
            // file is restored here before onActivityResult reads it.
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("cameraFile", cameraFile);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_image, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // Defaults when arguments are missing: up to 5 images, multi mode, and no camera tile.
        maxCount = args.getInt("max_select_count", 5);
        mode = args.getInt("select_count_mode", MODE_MULTI);
        boolean showCamera = args.getBoolean("show_camera", false);

        imageAdapter = new ImageGridAdapter(getActivity(), showCamera);
        // Checkmarks and the preview button only apply in multi mode; single mode returns on the
        // first tap.
        imageAdapter.setShowCheckmark(mode == MODE_MULTI);
        folderAdapter = new FolderAdapter(getActivity());

        footer = view.findViewById(R.id.footer);
        categoryButton = (TextView) view.findViewById(R.id.category_btn);
        categoryButton.setText(R.string.all_picture);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderPopup();
            }
        });

        previewButton = (TextView) view.findViewById(R.id.preview);
        previewButton.setVisibility(mode == MODE_MULTI ? View.VISIBLE : View.GONE);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (resultList.size() > 0) {
                    Intent intent = new Intent(getActivity(), PreviewPicturesActivity.class);
                    intent.putStringArrayListExtra("pics", resultList);
                    intent.putExtra("isOriginal", originalCheckBox.isChecked());
                    startActivityForResult(intent, REQUEST_PREVIEW);
                }
            }
        });
        // Sets the initial disabled preview label before anything is selected.
        updatePreviewButton();

        originalCheckBox = (CheckBox) view.findViewById(R.id.original_btn);
        originalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag lives on the host activity; with any other host the checkbox has no
                // effect outside this view.
                if (getActivity() instanceof MultiImageSelectorActivity) {
                    ((MultiImageSelectorActivity) getActivity()).isOriginal = isChecked;
                }
            }
        });

        gridView = (GridView) view.findViewById(R.id.grid);
        gridView.setAdapter(imageAdapter);
        gridView.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after each layout, and a width of 0 means the grid is not yet measured.
                // Three columns share the width, so 1080 px gives 360 px cells.
                int width = gridView.getWidth();
                if (width > 0) {
                    imageAdapter.setImageSize(width / 3);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // With the camera tile shown, position 0 is the camera and image positions are
                // resolved through the adapter.
                if (imageAdapter.isShowCamera() && position == 0) {
                    openCamera();
                } else {
                    selectImage(imageAdapter.getImageAt(position));
                }
            }
        });

        // Started last so the adapters it fills already exist.
        new LoadImagesTask().execute();
    }

    private void showFolderPopup() {
        // The popup is built on first use and reused afterwards.
        if (folderPopup == null) {
            folderPopup = new ListPopupWindow(getActivity());
            folderPopup.setAdapter(folderAdapter);
            folderPopup.setContentWidth(ListPopupWindow.MATCH_PARENT);
            folderPopup.setWidth(ListPopupWindow.MATCH_PARENT);
            // Height is five eighths of the screen, so 1920 px gives 1200 px.
            folderPopup.setHeight(getResources().getDisplayMetrics().heightPixels * 5 / 8);
            folderPopup.setAnchorView(footer);
            folderPopup.setModal(true);
            folderPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    folderAdapter.setSelectedIndex(position);
                    folderPopup.dismiss();
                    ImageFolder folder = folderAdapter.getFolder(position);
                    // A null folder stands for the all-pictures entry.
                    if (folder == null) {
                        imageAdapter.setImages(new ArrayList<>(allImages));
                        categoryButton.setText(R.string.all_picture);
                    } else {
                        imageAdapter.setImages(new ArrayList<>(folder.images));
                        categoryButton.setText(folder.name);
                    }
                    // setImages drops the selection, so the picked paths are marked again.
                    imageAdapter.selectPaths(resultList);
                    gridView.smoothScrollToPosition(0);
                }
            });
        }
        folderPopup.show();
        int index = folderAdapter.getSelectedIndex();
        // Scrolls so the chosen row sits one below the top, leaving the previous entry visible.
        // Index 0 has no row above it.
        folderPopup.getListView().setSelection(index == 0 ? index : index - 1);
    }

    private void selectImage(ImageItem image) {
        if (image == null || callback == null) {
            return;
        }
        // Single mode hands the path straight over without touching resultList or the checkmarks.
        if (mode == MODE_SINGLE) {
            callback.onSingleImageSelected(image.path);
            return;
        }
        if (resultList.contains(image.path)) {
            resultList.remove(image.path);
            callback.onImageDeselected(image.path);
        } else {
            // At the limit a new pick is refused before any state changes. With maxCount 5, the
            // sixth tap only shows the toast.
            if (resultList.size() >= maxCount) {
                Toast.makeText(getActivity(), getString(R.string.picture_max_count, maxCount), Toast.LENGTH_SHORT).show();
                return;
            }
            resultList.add(image.path);
            callback.onImageSelected(image.path);
        }
        // The grid toggle runs after resultList is updated so the two agree; a refused pick never
        // reaches this line.
        imageAdapter.toggleSelection(image);
        updatePreviewButton();
    }

    private void updatePreviewButton() {
        // An empty selection disables the button. With 3 picks it shows the preview label followed
        // by "(3)".
        previewButton.setEnabled(resultList.size() > 0);
        if (resultList.size() > 0) {
            previewButton.setText(getString(R.string.preview) + "(" + resultList.size() + ")");
        } else {
            previewButton.setText(R.string.preview);
        }
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Without an app that can capture photos the intent could not start, so a toast is shown
        // instead.
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            Toast.makeText(getActivity(), R.string.open_camara_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(StoragePaths.cameraPhotoDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The photo goes to a new file in the camera folder, and the camera app is told to write
        // there through EXTRA_OUTPUT.
        cameraFile = new File(dir, BitmapUtil.buildImageFileName(".jpg"));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                if (callback != null) {
                    callback.onCameraPhotoTaken(cameraFile);
                }
            } else if (cameraFile != null && cameraFile.exists()) {
                cameraFile.delete();
            }
        } else if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_PREVIEW_SEND && data != null) {
            boolean original = data.getBooleanExtra("is_original", false);
            // Syncs the checkbox with the choice made in preview. When the value changes,
            // setChecked also fires the listener, which writes the same flag to the activity.
            originalCheckBox.setChecked(original);
            if (getActivity() instanceof MultiImageSelectorActivity) {
                MultiImageSelectorActivity activity = (MultiImageSelectorActivity) getActivity();
                activity.isOriginal = original;
                // Saving starts directly from the activity, so the selection is sent without
                // returning to the grid.
                activity.startSaveTask();
            }
        }
    }

    /**
     * 按添加时间倒序读出相册图片，并按所在目录分成文件夹。
     */
    private class LoadImagesTask extends AsyncTask<Void, Void, List<ImageItem>> {
        /**
         * Filled on the background thread and only copied into folders in onPostExecute, so the
         * lists the UI reads change only on the main thread.
         */
        private final List<ImageFolder> found = new ArrayList<>();

        @Override
        protected List<ImageItem> doInBackground(Void... params) {
            List<ImageItem> images = new ArrayList<>();
            // The fragment may already be detached when the task runs, in which case nothing is
            // loaded.
            Context context = getActivity();
            if (context == null) {
                return images;
            }
            ContentResolver resolver = context.getContentResolver();
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_ADDED};
            Cursor cursor = null;
            try {
                // Reads only rows with a positive size, newest first. The column order in
                // projection fixes the indexes 0 to 2 read below.
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        MediaStore.Images.Media.SIZE + ">0", null,
                        MediaStore.Images.Media.DATE_ADDED + " DESC");
                while (cursor != null && cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Media store rows can outlive their files, so entries whose path no longer
                    // exists are skipped.
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }
                    ImageItem item = new ImageItem(path, cursor.getString(1), cursor.getLong(2));
                    images.add(item);
                    File dir = new File(path).getParentFile();
                    if (dir == null) {
                        continue;
                    }
                    ImageFolder folder = null;
                    // Folders are matched by absolute parent path with a linear scan. Because rows
                    // arrive newest first, the first image seen becomes the folder's cover.
                    for (ImageFolder f : found) {
                        if (f.path.equals(dir.getAbsolutePath())) {
                            folder = f;
                            break;
                        }
                    }
                    if (folder == null) {
                        folder = new ImageFolder();
                        folder.name = dir.getName();
                        folder.path = dir.getAbsolutePath();
                        folder.cover = item;
                        found.add(folder);
                    }
                    folder.images.add(item);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return images;
        }

        @Override
        protected void onPostExecute(List<ImageItem> images) {
            // The task can finish after the fragment is gone; the results are then dropped.
            if (!isAdded()) {
                return;
            }
            allImages.clear();
            allImages.addAll(images);
            folders.clear();
            folders.addAll(found);
            imageAdapter.setImages(new ArrayList<>(allImages));
            // Keeps the checkmarks consistent with resultList when the grid is refilled.
            imageAdapter.selectPaths(resultList);
            folderAdapter.setFolders(new ArrayList<>(folders));
        }
    }
}
