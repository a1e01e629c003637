package oracle.cluster.asm;

import java.util.List;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.database.Database;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.NotExistsException;

/**
 * A disk group of the storage instance, registered as resource ora.<NAME>.dg.
 */
public interface DiskGroup extends SoftwareModule
{
    /** The storage instance this disk group depends on. */
    ASM asm() throws ASMException;

    /**
     * Narrows the failure type of SoftwareModule.crsResource to ASMException.
     */
    CRSResource crsResource() throws NotExistsException, ASMException;

    /**
     * Redeclared so removal failures surface as ASMException, with AlreadyRunningException kept
     * separate.
     */
    void remove(boolean force) throws AlreadyRunningException, ASMException;

    /** The databases that use this disk group, of the configured versions. */
    List<Database> databases() throws ASMException;

    /** With allDBVersions, the databases of every running version. */
    List<Database> databases(boolean allDBVersions) throws ASMException;

    /** Makes the start dependency on the storage instance a pullup:always one. */
    void setASMPullUp() throws SoftwareModuleException;

    /**
     * Declared here with ASMException as its failure type, distinct from the file system's
     * variant.
     */
    void ntGrantAclsForTransparentHA() throws ASMException;
}
