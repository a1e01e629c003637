/*
 * Wraps one ACFSInfo.ADVMInfo record as an auxiliary volume, exposing its accelerator version
 * through the inherited m_advmInfo.
 */
package oracle.cluster.impl.asm;

import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.AuxiliaryADVMInfo;
import oracle.cluster.deployment.ACFSInfo;
import oracle.cluster.resources.PrCtMsgID;
import oracle.ops.mgmt.trace.Trace;

public class AuxiliaryADVMInfoImpl extends ADVMInfoImpl implements AuxiliaryADVMInfo
{
    AuxiliaryADVMInfoImpl(ACFSInfo.ADVMInfo volume) throws AsmClusterFileSystemException
    {
        // A null record fails at construction with an internal-error code, so
        // getAcceleratorVersion never reads null.
        if (volume == null)
        {
            Trace.out("Invalid volume value");
            throw new AsmClusterFileSystemException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR, "acfsinfo-NAV");
        }
        
        m_advmInfo = volume;
    }
    
    @Override
    public String getAcceleratorVersion()
    {
        return (m_advmInfo.getAcceleratorVersion());
    }    
}
