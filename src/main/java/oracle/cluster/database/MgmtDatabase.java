package oracle.cluster.database;

import java.util.List;

import oracle.cluster.asm.DiskGroup;

/**
 * The cluster's management database.
 */
public interface MgmtDatabase extends Database
{
    /** The disk groups that the database's start dependencies require. */
    List<DiskGroup> diskGroups() throws DatabaseException;
}
