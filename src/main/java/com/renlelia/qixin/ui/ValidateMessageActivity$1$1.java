package com.renlelia.qixin.ui;

import android.os.RemoteException;

/**
 * Background step after a row opens the invite screen. It asks the rich message manager to handle
 * the state of this validate_id; a remote failure is only logged.
 */
class ValidateMessageActivity$1$1 implements Runnable {
    final ValidateMessageActivity$1 listener;
    final String validateId;

    ValidateMessageActivity$1$1(ValidateMessageActivity$1 listener, String validateId) {
        this.listener = listener;
        this.validateId = validateId;
    }

    @Override
    public void run() {
        try {
            listener.activity.coreService.getRichMessageManager()
                    .handleMessageStateById(validateId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
