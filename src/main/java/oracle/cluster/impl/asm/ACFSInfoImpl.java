/*
 * Adapts the deployment-side ACFSInfo to the asm-package ACFSInfo interface. Construction runs the
 * whole tool query once; a CmdToolUtilException is traced and rethrown as
 * AsmClusterFileSystemException. Every getter then reads the stored result, so the values reflect
 * construction time. Each primary-volume getter reaches through getPrimaryVolume(), and the two
 * volume accessors wrap the deployment volume objects in new ADVMInfoImpl or AuxiliaryADVMInfoImpl
 * objects on every call.
 */
package oracle.cluster.impl.asm;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.asm.ACFSInfo;
import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.AuxiliaryADVMInfo;
import oracle.cluster.asm.PrimaryADVMInfo;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Implements interface oracle.cluster.asm.ACFSInfo: what the file system tools report about the
 * file system mounted at a mount point, asked on the local node or on a node where it is mounted.
 */
public class ACFSInfoImpl implements ACFSInfo
{
    /**
     * Holds all tool results; nothing is queried again after construction.
     */
    private final oracle.cluster.deployment.ACFSInfo m_info;
    private final boolean m_nodeLocal;

    /** The file system mounted at mountpoint on the local node. */
    ACFSInfoImpl(String mountpoint) throws AsmClusterFileSystemException
    {
        // A null node is passed on to the two-argument constructor.
        this(mountpoint, null);
    }

    /** The file system mounted at mountpoint on node (not mounted on the local node). */
    ACFSInfoImpl(String mountpoint, String node) throws AsmClusterFileSystemException
    {
        try
        {
            m_info = new oracle.cluster.deployment.ACFSInfo(mountpoint, node);
        }
        catch (CmdToolUtilException e)
        {
            Trace.out("Failed to get the file system information of " + mountpoint + ": " + e.getMessage());
            // The new exception's message is taken from the caught exception, which becomes its
            // cause.
            throw new AsmClusterFileSystemException(e);
        }
        // Set only after the query succeeds. For example, node "n2" gives true, while null or ""
        // gives false.
        m_nodeLocal = node != null && node.length() > 0;
    }

    @Override public String getACFSVersion() { return m_info.getACFSVersion(); }
    @Override public String getOnDiskVersion() { return m_info.getOnDiskVersion(); }
    @Override public String getCompatibleADVM() { return m_info.getCompatibleADVM(); }
    @Override public String getFlags() { return m_info.getFlags(); }
    @Override public String getMountTime() { return m_info.getMountTime(); }
    @Override public long getAllocationUnit() { return m_info.getAllocationUnit(); }
    @Override public int getMetadataBlockSize() { return m_info.getMetadataBlockSize(); }
    @Override public int getVolumeCount() { return m_info.getVolumeCount(); }
    @Override public long getTotalSize() { return m_info.getTotalSize(); }
    @Override public long getTotalFreeSpace() { return m_info.getTotalFreeSpace(); }
    @Override public int getSnapshotsCount() { return m_info.getSnapshotsCount(); }
    @Override public long getFileEntryTableAllocation() { return m_info.getFileEntryTableAllocation(); }
    @Override public long getSnapshotsSpaceUsage() { return m_info.getSnapshotsSpaceUsage(); }
    @Override public String getReplicationStatus() { return m_info.getReplicationStatus(); }
    @Override public String getCompressionStatus() { return m_info.getCompressionStatus(); }

    @Override public String getPrimaryVolumeDevice() { return m_info.getPrimaryVolume().getVolumeDevice(); }
    @Override public String getVolumeLabel() { return m_info.getPrimaryVolume().getLabel(); }
    /**
     * Gives ENABLED or DISABLED; a state text that does not parse fails here through getState.
     */
    @Override public String getVolumeState() { return m_info.getPrimaryVolume().getState().toString(); }
    @Override public long getVolumeMajor() { return m_info.getPrimaryVolume().getMajor(); }
    @Override public long getVolumeMinor() { return m_info.getPrimaryVolume().getMinor(); }
    @Override public int getVolumeLogicalSectorSize() { return m_info.getPrimaryVolume().getLogicalSectorSize(); }
    @Override public long getVolumeSize() { return m_info.getPrimaryVolume().getSize(); }
    @Override public long getVolumeFreeSpace() { return m_info.getPrimaryVolume().getFreeSpace(); }
    @Override public String getVolumeDiskgroup() { return m_info.getPrimaryVolume().getDiskgroup(); }
    @Override public long getVolumeResizeIncrement() { return m_info.getPrimaryVolume().getResizeIncrement(); }
    @Override public int getVolumeStripeColumns() { return m_info.getPrimaryVolume().getStripeColumns(); }
    @Override public String getVolumeRedundancy() { return m_info.getPrimaryVolume().getRedundancy(); }
    @Override public long getVolumeStripeWidth() { return m_info.getPrimaryVolume().getStripeWidth(); }

    @Override
    public PrimaryADVMInfo getPrimaryVolume()
    {
        // A new wrapper on each call, around the same primary-volume data.
        return new ADVMInfoImpl(m_info.getPrimaryVolume());
    }

    @Override
    public List<AuxiliaryADVMInfo> getAuxiliaryVolumes() throws AsmClusterFileSystemException
    {
        // A fresh list on each call, in the stored order; empty when the file system has no
        // auxiliary volumes.
        List<AuxiliaryADVMInfo> aux = new ArrayList<AuxiliaryADVMInfo>();
        for (oracle.cluster.deployment.ACFSInfo.ADVMInfo volume : m_info.getAuxiliaryVolumes())
            aux.add(new AuxiliaryADVMInfoImpl(volume));
        return aux;
    }

    /**
     * True when the file system is not mounted on the local node and was asked about on a node
     * where it is mounted.
     */
    @Override
    public boolean isNodeLocal()
    {
        // Reflects only whether a non-empty node name was given at construction; nothing checks
        // where the file system is mounted.
        return m_nodeLocal;
    }
}
