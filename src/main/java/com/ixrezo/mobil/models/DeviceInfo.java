/*
 * Collects eighteen text properties that describe a device and the client build into one mutable
 * holder. Every property is a String with a plain setter and getter. Values such as the root flag
 * or the screen size therefore keep whatever textual form the caller passes in. Nothing is parsed,
 * validated or derived, and any property that was never set reads back as null.
 */
package com.ixrezo.mobil.models;

/**
 * Unlike the other model classes it does not implement Serializable. If Java object serialization
 * reaches an instance inside a serialized graph, it throws NotSerializableException.
 */
public class DeviceInfo {

    private String DeviceId;
    private String DeviceName;
    private String DeviceType;
    private String DeviceBrand;
    private String DeviceModel;
    private String DeviceOsVersion;
    private String DeviceFirmwareVersion;
    private String DeviceHardwareVersion;
    private String DeviceHardware;
    private String DeviceManufacturer;
    /**
     * Kept as a String rather than a boolean, so callers must agree on the textual form of the
     * flag. The class neither checks nor normalizes it.
     */
    private String IsRoot;
    /**
     * Stored as free text with no width or height split out, so any parsing of dimensions is left
     * to whoever reads it.
     */
    private String ScreenSize;
    private String CpuAbi;
    /**
     * A second slot kept apart from CpuAbi. The two are set and read independently, and nothing
     * ties one value to the other.
     */
    private String CpuAbi2;
    private String ConnectionType;
    private String OsArch;
    private String ClientVersion;
    private String BuildNo;

    /**
     * Setter parameter names vary in case, but each setter assigns straight to the matching field
     * with no trimming or null check. Passing null simply clears the value.
     */
    public void setDeviceId(String DeviceId) {
        this.DeviceId = DeviceId;
    }

    public void setDeviceName(String DeviceName) {
        this.DeviceName = DeviceName;
    }

    public void setDeviceType(String deviceType) {
        this.DeviceType = deviceType;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.DeviceBrand = deviceBrand;
    }

    public void setDeviceModel(String deviceModel) {
        this.DeviceModel = deviceModel;
    }

    public void setDeviceOsVersion(String deviceOsVersion) {
        this.DeviceOsVersion = deviceOsVersion;
    }

    public void setDeviceFirmwareVersion(String DeviceFirmwareVersion) {
        this.DeviceFirmwareVersion = DeviceFirmwareVersion;
    }

    public void setDeviceHardwareVersion(String DeviceHardwareVersion) {
        this.DeviceHardwareVersion = DeviceHardwareVersion;
    }

    public void setDeviceHardware(String deviceHardware) {
        this.DeviceHardware = deviceHardware;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.DeviceManufacturer = deviceManufacturer;
    }

    public void setIsRoot(String isRoot) {
        this.IsRoot = isRoot;
    }

    public void setScreenSize(String screenSize) {
        this.ScreenSize = screenSize;
    }

    public void setCpuAbi(String cpuAbi) {
        this.CpuAbi = cpuAbi;
    }

    public void setCpuAbi2(String cpuAbi2) {
        this.CpuAbi2 = cpuAbi2;
    }

    public void setConnectionType(String connectionType) {
        this.ConnectionType = connectionType;
    }

    public void setOsArch(String osArch) {
        this.OsArch = osArch;
    }

    public void setClientVersion(String clientVersion) {
        this.ClientVersion = clientVersion;
    }

    /**
     * Assigns without the this prefix. The parameter differs from the field in case, so the
     * assignment still reaches the field.
     */
    public void setBuildNo(String buildNo) {
        BuildNo = buildNo;
    }

    /**
     * Getters return the stored reference unchanged, so a property that was never set yields null.
     */
    public String getDeviceId() {
        return DeviceId;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public String getDeviceType() {
        return DeviceType;
    }

    public String getDeviceBrand() {
        return DeviceBrand;
    }

    public String getDeviceModel() {
        return DeviceModel;
    }

    public String getDeviceOsVersion() {
        return DeviceOsVersion;
    }

    public String getDeviceFirmwareVersion() {
        return DeviceFirmwareVersion;
    }

    public String getDeviceHardwareVersion() {
        return DeviceHardwareVersion;
    }

    public String getDeviceHardware() {
        return DeviceHardware;
    }

    public String getDeviceManufacturer() {
        return DeviceManufacturer;
    }

    public String getIsRoot() {
        return IsRoot;
    }

    public String getScreenSize() {
        return ScreenSize;
    }

    public String getCpuAbi() {
        return CpuAbi;
    }

    public String getCpuAbi2() {
        return CpuAbi2;
    }

    public String getConnectionType() {
        return ConnectionType;
    }

    public String getOsArch() {
        return OsArch;
    }

    public String getClientVersion() {
        return ClientVersion;
    }

    public String getBuildNo() {
        return BuildNo;
    }
}
