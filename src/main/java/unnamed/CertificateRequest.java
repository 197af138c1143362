/*
 * A token callback that holds a connector and the key to report. On failure it restarts the
 * connector's timeout. On success it stops the timeout, passing false only when the current
 * screen's class is named CameraList, the model passes isSnh1011Model and the firmware check
 * succeeds. It then reports success with the connector's jid, nextActivity and info bytes and
 * resets the connector.
 */
package unnamed;

import android.content.Context;

public final class CertificateRequest implements LoginManager.TokenCallback {
    final CameraConnector connector;
    final String privateKey;

    public CertificateRequest(CameraConnector connector, String privateKey) {
        this.connector = connector;
        this.privateKey = privateKey;
    }

    @Override
    public final void onRequestFailed() {
        connector.beginTimeOut();
    }

    @Override
    public final void onTokenReady() {
        CameraConnector connector = this.connector;
        DeviceInfoRecord config = connector.cameraConfig;
        FieldDescriptor key = DeviceInfoRecord.slot64;
        String modelName = config.readString(key);
        XmppControl control = connector.contextHolder;
        Context context = control.context;
        Class clazz = context.getClass();
        String simpleName = clazz.getSimpleName();
        // Matches the screen by its class's simple name string.
        if (simpleName.equals("CameraList")) {
            boolean isSnh1011 = CameraUtils.isSnh1011Model(modelName);
            if (isSnh1011) {
                boolean isFirmwareVersionAtLeast = CameraUtils.isFirmwareVersionAtLeast(CameraConnector.getMinimumFirmwareVersion(), modelName);
                if (!isFirmwareVersionAtLeast) {
                    connector.stopTimeOutCheck(true);
                } else {
                    connector.stopTimeOutCheck(false);
                }
            } else {
                connector.stopTimeOutCheck(true);
            }
        } else {
            connector.stopTimeOutCheck(true);
        }

        if (connector.callback != null) {
            ConnectionCallback callback = connector.callback;
            int nextActivity = connector.nextActivity;
            String callbackPrivateKey = this.privateKey;
            String jid = connector.jid;
            DeviceInfoRecord record = connector.cameraConfig;
            byte[] data = record.data;
            callback.onSuccess(nextActivity, callbackPrivateKey, jid, data);
        }

        // Runs last because the callback fields are read just above.
        connector.reset();
    }
}
