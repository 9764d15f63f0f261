/*
 * Adds a pull-to-refresh header above a ListView. The header is measured at construction and
 * hidden by a negative top padding equal to its height. While the first item is showing, a
 * downward drag lowers the header by half the finger distance and moves a state value between
 * idle, pulling and ready-to-release. Releasing while ready switches to refreshing, pins the
 * header fully open and notifies the listener. Scroll callbacks cache the visible range, and the
 * touch handler reads it to decide whether a drag may start.
 */
package com.renlelia.qixin.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.renlelia.xyjt.R;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private static final String TAG = RefreshListView.class.getSimpleName();

    // 松开即可刷新
    private static final int STATE_RELEASE_TO_REFRESH = 0;
    // 下拉中
    private static final int STATE_PULL_TO_REFRESH = 1;
    // 刷新中
    private static final int STATE_REFRESHING = 2;
    // 空闲
    private static final int STATE_DONE = 3;
    // 上提中
    private static final int STATE_PULLING_UP = 4;
    // 当前状态
    private int state;
    /**
     * Y of the touch that began the current drag. Every offset in the touch handler is measured
     * from it.
     */
    private int startY;
    // 头布局
    private LinearLayout headerView;
    /**
     * Measured height of the header. It serves both as the hidden offset and as the pull
     * threshold.
     */
    public int headerHeight;
    private int headerWidth;
    private ProgressBar progressBar;
    // 刷新回调接口
    private VisibilityListener refreshListener;
    // 刷新状态位
    private boolean refreshEnabled;
    /**
     * Set once a drag begins with the first item visible, and cleared on up or cancel.
     */
    private boolean touchStarted;


    // 最顶端Item位置
    private int firstVisibleItem;
    // 可见Item数量
    private int visibleItemCount;
    // Item总数量
    private int totalItemCount;
    // 等待下拉刷新
    private boolean pendingRefresh;

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The header has no parent yet, so it is measured directly to learn its height before it is
     * hidden above the list. Refresh stays off until a listener is set.
     */
    private void init(Context context) {
        setCacheColorHint(context.getResources().getColor(
                R.color.transparent));
        inflater = LayoutInflater.from(context);

        headerView = (LinearLayout) inflater.inflate(R.layout.refresh_listview_header, null);
        progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
        measureView(headerView);

        headerHeight = headerView.getMeasuredHeight();
        headerWidth = headerView.getMeasuredWidth();

        // A negative top padding as large as the header keeps it out of view. For example, a 60 px
        // header gets -60.
        headerView.setPadding(0, -headerHeight, 0, 0);
        headerView.invalidate();


        // Added as a non-selectable header, so it occupies position 0 of the list.
        addHeaderView(headerView, null, false);
        setOnScrollListener(this);

        state = STATE_DONE;
        refreshEnabled = false;
    }




    /** LayoutInflater */
    private LayoutInflater inflater;

    /**
     * Cached on each scroll so that touch handling can tell whether the top item is showing.
     */
    @Override
    public void onScroll(AbsListView arg0, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    /**
     * True when the list comes to rest at its last row or when all rows fit on screen. False when
     * it stops elsewhere with more rows than are visible.
     */
    public boolean scrollIdle = true;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // 0 is SCROLL_STATE_IDLE, so only the moment scrolling stops is evaluated.
            case 0:
                // When scrolling stops on the last position, the listener is told
                // onPopupToggle(false).
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    scrollIdle = true;
                    if (refreshListener != null) {
                        refreshListener.onPopupToggle(false);
                    }
                } else {
                    if (visibleItemCount != totalItemCount) {
                        scrollIdle = false;
                    } else {
                        scrollIdle = true;
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a listener, the view behaves like a plain ListView.
        if(!refreshEnabled) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (firstVisibleItem == 0 && !touchStarted) {
                    touchStarted = true;
                    startY = (int) ev.getY();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                int tempY = (int) ev.getY();

                // A drag can also begin on a move event, so a list that reaches the top during a
                // gesture still gets a start point.
                if (!touchStarted && (firstVisibleItem == 0)) {
                    touchStarted = true;
                    startY = tempY;
                }

                // 刷新中	或 	Touch事件还没开始	或者 	上提中				都要跳过移动事件
                if (state == STATE_REFRESHING || !touchStarted || state == STATE_PULLING_UP) {
                    break;
                }

                // 普通拖拽
                if (state == STATE_RELEASE_TO_REFRESH) {
                    setSelection(0);

                    // Pulling back below the threshold drops to the pulling state. Going back to
                    // or above the start point returns to idle.
                    if ((tempY - startY) / 2 < headerHeight && (tempY - startY > 0)) {
                        state = STATE_PULL_TO_REFRESH;
                        updateHeader();
                    } else if (tempY - startY <= 0) {
                        state = STATE_DONE;
                        updateHeader();
                    }

                }
                if (state == STATE_PULL_TO_REFRESH) {
                    setSelection(0);

                    // Half the drag must reach the header height. With a 60 px header, the finger
                    // must travel 120 px.
                    if ((tempY - startY) / 2 >= headerHeight) {
                        state = STATE_RELEASE_TO_REFRESH;
                        pendingRefresh = true;
                        updateHeader();
                    } else if (tempY - startY <= 0) {
                        state = STATE_DONE;
                        updateHeader();
                    }

                }
                // From idle, any downward movement starts a pull.
                if (state == STATE_DONE && tempY - startY > 0) {
                    state = STATE_PULL_TO_REFRESH;
                    updateHeader();
                }

                // 下拉状态中
                if (state == STATE_PULL_TO_REFRESH) {
                    // The padding follows half the drag. A 60 px header with a 50 px drag gives
                    // -60 + 25 = -35, so 25 px of header shows.
                    headerView.setPadding(0, -1 * headerHeight + (tempY - startY)/2, 0, 0);
                }

                // 准备刷新状态中
                else if (state == STATE_RELEASE_TO_REFRESH) {
                    // Past the threshold the padding turns positive. A 130 px drag gives 65 - 60 =
                    // 5 px of space above the header.
                    headerView.setPadding(0, (tempY - startY)/2 - headerHeight, 0, 0);
                }

                break;

            case MotionEvent.ACTION_UP:
                // Releasing while still in the pulling state only collapses the header.
                if (state != STATE_REFRESHING && state != STATE_PULLING_UP) {
                    if (state == STATE_DONE) {
                    }
                    if (state == STATE_PULL_TO_REFRESH) {
                        state = STATE_DONE;
                        updateHeader();
                    }
                    // Only a release past the threshold starts a refresh. notifyRefresh reports it
                    // through onPopupDismiss, and onRefreshComplete ends it.
                    if (state == STATE_RELEASE_TO_REFRESH) {
                        state = STATE_REFRESHING;
                        updateHeader();
                        notifyRefresh();
                    }
                }
            // ACTION_UP has no break and falls through to here, so the drag flags are reset after
            // both up and cancel.
            case MotionEvent.ACTION_CANCEL:
                touchStarted = false;
                pendingRefresh = false;

            default:
                break;
        }
        // The event is always passed on, so the list still scrolls and handles taps during a pull.
        return super.onTouchEvent(ev);
    }

    /**
     * Only the refreshing and idle states set the padding here. The two drag states keep the
     * padding set during move events.
     */
    private void updateHeader() {
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case STATE_PULL_TO_REFRESH:
                progressBar.setVisibility(View.VISIBLE);

                if (pendingRefresh) {
                    pendingRefresh = false;
                }
                break;
            case STATE_REFRESHING:
                headerView.setPadding(0, 0, 0, 0);
                progressBar.setVisibility(View.VISIBLE);
                break;
            case STATE_DONE:
                headerView.setPadding(0, -1 * headerHeight, 0, 0);
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Setting a listener is what turns pull handling on.
     */
    public void setOnRefreshListener(VisibilityListener refreshListener) {
        this.refreshListener = refreshListener;
        refreshEnabled = true;
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onPopupDismiss();
        }
    }

    /**
     * The listener calls this when its refresh has finished: the header hides again and the next
     * pull is taken.
     */
    public void onRefreshComplete() {
        // Restores the hidden padding and hides the spinner.
        state = STATE_DONE;
        updateHeader();
    }

    /* 计算大小 */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }
        // A zero parent spec is UNSPECIFIED, so the list does not constrain the header's width
        // here.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;

        int childHeightSpec;
        // A fixed positive height from the layout is used exactly. Otherwise the header takes
        // whatever height its content needs.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /* 重载的方法 */
    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
        Log.d("FileExchangeActivity", "setAdapter called");
    }

}
