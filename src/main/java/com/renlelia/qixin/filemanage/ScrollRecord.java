/*
 * Saved first visible row of an ancestor directory, kept by updateScrollHistory to restore
 * scrolling when going back up.
 */
package com.renlelia.qixin.filemanage;

/*
 *
 * 滚动到目录记录
 */
class ScrollRecord {
    String path;
    int scrollPosition;
    final FileManageActivity activity;

    ScrollRecord(FileManageActivity activity, String path, int scrollPosition) {
        super();
        this.activity = activity;
        this.path = path;
        this.scrollPosition = scrollPosition;
    }
}
