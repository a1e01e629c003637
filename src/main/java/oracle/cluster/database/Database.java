package oracle.cluster.database;

import oracle.cluster.crs.CRSResource;

/**
 * A database registered with the resource manager.
 */
public interface Database
{
    /** The database name, e.g. "orcl" for resource ora.orcl.db. */
    String getName();

    /**
     * The resource registered for this database.
     */
    CRSResource crsResource();
}
