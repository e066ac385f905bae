package device;

/**
 * One of the five display modes in a host display record; DisplayInfo skips their values.
 */
public final class DeviceMode {
}
