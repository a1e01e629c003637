/*
 * Finds database resources through the CRS factory singleton and wraps each one in a DatabaseImpl.
 * getMgmtDatabase looks up the fixed resource ora.mgmtdb by name. getDatabases searches every
 * resource of the database type, fetching only start dependencies and VERSION, and keeps those
 * that hard-depend on the given disk group's resource. CRSException and SoftwareModuleException
 * are rethrown as DatabaseException.
 */
package oracle.cluster.impl.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.cluster.asm.DiskGroup;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.database.Database;
import oracle.cluster.database.DatabaseException;
import oracle.cluster.database.DatabaseFactory;
import oracle.cluster.database.MgmtDatabase;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.trace.Trace;

/**
 * Databases are the registered resources of the database type, found by searching the resource
 * manager; the management database is resource ora.mgmtdb.
 */
public class DatabaseFactoryImpl extends DatabaseFactory
{
    private static final String MGMTDB_RES_NAME = "ora.mgmtdb";
    /**
     * The factory is created lazily; getInstance is synchronized so that concurrent first calls
     * create a single instance.
     */
    private static DatabaseFactoryImpl s_instance;

    private DatabaseFactoryImpl()
    {
    }

    public static synchronized DatabaseFactoryImpl getInstance()
    {
        if (s_instance == null)
            s_instance = new DatabaseFactoryImpl();
        return s_instance;
    }

    @Override
    public MgmtDatabase getMgmtDatabase() throws NotExistsException, DatabaseException
    {
        try
        {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            // The NAME attribute built by create is the lookup key that get uses to return the
            // registered resource.
            return new DatabaseImpl(crsFactory.get(
                crsFactory.create(ResourceLiterals.NAME.name(), MGMTDB_RES_NAME)));
        }
        catch (CRSException e)
        {
            throw new DatabaseException(e);
        }
    }

    /**
     * The databases whose start dependencies require the disk group (hard): with allDBVersions
     * those of every version, else those of this release (their VERSION).
     */
    public List<Database> getDatabases(DiskGroup dg, boolean allDBVersions) throws DatabaseException
    {
        String startDeps = ResourceType.LocalResource.START_DEPENDENCIES.name();
        String versionAttr = ResourceType.LocalResource.VERSION.name();
        // With allDBVersions false, a database is kept only if its VERSION equals this string
        // exactly.
        String release = new Version().toString();
        List<Database> dbs = new ArrayList<Database>();
        try
        {
            String dgResName = dg.crsResource().getName();
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            // Only resources whose TYPE equals the database type name match. The result is keyed
            // by resource name, each value holding just the two requested attributes.
            Map<String, Map<String, String>> found = crsFactory.searchEntities(CRSEntity.Type.Resource, false,
                crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(),
                                     ResourceType.Database.NAME.toString()),
                new String[] { startDeps, versionAttr });
            for (Map.Entry<String, Map<String, String>> db : found.entrySet())
            {
                // The raw start-dependency string is wrapped in an attribute so ResourceDependency
                // can parse it. Only hard dependencies count, compared ignoring case, so a weak or
                // pullup dependency on the disk group does not select a database.
                ResourceAttribute dep = crsFactory.create(startDeps, db.getValue().get(startDeps));
                boolean uses = false;
                for (String resName : ResourceDependency.getResourceNames(dep, ResourceDependency.DepType.HARD_DEP))
                    uses |= resName.equalsIgnoreCase(dgResName);
                String version = db.getValue().get(versionAttr);
                // A database that hard-depends on the disk group but has a different or missing
                // VERSION is skipped unless allDBVersions is true.
                if (!uses || !(allDBVersions || release.equals(version)))
                    continue;
                Trace.out("Database " + db.getKey() + " (version " + version + ") uses " + dgResName);
                // Each match is looked up again by name to obtain the full resource, so there is
                // one extra lookup per selected database.
                dbs.add(new DatabaseImpl(crsFactory.get(
                    crsFactory.create(ResourceLiterals.NAME.name(), db.getKey()))));
            }
            return dbs;
        }
        catch (CRSException | NotExistsException | SoftwareModuleException e)
        {
            // Any failure, including reading the disk group's resource, ends the call with
            // DatabaseException, and no partial list is returned.
            throw new DatabaseException(e);
        }
    }
}
