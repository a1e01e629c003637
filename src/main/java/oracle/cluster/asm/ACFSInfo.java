/*
 * Read-only view of an ACFS file system. It gives file-system-wide figures such as versions,
 * flags, sizes, free space, snapshot counts and replication and compression status. It then gives
 * the same kind of figures for the primary volume, plus structured objects for the primary and
 * auxiliary volumes. Every member except isNodeLocal declares AsmClusterFileSystemException, so
 * each read must handle failure on its own.
 */
package oracle.cluster.asm;

import java.util.List;

public interface ACFSInfo {
    String getACFSVersion() throws AsmClusterFileSystemException;
    String getOnDiskVersion() throws AsmClusterFileSystemException;
    String getCompatibleADVM() throws AsmClusterFileSystemException;
    String getFlags() throws AsmClusterFileSystemException;
    String getMountTime() throws AsmClusterFileSystemException;
    long getAllocationUnit() throws AsmClusterFileSystemException;
    int getMetadataBlockSize() throws AsmClusterFileSystemException;
    int getVolumeCount() throws AsmClusterFileSystemException;
    long getTotalSize() throws AsmClusterFileSystemException;
    long getTotalFreeSpace() throws AsmClusterFileSystemException;
    int getSnapshotsCount() throws AsmClusterFileSystemException;
    long getFileEntryTableAllocation() throws AsmClusterFileSystemException;
    long getSnapshotsSpaceUsage() throws AsmClusterFileSystemException;
    String getReplicationStatus() throws AsmClusterFileSystemException;
    String getCompressionStatus() throws AsmClusterFileSystemException; 

    /* The following methods describe the primary volume.
     */
    String getPrimaryVolumeDevice() throws AsmClusterFileSystemException;
    String getVolumeLabel() throws AsmClusterFileSystemException;
    String getVolumeState() throws AsmClusterFileSystemException;
    long getVolumeMajor() throws AsmClusterFileSystemException;
    long getVolumeMinor() throws AsmClusterFileSystemException;
    int getVolumeLogicalSectorSize() throws AsmClusterFileSystemException;
    long getVolumeSize() throws AsmClusterFileSystemException;
    long getVolumeFreeSpace() throws AsmClusterFileSystemException;
    String getVolumeDiskgroup() throws AsmClusterFileSystemException;
    long getVolumeResizeIncrement() throws AsmClusterFileSystemException;
    int getVolumeStripeColumns() throws AsmClusterFileSystemException;
    String getVolumeRedundancy() throws AsmClusterFileSystemException;
    long getVolumeStripeWidth() throws AsmClusterFileSystemException;

    /**
     * Returns the primary volume as one PrimaryADVMInfo object, an alternative to calling the
     * individual volume getters above one by one.
     */
    PrimaryADVMInfo getPrimaryVolume() throws AsmClusterFileSystemException;
    /**
     * Each auxiliary volume comes back as an AuxiliaryADVMInfo, which adds an accelerator version
     * to the ADVMInfo fields.
     */
    List<AuxiliaryADVMInfo> getAuxiliaryVolumes() throws AsmClusterFileSystemException;

    /**
     * The only member declared without an exception, so it can be called where failure handling is
     * not wanted.
     */
    boolean isNodeLocal();
}
