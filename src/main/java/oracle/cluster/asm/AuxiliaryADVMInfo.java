/*
 * ADVMInfo for an auxiliary volume, adding only its accelerator version.
 */
package oracle.cluster.asm;

public interface AuxiliaryADVMInfo extends ADVMInfo {
    String getAcceleratorVersion();
}
