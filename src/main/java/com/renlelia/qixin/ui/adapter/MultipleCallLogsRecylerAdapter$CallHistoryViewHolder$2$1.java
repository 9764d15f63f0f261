package com.renlelia.qixin.ui.adapter;

import android.os.RemoteException;

import com.renlelia.qixin.providers.CallLogDao;
import com.renlelia.qixin.ui.dialog.PairListener;

/**
 * Handles the choice made in a call history row's context menu.
 */
class MultipleCallLogsRecylerAdapter$CallHistoryViewHolder$2$1 implements PairListener {
                final MultipleCallLogsRecylerAdapter$CallHistoryViewHolder$2 outer;

                MultipleCallLogsRecylerAdapter$CallHistoryViewHolder$2$1(MultipleCallLogsRecylerAdapter$CallHistoryViewHolder$2 outer) {
                    this.outer = outer;
                }

                @Override
                public void onPairChanged(int position, int value) {
                    // Position 0 is the only entry, delete_call_log. Any other position is
                    // ignored.
                    switch (position) {
                        case 0:
                            // Single calls are deleted through the SIP phone manager by call log
                            // id, and conferences locally by conference id. A RemoteException is
                            // only printed, so the entry stays.
                            if (outer.callLevel == 0) {
                                try {
                                    MultipleCallLogsRecylerAdapter.coreService.getSipPhoneManager().deleteCallLog(outer.callLogId);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                CallLogDao.getInstance(MultipleCallLogsRecylerAdapter.activity).deleteCallLogById(outer.confId);
                            }
                            break;
                    }
                }
            }
