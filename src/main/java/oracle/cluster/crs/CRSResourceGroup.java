package oracle.cluster.crs;

/**
 * A resource group registered with the cluster resource manager: resources started, stopped
 * and placed together.
 */
public interface CRSResourceGroup {
}
