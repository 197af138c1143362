/*
 * Plain holder for a device's identity, key, model and serial number.
 */
package unnamed;

public final class DeviceSettings {
    public String jid;

    public String privateKey;

    public String modelName;
    public String serialNumber;
}
