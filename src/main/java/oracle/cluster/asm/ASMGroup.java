/*
 * Management contract for the ASM group software module. It covers the count and its forced
 * variant, the critical resources list, listeners, removal, and relocation from one node to
 * another.
 */
package oracle.cluster.asm;

import java.util.List;

import oracle.cluster.common.SoftwareModule;
import oracle.cluster.crs.RelocateException;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.NotRunningException;

public interface ASMGroup extends SoftwareModule
{
    //
    // ASM group management methods
    //
    int getCount() throws ASMException;

    void setCount(int count)
            throws ASMException;

    /**
     * Same as setCount(int), but lets the caller pass a force flag along with the new count.
     */
    void setCount(int count, boolean force)
            throws ASMException;

    String getCriticalResources() throws ASMException;

    void setCriticalResources(String resources, boolean add)
            throws ASMException;

    void remove(boolean force)
            throws AlreadyRunningException, ASMException;

    void setListeners(List<Listener> listeners) throws ASMException;

    /**
     * Relocation names both the source and the destination node. It declares NotRunningException
     * for when the module is not running.
     */
    void relocate(Node src, Node dest, boolean force)
            throws NotRunningException, RelocateException;
}
