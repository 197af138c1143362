/*
 * Writes profile text fields and a status value into a caller's byte array through writeString and
 * writeInt. The kept array is the caller's own, so each setter changes that buffer directly.
 */
package unnamed;

public final class ProfileBlock extends BaseRecord {
    private static final FieldDescriptor userNameRange = FieldDescriptor.of(0, 64);
    public static final FieldDescriptor displayNameRange = FieldDescriptor.of(64, 128);
    private static final FieldDescriptor flagRange = FieldDescriptor.of(192, 1);
    private static final FieldDescriptor avatarRange = FieldDescriptor.of(193, 128);
    private static final FieldDescriptor countRange = FieldDescriptor.of(321, 4);
    private static final FieldDescriptor statusRange = FieldDescriptor.of(325, 1);
    private static final FieldDescriptor modeRange = FieldDescriptor.of(326, 1);
    private static final FieldDescriptor pathRange = FieldDescriptor.of(327, 256);

    public ProfileBlock(byte[] data) {
        this.data = data;
    }

    public final void setUserName(String userName) {
        writeString(userNameRange, userName);
    }

    public final void setDisplayName(String displayName) {
        writeString(displayNameRange, displayName);
    }

    /**
     * Written through writeInt into a one-byte field. The descriptors for flag, avatar, count and
     * mode have no accessors in this class.
     */
    public final void setStatus(int status) {
        writeInt(statusRange, status);
    }

    public final void setPath(String path) {
        writeString(pathRange, path);
    }
}
