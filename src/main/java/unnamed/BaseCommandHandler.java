package unnamed;

/**
 * Default no-op implementations. getName and getDataListener return null unless a subclass
 * overrides them.
 */
public abstract class BaseCommandHandler implements MediaPlayer {
    protected ConnectionListener handler = null;
    BaseCommandHandler() {
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public ValueCallbackHolder.ValueCallback getDataListener() {
        return null;
    }

    @Override
    public void onReset() {
    }


    @Override
    public void onStateChanged(int oldState) {
    }

    @Override
    public void onData(byte[] data) {
    }
}
