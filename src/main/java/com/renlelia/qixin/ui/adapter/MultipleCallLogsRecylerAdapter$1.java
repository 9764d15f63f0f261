package com.renlelia.qixin.ui.adapter;

/**
 * Runs on the main thread and refreshes the adapter after a conference list swap.
 */
class MultipleCallLogsRecylerAdapter$1 implements Runnable {
    final MultipleCallLogsRecylerAdapter adapter;

    MultipleCallLogsRecylerAdapter$1(MultipleCallLogsRecylerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.notifyDataSetChanged();
    }
}
