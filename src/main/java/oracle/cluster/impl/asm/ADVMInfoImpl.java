/*
 * Adapts one ACFSInfo.ADVMInfo record to the PrimaryADVMInfo interface: each getter forwards to
 * the wrapped record and returns its value unchanged, so the results are only as current as that
 * record.
 */
package oracle.cluster.impl.asm;

import oracle.cluster.asm.PrimaryADVMInfo;
import oracle.cluster.deployment.ACFSInfo;

/**
 * What the volume tool reports about one volume of a mounted file system (ACFSInfo.ADVMInfo
 * data); as such it describes the primary volume, and AuxiliaryADVMInfoImpl an auxiliary one.
 */
public class ADVMInfoImpl implements PrimaryADVMInfo
{
    /**
     * The record that every getter reads. A subclass built with the no-argument constructor must
     * set it before any getter runs; until then it is null and each getter would throw
     * NullPointerException.
     */
    protected ACFSInfo.ADVMInfo m_advmInfo;

    // for subclasses, which set m_advmInfo
    ADVMInfoImpl()
    {
    }

    /**
     * Wraps the given record without copying or checking it, so a null volume makes every later
     * getter throw NullPointerException.
     */
    ADVMInfoImpl(ACFSInfo.ADVMInfo volume)
    {
        m_advmInfo = volume;
    }

    @Override public String getVolumeDevice() { return m_advmInfo.getVolumeDevice(); }
    @Override public String getLabel() { return m_advmInfo.getLabel(); }
    @Override public ACFSInfo.ADVMState getState() { return m_advmInfo.getState(); }
    @Override public long getMajor() { return m_advmInfo.getMajor(); }
    @Override public long getMinor() { return m_advmInfo.getMinor(); }
    @Override public int getLogicalSectorSize() { return m_advmInfo.getLogicalSectorSize(); }
    @Override public long getSize() { return m_advmInfo.getSize(); }
    @Override public long getFreeSpace() { return m_advmInfo.getFreeSpace(); }
    @Override public int getMetadataReadCount() { return m_advmInfo.getMetadataReadCount(); }
    @Override public int getMetadataWriteCount() { return m_advmInfo.getMetadataWriteCount(); }
    @Override public long getTotalMetadataBytesRead() { return m_advmInfo.getTotalMetadataBytesRead(); }
    @Override public long getTotalMetadataBytesWritten() { return m_advmInfo.getTotalMetadataBytesWritten(); }
    @Override public String getDiskgroup() { return m_advmInfo.getDiskgroup(); }
    @Override public long getResizeIncrement() { return m_advmInfo.getResizeIncrement(); }
    @Override public int getStripeColumns() { return m_advmInfo.getStripeColumns(); }
    @Override public String getRedundancy() { return m_advmInfo.getRedundancy(); }
    @Override public long getStripeWidth() { return m_advmInfo.getStripeWidth(); }
}
