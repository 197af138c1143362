/*
 * Receives the poll thread's end code for the setup screen it holds, and acts only on 203, which
 * the thread returns once its timeout has passed. The progress dialog then closes and a
 * failed-format dialog appears; its stop step returns to CameraSetup without extras.
 */
package com.priveria.shc.main.setup;

import com.jallatec.smartcam.R;

import unnamed.LifecycleListener;
import unnamed.ResultCallback;

final class StorageFormatCheckCallback implements ResultCallback<String> {
    final SdCardSetup activity;

    StorageFormatCheckCallback(SdCardSetup activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(int resultCode) {
        // 203: the format check ran out of time
        if (resultCode == 203) {
            activity.closeProgressDialog();
            activity.showDefaultDialog(activity.getString(R.string.failed_format), new LifecycleListener() {
                @Override
                public void onStart() {}

                @Override
                public void onStop() {
                    activity.moveTo(CameraSetup.class, null);
                }

                @Override
                public void onReset() {}});
        }
        return;
    }
}
