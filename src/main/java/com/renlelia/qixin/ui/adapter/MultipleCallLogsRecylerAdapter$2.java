package com.renlelia.qixin.ui.adapter;

/**
 * Runs on the main thread and refreshes the adapter after a call log list swap.
 */
class MultipleCallLogsRecylerAdapter$2 implements Runnable {
    final MultipleCallLogsRecylerAdapter adapter;

    MultipleCallLogsRecylerAdapter$2(MultipleCallLogsRecylerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
