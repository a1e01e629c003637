/*
 * Wraps one registered database resource, deriving the database name from the resource name and
 * the disk groups from the resource's hard start dependencies.
 */
package oracle.cluster.impl.database;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.asm.DiskGroup;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.database.DatabaseException;
import oracle.cluster.database.MgmtDatabase;
import oracle.cluster.impl.asm.ASMFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.util.NotExistsException;

/**
 * A database resource (ora.<name>.db, or ora.mgmtdb for the management database).
 */
class DatabaseImpl implements MgmtDatabase
{
    private final CRSResourceImpl m_crsResource;

    DatabaseImpl(CRSResourceImpl res)
    {
        m_crsResource = res;
    }

    public String getName()
    {
        // The "ora." prefix and the ".db" suffix are each stripped only if present. "ora.orcl.db"
        // gives "orcl" and "ora.mgmtdb" gives "mgmtdb".
        String name = m_crsResource.getName();
        if (name.startsWith("ora."))
            name = name.substring(4);
        return name.endsWith(".db") ? name.substring(0, name.length() - 3) : name;
    }

    public CRSResource crsResource()
    {
        return m_crsResource;
    }

    /** The disk groups (ora.<DG>.dg) that the start dependencies require (hard). */
    public List<DiskGroup> diskGroups() throws DatabaseException
    {
        List<DiskGroup> dgs = new ArrayList<DiskGroup>();
        try
        {
            // The suffix is ".dg", built from ResourceLiterals.DG.
            String suffix = "." + ResourceLiterals.DG;
            for (String resName : ResourceDependency.getResourceNames(
                     m_crsResource.getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name()),
                     ResourceDependency.DepType.HARD_DEP))
            {
                // Only hard dependencies of the form ora.<name>.dg count, and the middle part is
                // the disk group name. "ora.DATA.dg" yields "DATA", while "ora.asm" is ignored. A
                // failure fetching any one disk group ends the whole call with DatabaseException.
                if (resName.startsWith("ora.") && resName.endsWith(suffix))
                    dgs.add(ASMFactoryImpl.getInstance().getDiskGroup(
                            resName.substring(4, resName.length() - suffix.length())));
            }
            return dgs;
        }
        catch (CRSException | NotExistsException | SoftwareModuleException e)
        {
            throw new DatabaseException(e);
        }
    }
}
