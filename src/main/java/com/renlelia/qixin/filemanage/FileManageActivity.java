/*
 * Lets the user browse external storage and pick one file to send, and returns that file's path as
 * the activity result. At start it lists storage roots gathered from environment variables, or
 * takes a start path passed in the intent. Tapping a directory lists its children through
 * openDirectory and a fill method; both share the items list with FileListAdapter. Tapping a file
 * checks size limits from configuration and confirms in a dialog. Back walks up, using
 * positionHistory to reselect the folder the user came from and scrollHistory to restore scroll
 * offsets, then shows the roots, and finally finishes.
 */
package com.renlelia.qixin.filemanage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.renlelia.qixin.JeActivity;
import com.renlelia.qixin.model.utils.log.LogWrapper;
import com.renlelia.qixin.utils.ConfigUtils;
import com.renlelia.qixin.utils.FileNameComparator;
import com.renlelia.qixin.utils.NetworkUtils;
import com.renlelia.xyjt.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class FileManageActivity extends JeActivity implements View.OnClickListener {
    public static final String TAG = FileManageActivity.class.getSimpleName();
    /**
     * Splits the external storage path into folders so the last folder can be checked for a
     * numeric user ID.
     */
    private static final Pattern SLASH_PATTERN = Pattern.compile("/");

    private ListView listView;
    private TextView pathText;
    private TextView noSdcardText;
    private RelativeLayout emptyLayout;
    /**
     * Directory currently listed. It stays null until a folder is opened or a start path is set,
     * and while it is null, back finishes the activity.
     */
    private File currentDir;
    /**
     * Path passed to updateScrollHistory on the previous call, used to tell moving down from
     * moving up.
     */
    private String lastPath;

    FileListAdapter adapter;
    boolean sdcardMounted;
    String rootPath = Environment.getExternalStorageDirectory().getPath();
    /**
     * Row of the folder the user last returned from, highlighted after going up.
     */
    public int selectedPosition = -1;
    /**
     * Set once back shows the storage roots list, so the next back finishes. Opening any directory
     * clears it.
     */
    private boolean inSelectMode = false;

    /**
     * Storage root paths. handleBack compares the current directory with these to decide whether
     * to show the roots instead of the parent.
     */
    private Set<String> selectedPaths = new HashSet<String>();
    /**
     * Shared with each FileListAdapter created here, so clearing it empties the list the adapter
     * draws.
     */
    List<FileItem> items = new ArrayList<FileItem>();
    /**
     * Stack of ancestor directories with their scroll offsets, kept by updateScrollHistory.
     */
    private ArrayList<ScrollRecord> scrollHistory = new ArrayList<ScrollRecord>();
    /**
     * Stack of the row positions tapped to enter folders. goToParent pops one each time it goes
     * up.
     */
    List<Integer> positionHistory = new ArrayList<Integer>();
    private String initialSelectPath = null;
    /**
     * visibleFileIndex counts entries without a leading dot, across fillSelectListView calls.
     * selectedIndex is the count at which the start path matched.
     */
    int visibleFileIndex = 0;
    int selectedIndex = 0;

    String chatJid;

    /**
     * Runs on the main looper so the background emptiness check can update views. msg.obj must be
     * a Boolean.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            boolean empty = (Boolean) msg.obj;
            showEmptyView(empty);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filemanage);
        Intent intent = getIntent();
        initialSelectPath = intent.getStringExtra("");
        chatJid = intent.getStringExtra("jid");
        // Order matters here: setupContent must find the views before initData attaches the click
        // listener and initStorage fills the list.
        loadData();
        setupContent();
        initData();
        initStorage();
    }

    /**
     * 显示所有的存储目录
     */
    private void loadStorageRoots() {
        // Without a start path, it builds the root list from the storage environment variables,
        // lists the roots and keeps them in selectedPaths. With a start path, it makes that path
        // the only root and the current directory, and lists nothing here. The clear matters only
        // for the start-path branch, because the other branch replaces the whole set.
        selectedPaths.clear();
        String rootPath = this.initialSelectPath;
        if (TextUtils.isEmpty(rootPath)) {
            // A set, so a path reported by more than one variable appears once. Display order is
            // left to the sort in fillListView2.
            Set<String> rv = new HashSet<String>();
            String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
            String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
            String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");

            if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
                // Device has physical external storage
                if (TextUtils.isEmpty(rawExternalStorage)) {
                    rv.add("/storage/sdcard0");
                } else {
                    rv.add(rawExternalStorage);
                }
            } else {
                // Device has emulated storage; external storage is here
                String rawUserId; // Device has multiple user profiles defined
                // From API 17, a numeric last folder of the external storage path is taken as the
                // user ID. For example, "/storage/emulated/0" yields "0", and with a target of
                // "/storage/emulated" the code adds "/storage/emulated/0". A non-numeric name such
                // as "legacy" fails Integer.valueOf and gives no ID.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    rawUserId = "";
                } else {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    String[] folders = SLASH_PATTERN.split(path);
                    String lastFolder = folders[folders.length - 1];
                    boolean isDigit = false;
                    try {
                        Integer.valueOf(lastFolder);
                        isDigit = true;
                    } catch (NumberFormatException ignored) {
                    }
                    rawUserId = isDigit ? lastFolder : "";
                }

                if (TextUtils.isEmpty(rawUserId)) {
                    rv.add(rawEmulatedStorageTarget);
                } else {
                    rv.add(rawEmulatedStorageTarget + File.separator + rawUserId);
                }
            }
            // Add all secondary storages
            if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
                // All Secondary SD-CARDs split into array
                final String[] strings = rawSecondaryStoragesStr.split(File.pathSeparator);
                // On models whose name contains the checked text, the default card path is added
                // instead of the split secondary list.
                if (Build.MODEL.contains("vivo")) {
                    Collections.addAll(rv, "/storage/sdcard0");
                } else {
                    Collections.addAll(rv, strings);
                }
            }
            // Turns the set into File nodes for the shared list filler. currentDir is still null
            // at this point, so no scroll history is touched.
            File[] nodes = new File[rv.size()];
            int ii = 0;
            for (String rvPath : rv) {
                nodes[ii++] = new File(rvPath);
            }

            fillListView2(nodes);
            // Kept so that handleBack can recognize a root and list all the roots again.
            selectedPaths = rv;
            return;
        }
        selectedPaths.add(rootPath);
        currentDir = new File(rootPath);
    }


    @Override
    protected void setupContent() {
        listView = (ListView) findView(R.id.file_list);
        pathText = (TextView) findView(R.id.path_text);
        noSdcardText = (TextView) findView(R.id.no_sdcard_text);
        emptyLayout = (RelativeLayout) findView(R.id.file_empty_layout);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
        // Replaces the action bar with a custom view whose back tab goes through onClick to
        // handleBack.
        ActionBar actionBar = getSupportActionBar();
        View actionView = LayoutInflater.from(this)
                .inflate(R.layout.actionbar_layout4, null);
        View tabBack = actionView.findViewById(R.id.tab_back);
        tabBack.setOnClickListener(this);
        TextView title = (TextView) actionView.findViewById(R.id.titleText);
        title.setText(R.string.choose_file_to_send);
        actionBar.setCustomView(actionView);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);
        enforceCustomViewMatchActionbar(actionView);
    }

    /**
     * 获取文件夹下文件大小
     */
    public Long getFileSize(File file) {
        // Sums file lengths under a directory recursively. A folder whose listing fails (listFiles
        // returns null) adds 0, and a plain file passed in also yields 0 because it has no
        // listing.
        long size = 0L;
        File[] flist = file.listFiles();
        if (flist != null) {
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getFileSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        }
        return size;
    }

    @Override
	protected void initData() {
        // Rows map to items by position, because the adapter draws the same list.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                try {
                    // Any exception below, including a non-numeric size config value, ends in the
                    // catch, which reports the error to the user.
                    final File file = new File(items.get(position).getPath());
                    if (file.isDirectory()) {
                        // Pushed before the list is replaced, so goToParent can highlight this row
                        // again on return.
                        positionHistory.add(position);
                        openDirectory(file);
                        // Listing can be slow, so the emptiness check runs off the main thread and
                        // posts its result to handler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message message = Message.obtain();
                                File[] children = file.getAbsoluteFile().listFiles();
                                // A null listing, as for an unreadable folder, counts as empty.
                                boolean isEmptyFolder = children == null || children.length == 0;
                                message.obj = isEmptyFolder;
                                handler.sendMessage(message);
                            }
                        }).start();
                    } else {
                        // A JID containing "@jecon" switches the upload limit to the other
                        // configuration key.
                        String configKey = "plugin.eim.virtualFS.offline.maxUploadFileSize";
                        if (chatJid.contains("@jecon")) {
                            configKey = "plugin.eim.virtualFS.chatRoomShared.maxUploadFileSize";
                        }

                        String maxConfig = ConfigUtils.getConfigValue(FileManageActivity.this, configKey);
                        // The defaults are a 1 GiB (1,073,741,824 bytes) upload limit and a 20 MiB
                        // (20,971,520 bytes) Wi-Fi notice threshold. Each is replaced by its
                        // configured value when one is set.
                        long maxSize = 1024 * 1024 * 1024L;
                        String wifiNoticeConfig = ConfigUtils.getConfigValue(FileManageActivity.this, "client.eim.virtualFS.mobile.wifiNoticeFileSize");
                        long wifiNoticeSize = 20 * 1024 * 1024L;
                        if (!TextUtils.isEmpty(wifiNoticeConfig)) {
                            wifiNoticeSize = Long.valueOf(wifiNoticeConfig);
                        }
                        if (!TextUtils.isEmpty(maxConfig)) {
                            maxSize = Long.valueOf(maxConfig);
                        }
                        // The checks run in order. A file over the limit only gets an information
                        // dialog and is never returned. Otherwise, off Wi-Fi and over the notice
                        // size, the user is asked whether to continue. Otherwise a plain
                        // confirmation names the file. For example, with the defaults, a 30 MiB
                        // file on mobile data passes the first check and gets the Wi-Fi prompt.
                        if (file.length() > maxSize) {
                            String message = String.format(getResources().getString(R.string.too_big), FileOpener.formatFileSize(maxSize));
                            new MaterialDialog.Builder(FileManageActivity.this)
                                    .theme(Theme.LIGHT)
                                    .title(getResources().getString(R.string.send_file_confirm_title))
                                    .content(message)
                                    .positiveText(R.string.ok)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else if (!NetworkUtils.isWifiConnected(FileManageActivity.this) && file.length() > wifiNoticeSize) {
                            new MaterialDialog.Builder(FileManageActivity.this)
                                    .theme(Theme.LIGHT)
                                    .title(getResources().getString(R.string.send_file_confirm_title))
                                    .content(getResources().getString(R.string.wifi_send))
                                    .positiveText(R.string.resume_send)
                                    .negativeText(R.string.cancel)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            dialog.dismiss();
                                            // Confirming ends the activity with the file's path as
                                            // the result.
                                            returnSelectedFile(file);
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        } else {
                            String content = String.format(FileManageActivity.this.getResources().getString(R.string.send_file_confirm_content), file.getName());
                            new MaterialDialog.Builder(FileManageActivity.this)
                                    .theme(Theme.LIGHT)
                                    .title(getResources().getString(R.string.send_file_confirm_title))
                                    .content(content)
                                    .positiveText(R.string.ok)
                                    .negativeText(R.string.cancel)
                                    .callback(new MaterialDialog.ButtonCallback() {
                                        @Override
                                        public void onPositive(MaterialDialog dialog) {
                                            dialog.dismiss();
                                            returnSelectedFile(file);
                                        }

                                        @Override
                                        public void onNegative(MaterialDialog dialog) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(FileManageActivity.this, e.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 显示空的页面
     *
     * @param show
     */
    public void showEmptyView(boolean show) {
        // Only hides the list. handleBack shows it again and hides the empty layout.
        if (show) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断sdcard是否存在
     */
    private void initStorage() {
        // Without mounted storage the list stays hidden, nothing is loaded, and back finishes the
        // activity.
        sdcardMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdcardMounted) {
            listView.setVisibility(View.VISIBLE);
            noSdcardText.setVisibility(View.GONE);

            loadStorageRoots();
        } else {
            listView.setVisibility(View.GONE);
            noSdcardText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 返回上级文件夹
     */
    private void goToParent() {
        //判断上一个位置
        int historySize = positionHistory.size();
        // Reopening the parent replaces the list before the popped position is applied, so the
        // highlight lands on the new adapter. At a filesystem root the listing is kept and only
        // the history is popped.
        int popPosition = historySize - 1;
        if (currentDir.getParent() != null) {
            openDirectory(currentDir.getParentFile());
        }
        // 回到上次的位置
        if (historySize > 0) {
            selectedPosition = positionHistory.get(popPosition);
            adapter.setSelectedPosition(selectedPosition);
            adapter.notifyDataSetChanged();
            positionHistory.remove(popPosition);
        }
    }

    /**
     * 打开文件夹
     *
     * @param dir
     */
    private void openDirectory(File dir) {
        // Opening any directory leaves the roots view, so the next back goes to a parent instead
        // of finishing.
        this.inSelectMode = false;
        pathText.setVisibility(View.VISIBLE);
        pathText.setText(dir.getPath());
        // For a non-directory, only the path text changes and the list stays as it was.
        if (dir.isDirectory()) {
            currentDir = dir;
            // While a start path is pending, the first listing highlights it. fillSelectListView
            // then clears the path, so later folders list normally.
            if (this.initialSelectPath == null) {
                LogWrapper.debug(TAG, "进入文件夹(fillListView): " + dir);
                fillListView2(dir.listFiles());
            } else {
                LogWrapper.debug(TAG, "进入文件夹(fillselectFileListView): " + dir);
                fillSelectListView(dir.listFiles());
            }
        }
    }

    /**
     * 填充listView
     *
     * @param nodes
     */
    private void fillListView2(File[] nodes) {
        // scroll
        int scrollN = 0;
        // The scroll offset is worked out by comparing the path of the directory being shown with
        // the previous one.
        if (currentDir != null) {
            scrollN = updateScrollHistory(currentDir.getPath());
        }

        items.clear();
        // The old adapter learns about the cleared list at once, so an empty result shows no stale
        // rows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (nodes == null || nodes.length == 0) {
            LogWrapper.debug(TAG, "fillListView(...)参数为空或者无子文件: " + nodes);
            return;
        }

        Arrays.sort(nodes, new FileNameComparator());

        for (File f : nodes) {
            FileOpener.addItem(FileManageActivity.this, f, items);
        }
        // A new adapter each time also resets any highlight. goToParent sets the highlight again
        // afterwards.
        adapter = new FileListAdapter(FileManageActivity.this, items);
        listView.setAdapter(adapter);
        // Restores the saved first visible row for this depth, or row 0 for a newly entered
        // folder.
        listView.setSelection(scrollN);
    }

    /**
     * 展示选择的文件
     *
     * @param nodes
     */
    private void fillSelectListView(File[] nodes) {
        items.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (nodes == null || nodes.length == 0) {
            LogWrapper.debug(TAG, "fillselectFileListView(...)参数为空或者无子文件: " + nodes);
            return;
        }

        Arrays.sort(nodes, new FileNameComparator());
        for (File f : nodes) {
            String fileName = f.getName();
            FileOpener.addItem(FileManageActivity.this, f, items);
            // Counts only names that do not start with a dot. When the start path matches, the
            // count reached so far is stored as the row to select.
            if (this.initialSelectPath != null && !fileName.substring(0, 1).equalsIgnoreCase(".")) {
                if (this.initialSelectPath.equals(f.getAbsolutePath())) {
                    selectedIndex = visibleFileIndex;
                }
                visibleFileIndex++;
            }
        }
        adapter = new FileListAdapter(FileManageActivity.this, items);
        listView.setAdapter(adapter);
        listView.setSelection(selectedIndex);

        // selectedIndex starts at 0 and is only ever set from a count, so this branch runs each
        // time. With no match, row 0 is highlighted.
        if (selectedIndex >= 0) {
            adapter.setSelectedPosition(selectedIndex);
            adapter.notifyDataSetChanged();
        }
        // Clearing the start path makes later openDirectory calls use fillListView2.
        initialSelectPath = null;
    }

    /**
     * 更新记录滚动的位置
     *
     * @param path
     * @return
     */
    private int updateScrollHistory(String path) {
        // Returns the row to scroll to for path. Going down (path begins with lastPath) saves the
        // current first visible row for lastPath. It then returns 0 for a new folder, or, if
        // lastPath is already on top, updates that record and returns the saved row. Going up
        // restores the deepest saved ancestor's offset and drops that record and all deeper ones.
        // The test is a plain string prefix.
        int scrollN = 0;
        if (lastPath != null) {
            if (path.startsWith(lastPath)) {
                //向下，记录当前位置，以及定位到上次滚动位置
                scrollN = listView.getFirstVisiblePosition(); //向下，记录当前位置，以及定位到上次滚动位置
                if (scrollHistory.size() == 0
                        || !lastPath.equals(scrollHistory.get(scrollHistory.size() - 1).path)) {
                    //不同目录
                    ScrollRecord record = new ScrollRecord(this, lastPath, scrollN);
                    scrollHistory.add(record);
                    scrollN = 0;
                } else {
                    //相同目录
                    scrollHistory.get(scrollHistory.size() - 1).scrollPosition = scrollN;
                }
            } else {
                //向上，定位到上次滚动位置
                //找到level，并设置展开
                int i = 0;
                // Finds the first record that is not a prefix of path. For example, with records
                // ["/s" at 5, "/s/DCIM" at 2], lastPath "/s/DCIM/Camera" and path "/s": i stops at
                // 1, the result is 5, and both records are removed.
                for (; i < scrollHistory.size(); i++) {
                    if (!path.startsWith(scrollHistory.get(i).path)) {
                        break;
                    }
                }
                if (i > 0) {
                    scrollN = scrollHistory.get(i - 1).scrollPosition; //向上，定位到上次滚动位置
                }
                //折叠所有大于此level的树节点
                for (int j = scrollHistory.size() - 1; j >= i - 1 && j >= 0; j--) {
                    scrollHistory.remove(j);
                }
            }
        }
        // Updated on every call, including the first, when there is no history yet.
        lastPath = path;
        return scrollN;
    }

    /**
     * 返回结果
     *
     * @param file
     */
    private void returnSelectedFile(File file) {
        Intent intent = new Intent();
        // The caller reads the chosen path from the "File_Path" extra.
        intent.putExtra("File_Path", file.getPath());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeats are ignored, so holding back moves up only one level.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBack();
        }
        return false;
    }

    /**
     * 处理return事件
     */
    private void handleBack() {
        // Undoes showEmptyView before deciding where to go, because the target listing may not be
        // empty.
        listView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE); //如果父页面是空布局的话
        // Finishes when storage is missing, when the roots view is showing, or when no directory
        // was ever entered. From a root directory it shows the roots list; otherwise it goes to
        // the parent.
        if (!sdcardMounted || inSelectMode) {
            finish();
        } else if (currentDir == null) {
            finish();
        } else {
            String currentPath = currentDir.getAbsolutePath();
            if (selectedPaths.contains(currentPath)) {
                // Rebuilt from the set each time. The order comes from the sort in fillListView2.
                File[] roots = new File[selectedPaths.size()];
                int i = 0;
                for (String s : selectedPaths) {
                    roots[i++] = new File(s);
                }
                fillListView2(roots);
                pathText.setText("");
                pathText.setVisibility(View.GONE);
                inSelectMode = true;
            } else {
                goToParent();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the action bar's back tab is handled here.
        switch (v.getId()) {
            case R.id.tab_back:
                handleBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
