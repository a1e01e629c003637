package oracle.cluster.database;

import oracle.cluster.impl.database.DatabaseFactoryImpl;
import oracle.cluster.util.NotExistsException;

/**
 * Entry point to the databases registered with the resource manager.
 */
public abstract class DatabaseFactory
{
    public static DatabaseFactory getInstance()
    {
        // Each call asks DatabaseFactoryImpl, which decides whether the same object comes back.
        return DatabaseFactoryImpl.getInstance();
    }

    /** The management database; NotExistsException when it is not registered. */
    public abstract MgmtDatabase getMgmtDatabase() throws NotExistsException, DatabaseException;
}
