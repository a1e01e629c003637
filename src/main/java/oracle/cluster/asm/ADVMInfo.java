/*
 * Per-volume view of an ADVM volume: device, label, state, device numbers, sizes and metadata read
 * and write counters. None of its getters declare exceptions.
 */
package oracle.cluster.asm;

public interface ADVMInfo {
    String getVolumeDevice();
    String getLabel();
    oracle.cluster.deployment.ACFSInfo.ADVMState getState();
    long getMajor();
    long getMinor();
    int getLogicalSectorSize();
    long getSize();
    long getFreeSpace();
    int getMetadataReadCount();
    int getMetadataWriteCount();
    long getTotalMetadataBytesRead();
    long getTotalMetadataBytesWritten();
}
