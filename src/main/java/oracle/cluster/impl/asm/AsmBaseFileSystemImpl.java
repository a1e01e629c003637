/*
 * Represents one file system resource and reads and writes its cluster resource attributes. The
 * constructor parses the resource name into disk group and volume and looks the resource up,
 * leaving it unset when it is not registered. createClusterResource then builds the full attribute
 * list (placement, dependencies, ACL, mount ACL) and registers it. The attribute getters go
 * through attribute(), which reads the registered resource and gives an empty string for an
 * attribute its type lacks. The setters write one attribute at a time through update(). Mount
 * users are always rewritten as a whole: addUser, removeUser and setUser read the current list and
 * rebuild the ACL through generateACL.
 */
package oracle.cluster.impl.asm;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import oracle.cluster.asm.AsmBaseFileSystem;
import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.FileSystemOptionalArgs;
import oracle.cluster.asm.Volume;
import oracle.cluster.cmdtools.ADVMUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.crs.RelocateException;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.CRSAttributeNotFoundException;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerCategory;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.NotRunningException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.trace.Trace;

/**
 * The file system resource ora.DISKGROUP.VOLUME.acfs (ACFS) or ora.DISKGROUP.VOLUME.fs (other
 * types); for a client cluster or an EXC device the middle parts are the device's disk id or the
 * vault. Its mount users are the "user:NAME:r-x" entries of the resource's ACL; its mount owner,
 * group and permissions are kept in the MOUNT_ACL attribute.
 */
public abstract class AsmBaseFileSystemImpl extends SoftwareModuleImpl implements AsmBaseFileSystem
{
    // attributes that the file system resource types do not define themselves
    private static final String ACL = "ACL";
    private static final String SERVER_POOLS = "SERVER_POOLS";
    private static final String SERVER_CATEGORY = "SERVER_CATEGORY";
    /**
     * Written only when createClusterResource gets a non-blank application id, which also selects
     * a derived resource type.
     */
    private static final String APPLICATION_ID = "APPLICATION_ID";
    private static final String PLACEMENT = "PLACEMENT";
    /**
     * Set by placementAttrs to the node count, or to a literal left for the cluster to resolve
     * when placing on server pools.
     */
    private static final String CARDINALITY = "CARDINALITY";

    protected ResourceAttribute m_nameAttr;
    /**
     * Disk group and volume are the second and third dot-separated parts of the resource name, and
     * both also fill the error messages below.
     */
    protected String m_dgName;
    protected String m_volName;

    //package constructor; the resource need not be registered yet
    AsmBaseFileSystemImpl(ResourceAttribute nameAttr) throws AsmClusterFileSystemException
    {
        // Only the NAME attribute can identify the resource, compared case-insensitively; any
        // other attribute is rejected before the value is parsed.
        if (!nameAttr.getName().equalsIgnoreCase(ResourceType.BaseFileSystem.NAME.name()))
            throw new AsmClusterFileSystemException(PrCrMsgID.RES_ATTR_NAME_INVALID,
                                                    ResourceType.BaseFileSystem.NAME.name(), nameAttr.getName());

        // ora.<disk group>.<volume>.<acfs|fs>
        String[] values = nameAttr.getValue().split(Pattern.quote("."));
        // Exactly four parts are required. For example, "ora.DATA.VOL1.acfs" gives disk group DATA
        // and volume VOL1, while "ora.DATA.VOL.1.acfs" splits into five parts and is rejected. The
        // first and last parts are compared case-insensitively.
        if (values.length != 4 || !"ora".equalsIgnoreCase(values[0]) ||
            !(ResourceLiterals.ACFS.toString().equalsIgnoreCase(values[3]) ||
              ResourceLiterals.FS.toString().equalsIgnoreCase(values[3])))
            throw new AsmClusterFileSystemException(PrCrMsgID.RES_ATTR_VALUE_INVALID,
                                                    ResourceType.BaseFileSystem.NAME.name(), nameAttr.getValue());

        m_nameAttr = nameAttr;
        m_name = nameAttr.getValue();
        m_dgName = values[1];
        m_volName = values[2];
        m_displayName = m_volName;
        Trace.out("name = " + m_name + ", disk group = " + m_dgName + ", volume = " + m_volName);

        // A missing resource is not an error here, so m_crsResource stays null. That lets
        // createClusterResource register the resource later, and lets generateACL start from
        // default entries.
        try
        {
            m_crsResource = CRSFactoryImpl.getInstance().get(nameAttr);
        }
        catch (NotExistsException e)
        {
            Trace.out("File system resource " + m_name + " is not registered yet");
        }
        catch (CRSException e)
        {
            throw new AsmClusterFileSystemException(PrCrMsgID.RES_LOOKUP_FAILED, e, m_name, m_displayName);
        }
    }

    /**
     * Checks a mount point path: it must be absolute and not a root directory. A null path is
     * left to the caller.
     */
    static void validateMountPointPath(String mountPointPath) throws AsmClusterFileSystemException
    {
        // Callers pass trimmed paths; the null check lets optional arguments be passed straight
        // through.
        if (mountPointPath == null)
            return;
        File path = new File(mountPointPath.trim());
        // A relative path fails isAbsolute, and a root such as "/" has no parent file, so both are
        // refused; "/u01" passes. The check is made on the trimmed path.
        if (!path.isAbsolute() || path.getParentFile() == null)
        {
            Trace.out("Invalid mount point path " + mountPointPath);
            throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, "mountpointpath", mountPointPath);
        }
    }

    //////////////////////////////////////////////
    ////////////  GENERAL METHODS       //////////
    //////////////////////////////////////////////

    @Override
    public String getDiskGroup()
    {
        return m_dgName;
    }

    @Override
    public String getVolumeName()
    {
        return m_volName;
    }

    @Override
    public String getVolumeDevice() throws AsmClusterFileSystemException
    {
        return attribute(ResourceType.BaseFileSystem.VOLUME_DEVICE.name());
    }

    @Override
    public String getCanonicalVolumeDevice() throws AsmClusterFileSystemException
    {
        return attribute(ResourceType.BaseFileSystem.CANONICAL_VOLUME_DEVICE.name());
    }

    @Override
    public String getMountPoint() throws AsmClusterFileSystemException
    {
        return attribute(ResourceType.BaseFileSystem.MOUNTPOINT_PATH.name());
    }

    /**
     * The mount point in the internal form that the resource keeps for searches; empty when the
     * file system has no mount point.
     */
    String getInternalMountPoint() throws AsmClusterFileSystemException
    {
        // A blank mount point yields "" rather than being converted, so getNestedFS never treats
        // such a file system as a parent.
        String mountPoint = getMountPoint();
        return mountPoint.trim().length() == 0 ? "" : ASMFactoryImpl.getInternalMountPoint(mountPoint);
    }

    @Override
    public String getFSOptions() throws AsmClusterFileSystemException
    {
        return attribute(ResourceType.BaseFileSystem.FS_OPTIONS.name());
    }

    @Override
    public String getFSDescription() throws AsmClusterFileSystemException
    {
        return attribute(ResourceType.BaseFileSystem.FS_DESCRIPTION.name());
    }

    /**
     * @return the hosting nodes, comma-separated; empty for a file system of every node
     */
    @Override
    public String getNodeNames() throws AsmClusterFileSystemException
    {
        // The stored list may be separated by spaces (placementAttrs writes it that way) or
        // commas, and blank parts are dropped. For example, "n1 n2,n3" becomes "n1,n2,n3", and an
        // unset attribute gives "".
        return String.join(",", split(attribute(ResourceLiterals.HOSTING_MEMBERS.toString()), "[\\s,]+"));
    }

    @Override
    public String getServerPools() throws AsmClusterFileSystemException
    {
        // Normalised the same way as the node names: spaces or commas in, commas out.
        return String.join(",", split(attribute(SERVER_POOLS), "[\\s,]+"));
    }

    @Override
    public String getApplicationID() throws AsmClusterFileSystemException
    {
        return attribute(APPLICATION_ID);
    }

    @Override
    public String[] getAuxVolumes() throws AsmClusterFileSystemException
    {
        // Split on commas only, matching the comma-joined form createClusterResource writes; a
        // missing attribute gives an empty array.
        List<String> aux = split(attribute(ResourceType.BaseFileSystem.AUX_VOLUMES.name()), ",");
        return aux.toArray(new String[aux.size()]);
    }

    @Override
    public boolean isGHCreated() throws AsmClusterFileSystemException
    {
        // A missing attribute reads as "", which parseBoolean turns into false.
        return Boolean.parseBoolean(attribute(ResourceType.AsmClusterFileSystem.GH_CREATED.name()));
    }

    @Override
    public CRSResource crsResource() throws NotExistsException, AsmClusterFileSystemException
    {
        try
        {
            return super.crsResource();
        }
        catch (SoftwareModuleException e)
        {
            throw new AsmClusterFileSystemException(PrCrMsgID.RES_LOOKUP_FAILED, e, m_name, m_displayName);
        }
    }

    /**
     * A file system of the node-local types (ACFS, DBAAS, plain file system) runs on every node; the
     * others are cluster resources placed on hosting nodes or server pools.
     */
    @Override
    public boolean isLocalResource() throws AsmClusterFileSystemException
    {
        String type = attribute(ResourceLiterals.TYPE_ATTR.toString());
        // Exact, case-sensitive comparison of the TYPE attribute with the three local type names;
        // every other type, including the cluster and application types set by
        // createClusterResource, counts as not local.
        return type.equals(ResourceType.AsmClusterFileSystem.NAME.toString()) ||
               type.equals(ResourceType.DBAASFSLocal.NAME.toString()) ||
               type.equals(ResourceType.BaseFileSystem.NAME.toString());
    }

    @Override
    public String[] getUsers() throws AsmClusterFileSystemException
    {
        List<String> users = getMountUsers();
        return users.toArray(new String[users.size()]);
    }

    @Override
    public List<String> getMountUsers() throws AsmClusterFileSystemException
    {
        List<String> users = new ArrayList<String>();
        for (String entry : split(attribute(ACL), ","))
        {
            // Appending "::" guarantees at least three parts, so parts[1] always exists. For
            // example, "user:alice:r-x" yields alice, a bare "user" gives an empty name and is
            // skipped, and "owner:root:rwx" is skipped because its first part is not "user". The
            // permission part is not examined.
            String[] parts = (entry + "::").split(":", -1);
            if (parts[0].equals("user") && parts[1].length() > 0)
                users.add(parts[1]);
        }
        return users;
    }

    @Override
    public String getMountOwner() throws AsmClusterFileSystemException
    {
        return mountACL("owner");
    }

    @Override
    public String getMountGroup() throws AsmClusterFileSystemException
    {
        return mountACL("pgrp");
    }

    @Override
    public String getMountPerms() throws AsmClusterFileSystemException
    {
        return mountACL("perm");
    }

    //////////////////////////////////////////////
    ////////////  SETTER METHODS        //////////
    //////////////////////////////////////////////

    @Override
    public void setUser(String userPathPair) throws AsmClusterFileSystemException
    {
        setUser(new String[] { userPathPair });
    }

    @Override
    public void setMountOwner(String mountOwner) throws AsmClusterFileSystemException, NotExistsException
    {
        // Called directly so that an unregistered file system raises NotExistsException as
        // declared; inside setMountACL, attribute() and update() would wrap it in
        // AsmClusterFileSystemException instead.
        crsResource(); // a file system that is not registered is reported as such
        setMountACL(mountOwner, null, null, false);
    }

    @Override
    public void setUser(String[] userPathPairList) throws AsmClusterFileSystemException
    {
        // A null array is treated as an empty list, which removes every mount user while keeping
        // the ACL's other entries.
        setUsers(userPathPairList == null ? new ArrayList<String>() : Arrays.asList(userPathPairList));
    }

    @Override
    public void addUser(String user) throws AlreadyExistsException, AsmClusterFileSystemException
    {
        List<String> users = getMountUsers();
        // Duplicates are detected by exact string match against the current users. The whole list,
        // including the new user, is then rewritten and checked again by generateACL.
        if (users.contains(user))
            throw new AlreadyExistsException(PrCaMsgID.FS_USER_ALREADY_EXISTS, user, m_name);
        users.add(user);
        setUsers(users);
    }

    @Override
    public void removeUser(String user) throws NotExistsException, AsmClusterFileSystemException
    {
        List<String> users = getMountUsers();
        // List.remove drops only the first match and returns false when the user is absent, which
        // is reported as NotExistsException.
        if (!users.remove(user))
            throw new NotExistsException(PrCaMsgID.FS_USER_NOT_EXIST, user, m_name);
        setUsers(users);
    }

    @Override
    public void setCategory(ServerCategory category) throws AsmClusterFileSystemException
    {
        // A null category is written as an empty value, clearing the attribute.
        update(false, new ResourceAttribute(SERVER_CATEGORY, category == null ? "" : category.toString()));
    }

    /**
     * Makes the users the mount users of the file system.
     */
    void setUsers(List<String> users) throws AsmClusterFileSystemException
    {
        update(false, generateACL(users));
    }

    /**
     * Changes the parts of the mount owner, group and permissions that are not null; nothing is
     * changed when all three are null. With force the change applies to a running file system.
     */
    void setMountACL(String owner, String group, String perm, boolean force) throws AsmClusterFileSystemException
    {
        // Returning early avoids a resource update when none of the three parts is given, as in
        // modifyClusterResource without mount options.
        if (owner == null && group == null && perm == null)
            return;
        if (owner != null)
            assertUser(owner);
        // Each part left null is filled from the current MOUNT_ACL, so only the given parts
        // change. For example, setMountACL(null, "dba", null, false) keeps the owner and
        // permissions and replaces the group. Only a new owner is validated.
        ResourceAttribute attr = crsFactory().createMountACL(
                owner != null ? owner : getMountOwner(),
                group != null ? group : getMountGroup(),
                perm != null ? perm : getMountPerms());
        update(force, attr);
    }

    /**
     * The ACL attribute that gives the users (null entries skipped) the mount users' rights, the
     * other entries being those the resource has, or those of a new resource of the current user.
     */
    ResourceAttribute generateACL(List<String> users) throws AsmClusterFileSystemException
    {
        List<String> entries = new ArrayList<String>();
        // An unregistered resource has no ACL to keep, so a default owner (the current OS user),
        // group and other entry are used instead. A registered one keeps all its non-user entries,
        // and its old user entries are dropped so the given list fully replaces them.
        if (m_crsResource == null)
            entries.addAll(Arrays.asList("owner:" + new SystemFactory().CreateSystem().getCurrentUser() + ":rwx",
                                         "pgrp::r-x", "other::r--"));
        else
            for (String entry : split(attribute(ACL), ","))
                if (!entry.startsWith("user:"))
                    entries.add(entry);

        List<String> added = new ArrayList<String>();
        for (String user : users == null ? new ArrayList<String>() : users)
        {
            // Names are trimmed, and null, blank and repeated names are skipped. For example, ["
            // a", "a", null, ""] yields the single entry "user:a:r-x".
            if (user == null || user.trim().length() == 0 || added.contains(user.trim()))
                continue;
            // An invalid user throws before anything is written, so the ACL is changed either for
            // the whole list or not at all.
            assertUser(user.trim());
            added.add(user.trim());
            entries.add("user:" + user.trim() + ":r-x");
        }
        Trace.out("Mount users of " + m_name + ": " + added);
        return new ResourceAttribute(ACL, String.join(",", entries));
    }

    //////////////////////////////////////////////
    ////////////  CRS RESOURCE METHODS  //////////
    //////////////////////////////////////////////

    @Override
    public void modifyClusterResource(FileSystemOptionalArgs optArgs) throws AsmClusterFileSystemException
    {
        try
        {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();

            String mountPointPath = optArgs.getMountPointPath();
            if (mountPointPath != null)
            {
                // The mount point can only change while the file system is stopped; the running
                // check comes before any attribute is prepared.
                if (isRunning())
                {
                    Trace.out("Resource is running, unable to modify the mount point path.");
                    throw new AsmClusterFileSystemException(PrCaMsgID.FS_RUNNING_MOD_MTPT);
                }
                attrList.addAll(mountPointAttrs(mountPointPath.trim()));
            }
            if (optArgs.getFSOptions() != null)
                attrList.add(crsFactory.create(ResourceType.BaseFileSystem.FS_OPTIONS.name(), optArgs.getFSOptions()));
            if (optArgs.getDescription() != null)
                attrList.add(crsFactory.create(ResourceType.BaseFileSystem.FS_DESCRIPTION.name(),
                                               optArgs.getDescription()));
            if (optArgs.getAutostart() != null)
                attrList.add(crsFactory.create(ResourceType.ClusterResource.AUTO_START.name(),
                                               optArgs.getAutostart().getValue()));
            // Node names take precedence over server pools, and when neither is given no placement
            // attribute is added.
            attrList.addAll(placementAttrs(optArgs.getNodeNames(), optArgs.getServerPools()));

            // The mount ACL and users are written in their own updates before the collected
            // attributes, so they are already applied if the final update fails.
            setMountACL(optArgs.getMountOwner(), optArgs.getMountGroup(), optArgs.getMountPerm(),
                        optArgs.getForceFlag());
            // Unlike setUser(null), an empty or missing user array leaves the current mount users
            // unchanged here.
            if (optArgs.getUsers() != null && optArgs.getUsers().length > 0)
                setUsers(Arrays.asList(optArgs.getUsers()));

            // The update is skipped when no attribute was collected, for example when only mount
            // options were given.
            if (attrList.size() > 0)
                ((CRSResourceImpl) crsResource()).update(attrList);
        }
        catch (CRSException | NotExistsException | AlreadyExistsException e)
        {
            throw new AsmClusterFileSystemException(PrCaMsgID.MODIFY_FILESYSTEM_FAILED, e,
                                                    m_name, m_dgName, m_volName);
        }
        catch (SoftwareModuleException sme)
        {
            throw new AsmClusterFileSystemException(PrCaMsgID.MODIFY_FILESYSTEM_FAILED, sme,
                                                    m_name, m_dgName, m_volName);
        }
    }

    /**
     * Registers the file system as a cluster resource placed on the node names or the server pools
     * of optArgs: of the cluster type (its application's own type when it has an application id),
     * or the DBAAS cluster type on a client cluster or an EXC device.
     */
    @Override
    public void createClusterResource(FileSystemOptionalArgs optArgs, Version version)
            throws AlreadyExistsException, AsmClusterFileSystemException
    {
        boolean isClientCluster = optArgs.isClientCluster();
        boolean isEXCDevice = Boolean.TRUE.equals(optArgs.isEXCDevicePath());
        String volDevice = optArgs.getVolumeDevicePath();
        try
        {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
            attrList.add(crsFactory.create(ResourceType.BaseFileSystem.NAME.name(), m_name));

            // A client cluster or an EXC device gets the DBAAS cluster type; otherwise the cluster
            // ACFS type is used. An application id further replaces either with a derived type
            // based on it.
            String type = (isClientCluster || isEXCDevice) ? ResourceType.DBAASFSCluster.NAME.toString()
                                                         : ResourceLiterals.CLUSTER_ACFS_TYPE.toString();
            String appId = optArgs.getApplicationID();
            if (appId != null && appId.trim().length() > 0)
            {
                // applicationType registers the derived type on the chosen base type if it is not
                // registered yet. That registration happens before the resource itself is created,
                // so it remains even if resource creation later fails.
                type = applicationType(appId.trim(), type);
                attrList.add(crsFactory.create(APPLICATION_ID, appId.trim()));
            }
            attrList.add(crsFactory.create(ResourceLiterals.TYPE.name(), type));
            attrList.add(crsFactory.create(ResourceType.AsmClusterFileSystem.FS_TYPE.name(),
                                           optArgs.getFSType().name()));

            // the factory gives the device in its canonical form (EXC devices have no other form)
            attrList.add(crsFactory.create(ResourceType.BaseFileSystem.VOLUME_DEVICE.name(), volDevice));
            attrList.add(crsFactory.create(ResourceType.BaseFileSystem.CANONICAL_VOLUME_DEVICE.name(), volDevice));
            // Joined with commas so that getAuxVolumes, which splits on commas, reads the same
            // list back.
            String[] auxvolumes = optArgs.getAuxVolumes();
            if (auxvolumes != null && auxvolumes.length > 0)
                attrList.add(crsFactory.create(ResourceType.BaseFileSystem.AUX_VOLUMES.name(),
                                               String.join(",", auxvolumes)));

            String mountPointPath = optArgs.getMountPointPath();
            if (mountPointPath != null)
                attrList.addAll(mountPointAttrs(mountPointPath.trim()));
            if (optArgs.getFSOptions() != null)
                attrList.add(crsFactory.create(ResourceType.BaseFileSystem.FS_OPTIONS.name(), optArgs.getFSOptions()));
            if (optArgs.getDescription() != null)
                attrList.add(crsFactory.create(ResourceType.BaseFileSystem.FS_DESCRIPTION.name(),
                                               optArgs.getDescription()));
            attrList.add(crsFactory.create(ResourceType.ClusterResource.VERSION.name(), version.toString()));
            if (optArgs.getAutostart() != null)
                attrList.add(crsFactory.create(ResourceType.ClusterResource.AUTO_START.name(),
                                               optArgs.getAutostart().getValue()));
            if (optArgs.getGHCreated())
                attrList.add(crsFactory.create(ResourceType.AsmClusterFileSystem.GH_CREATED.name(), "true"));
            attrList.addAll(placementAttrs(optArgs.getNodeNames(), optArgs.getServerPools()));

            // Null when no mount point is given or none of the registered file systems encloses
            // it; the dependency builders then add no parent dependency.
            AsmBaseFileSystemImpl parentFS = (AsmBaseFileSystemImpl) getNestedFS(mountPointPath);
            // A client cluster is checked first, so a client cluster with an EXC device still gets
            // the remote-service dependencies.
            if (isClientCluster)
                attrList.addAll(generateDBAASFSDependencies(parentFS));
            else if (isEXCDevice)
                attrList.addAll(generateEXCFSDependencies(parentFS));
            else
                attrList.addAll(generateFSDependencies(ASMFactoryImpl.getInstance().getVolume(volDevice),
                                                       auxvolumes, parentFS));

            String[] users = optArgs.getUsers();
            // generateACL runs while m_crsResource is still null, so the ACL starts from the
            // default owner, group and other entries plus the given users.
            attrList.add(generateACL(users != null ? Arrays.asList(users) : null));
            // the mount owner is the last user when none is given
            String mountOwner = optArgs.getMountOwner();
            // For example, users ["a", "b"] with no owner given make "b" the mount owner; with
            // neither users nor owner, null is passed to createMountACL.
            if (mountOwner == null && users != null && users.length > 0)
                mountOwner = users[users.length - 1];
            if (mountOwner != null)
                assertUser(mountOwner);
            attrList.add(crsFactory.createMountACL(mountOwner, optArgs.getMountGroup(), optArgs.getMountPerm()));

            // Storing the created resource makes later getters and setters on this object work
            // against the new registration.
            m_crsResource = (CRSResourceImpl) crsFactory.create(CRSEntity.Type.Resource, attrList);
            Trace.out("Registered file system cluster resource " + m_name + " of type " + type);
        }
        catch (AlreadyExistsException aee)
        {
            // A resource of the same name is reported with the disk group and volume rather than
            // the resource name.
            throw new AlreadyExistsException(PrCaMsgID.ACFS_ALREADY_EXISTS, aee, m_dgName, m_volName);
        }
        catch (CRSException | NotExistsException | CmdToolUtilException e)
        {
            throw new AsmClusterFileSystemException(PrCaMsgID.ACFS_RES_ADD_FAILED, e, m_name, m_dgName, m_volName);
        }
        catch (SoftwareModuleException sme)
        {
            throw new AsmClusterFileSystemException(PrCaMsgID.ACFS_RES_ADD_FAILED, sme, m_name, m_dgName, m_volName);
        }
    }

    //////////////////////////////////////////////
    ////////////  CRS RELATED METHODS   //////////
    //////////////////////////////////////////////

    @Override
    public void remove(boolean force) throws AlreadyRunningException, AsmClusterFileSystemException
    {
        try
        {
            super.remove(force);
        }
        catch (SoftwareModuleException sme)
        {
            throw new AsmClusterFileSystemException(sme);
        }
    }

    @Override
    public void relocate(boolean stopAll) throws NotRunningException, RelocateException, AsmClusterFileSystemException
    {
        relocateTo(null, stopAll);
    }

    /**
     * Moves the instance running on the first node that is not the destination (any node that
     * the cluster picks when destination is null); stopAll moves or stops the resources that
     * depend on it as well.
     */
    @Override
    public void relocateTo(Node destination, boolean stopAll)
            throws NotRunningException, RelocateException, AsmClusterFileSystemException
    {
        try
        {
            CRSResourceImpl res = (CRSResourceImpl) crsResource();
            List<Node> running = res.fetchRunningNodes();
            if (running.isEmpty())
                throw new NotRunningException(PrCrMsgID.RES_NOT_RUNNING, m_name, "");
            // The first running node is the fallback source. It is kept only when every running
            // node equals the destination.
            Node source = running.get(0);
            // With a null destination, equals is always false, so the first running node is the
            // source. For example, running nodes [n1, n2] with destination n1 give source n2.
            for (Node node : running)
                if (!node.equals(destination))
                {
                    source = node;
                    break;
                }
            Trace.out("Relocating " + m_name + " from " + source + " to " + destination);
            res.relocate(source, destination, stopAll);
        }
        catch (RelocateException re)
        {
            // Rethrown as is so that callers see the declared RelocateException rather than a
            // wrapped one.
            throw re;
        }
        catch (CRSException | NotExistsException e)
        {
            throw new AsmClusterFileSystemException(e);
        }
    }

    //////////////////////////////////////////////
    ////////////  DEPENDENCIES           /////////
    //////////////////////////////////////////////

    /**
     * The file system registered with the nearest enclosing mount point of mountPointPath, or null
     * when there is none.
     */
    AsmBaseFileSystem getNestedFS(String mountPointPath) throws AsmClusterFileSystemException
    {
        if (mountPointPath == null || mountPointPath.trim().length() == 0)
            return null;
        // Both this path and the other file systems' mount points are compared in internal form.
        String internal = ASMFactoryImpl.getInternalMountPoint(mountPointPath);
        AsmBaseFileSystem parent = null;
        int parentLength = 0;
        try
        {
            for (AsmBaseFileSystem fs : ASMFactoryImpl.getInstance().getFileSystems())
            {
                // The file system itself is skipped, so re-registering or modifying it cannot make
                // it its own parent.
                if (fs.getName().equals(m_name))
                    continue;
                String mp = ((AsmBaseFileSystemImpl) fs).getInternalMountPoint();
                // A separator is appended so that a sibling path with the same leading characters
                // does not match: /u01/application is not nested in /u01/app, but /u01/app/data
                // is.
                String prefix = mp.endsWith(File.separator) ? mp : mp + File.separator;
                // The longest matching mount point wins. For example, for /u01/app/data with /u01
                // and /u01/app registered, /u01/app is chosen. A blank mount point has length 0
                // and can never win.
                if (mp.length() > parentLength && internal.startsWith(prefix))
                {
                    parent = fs;
                    parentLength = mp.length();
                }
            }
        }
        catch (NotExistsException nee)
        {
            // No registered file systems means no parent, so null is returned.
            Trace.out("No file system resources registered");
        }
        catch (AsmClusterFileSystemException acfse)
        {
            throw acfse;
        }
        catch (SoftwareModuleException sme)
        {
            throw new AsmClusterFileSystemException(sme);
        }
        if (parent != null)
            Trace.out(mountPointPath + " is nested in the file system " + parent.getName());
        return parent;
    }

    /**
     * The start and stop dependencies of a file system on its volume, the volumes of its auxiliary
     * volume devices and the file system it is nested in.
     *
     * @throws NotExistsException if an auxiliary volume device has no volume resource
     * @throws CmdToolUtilException if an auxiliary volume device is unknown
     */
    List<ResourceAttribute> generateFSDependencies(Volume volume, String[] auxvolumes,
                                                   AsmBaseFileSystemImpl parentFS)
            throws NotExistsException, CmdToolUtilException, AsmClusterFileSystemException
    {
        List<String> volumes = new ArrayList<String>();
        // A null volume adds no volume dependency; only the auxiliary volumes and the parent are
        // then used.
        if (volume != null)
            volumes.add(volume.getName());
        try
        {
            ADVMUtil advmutil = new ADVMUtil(new Util().getCRSHome());
            // Each auxiliary device is first turned into its canonical form by the volume tool,
            // then looked up as a volume resource. An unknown device or a missing volume resource
            // stops the whole dependency build.
            for (String aux : auxvolumes == null ? new String[0] : auxvolumes)
                volumes.add(ASMFactoryImpl.getInstance().getVolume(advmutil.getCanonicalVolume(aux)).getName());
        }
        catch (UtilException ue)
        {
            throw new AsmClusterFileSystemException(ue);
        }
        catch (SoftwareModuleException sme)
        {
            throw new AsmClusterFileSystemException(sme);
        }
        return dependencies(volumes, parentFS);
    }

    /**
     * The dependencies of a client cluster's file system: on the remote file system service and
     * the file system it is nested in.
     */
    List<ResourceAttribute> generateDBAASFSDependencies(AsmBaseFileSystemImpl parentFS)
            throws AsmClusterFileSystemException
    {
        return dependencies(Arrays.asList(ACFSRemoteImpl.getResourceName()), parentFS);
    }

    /**
     * The dependencies of a file system on an EXC device: on the resource manager that attaches
     * the vault volumes, and the file system it is nested in.
     */
    List<ResourceAttribute> generateEXCFSDependencies(AsmBaseFileSystemImpl parentFS)
            throws AsmClusterFileSystemException
    {
        return dependencies(Arrays.asList(ACFSRMImpl.getResourceName()), parentFS);
    }

    /*
     * START_DEPENDENCIES hard and pullup on each resource and the parent file system;
     * STOP_DEPENDENCIES hard(intermediate:) on each resource and hard on the parent.
     */
    private List<ResourceAttribute> dependencies(List<String> resNames, AsmBaseFileSystemImpl parentFS)
            throws AsmClusterFileSystemException
    {
        CRSFactoryImpl crsFactory = crsFactory();
        List<ResourceDependency> start = new ArrayList<ResourceDependency>();
        List<ResourceDependency> stop = new ArrayList<ResourceDependency>();
        // For example, a volume V and a parent P give start dependencies hard and pullup on V,
        // hard and pullup on P, and stop dependencies hard with the intermediate modifier on V and
        // plain hard on P.
        for (String resName : resNames)
        {
            ResourceAttribute attr = crsFactory.create(ResourceLiterals.NAME.name(), resName);
            start.add(crsFactory.createResourceDependency(attr, ResourceDependency.DepType.HARD_DEP));
            start.add(crsFactory.createResourceDependency(attr, ResourceDependency.DepType.PULLUP_DEP));
            stop.add(crsFactory.createResourceDependency(attr, ResourceDependency.DepType.HARD_DEP,
                                                         ResourceDependency.DepModifier.INTERMEDIATE_MODIFIER_DEP));
        }
        // The parent's stop dependency has no intermediate modifier, unlike those on the listed
        // resources.
        if (parentFS != null)
        {
            ResourceAttribute attr = crsFactory.create(ResourceLiterals.NAME.name(), parentFS.getName());
            start.add(crsFactory.createResourceDependency(attr, ResourceDependency.DepType.HARD_DEP));
            start.add(crsFactory.createResourceDependency(attr, ResourceDependency.DepType.PULLUP_DEP));
            stop.add(crsFactory.createResourceDependency(attr, ResourceDependency.DepType.HARD_DEP));
        }
        List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
        // Both attributes are always returned, even when resNames is empty and no parent is given,
        // in which case their dependency lists are empty.
        attrList.add(crsFactory.create(ResourceType.LocalResource.START_DEPENDENCIES.name(),
                     ResourceDependency.toString(start.toArray(new ResourceDependency[start.size()]))));
        attrList.add(crsFactory.create(ResourceType.LocalResource.STOP_DEPENDENCIES.name(),
                     ResourceDependency.toString(stop.toArray(new ResourceDependency[stop.size()]))));
        Trace.out("Dependencies of " + m_name + ": " + attrList);
        return attrList;
    }

    //////////////////////////////////////////////
    ////////////  HELPERS               //////////
    //////////////////////////////////////////////

    /* MOUNTPOINT_PATH and INTERNAL_MOUNTPOINT_PATH of a (trimmed) mount point path */
    private static List<ResourceAttribute> mountPointAttrs(String mountPointPath) throws AsmClusterFileSystemException
    {
        validateMountPointPath(mountPointPath);
        return Arrays.asList(
            new ResourceAttribute(ResourceType.BaseFileSystem.MOUNTPOINT_PATH.name(), mountPointPath),
            new ResourceAttribute(ResourceType.BaseFileSystem.INTERNAL_MOUNTPOINT_PATH.name(),
                              ASMFactoryImpl.getInternalMountPoint(mountPointPath)));
    }

    /* the placement of a cluster resource on the nodes, else on the server pools */
    private static List<ResourceAttribute> placementAttrs(String[] nodeNames, String[] serverPools)
    {
        List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
        // Node names restrict placement to those hosts, with one instance per node. For example,
        // ["n1", "n2"] gives HOSTING_MEMBERS "n1 n2", PLACEMENT restricted and CARDINALITY 2.
        // Server pools are used only when nodeNames is null.
        if (nodeNames != null)
        {
            attrList.add(new ResourceAttribute(ResourceLiterals.HOSTING_MEMBERS.toString(), String.join(" ", nodeNames)));
            attrList.add(new ResourceAttribute(PLACEMENT, "restricted"));
            attrList.add(new ResourceAttribute(CARDINALITY, String.valueOf(nodeNames.length)));
        }
        else if (serverPools != null)
        {
            attrList.add(new ResourceAttribute(SERVER_POOLS, String.join(" ", serverPools)));
            // The cardinality literal is written unchanged for the cluster to interpret.
            attrList.add(new ResourceAttribute(CARDINALITY, "%CRS_SERVER_POOL_SIZE%"));
        }
        return attrList;
    }

    /* the resource type ora.<application id>_fs.type, registered on the base type if needed */
    private static String applicationType(String appId, String baseType) throws AlreadyExistsException, CRSException
    {
        // The application id is lowercased; for example, "MyApp" contributes "myapp" to the type
        // name. The rest of the name comes from the FS and TYPE literals.
        String type = "ora." + appId.toLowerCase() + '_' + ResourceLiterals.FS.toString() + '.' +
                      ResourceLiterals.TYPE.toString();
        CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
        // The type is registered only once; later file systems of the same application reuse it,
        // whatever base type they would have chosen.
        if (!crsFactory.isRegistered(type, CRSEntity.Type.ResourceType))
        {
            Trace.out("Registering the file system type " + type + " of application " + appId);
            crsFactory.create(CRSEntity.Type.ResourceType, Arrays.asList(
                crsFactory.create(ResourceLiterals.TYPE_NAME.name(), type),
                crsFactory.create(ResourceLiterals.BASE_TYPE.name(), baseType)));
        }
        return type;
    }

    private static CRSFactoryImpl crsFactory() throws AsmClusterFileSystemException
    {
        try
        {
            return CRSFactoryImpl.getInstance();
        }
        catch (CRSException e)
        {
            throw new AsmClusterFileSystemException(e);
        }
    }

    private static void assertUser(String user) throws AsmClusterFileSystemException
    {
        try
        {
            // Both an unknown user and a failed lookup are reported as INVALID_USER, the latter
            // with the cause attached.
            if (!new Util().isUserValid(user))
                throw new AsmClusterFileSystemException(PrCaMsgID.INVALID_USER, user);
        }
        catch (UtilException ue)
        {
            throw new AsmClusterFileSystemException(PrCaMsgID.INVALID_USER, ue, user);
        }
    }

    /* one part (owner, pgrp or perm) of MOUNT_ACL, "owner:USER,pgrp:GROUP,perm:PERM" */
    private String mountACL(String part) throws AsmClusterFileSystemException
    {
        // Entries are trimmed by split and matched by the "part:" prefix, so with a MOUNT_ACL of
        // "owner:grid,pgrp:dba,perm:750", asking for pgrp gives "dba". A missing part or attribute
        // gives "".
        for (String entry : split(attribute(ResourceType.BaseFileSystem.MOUNT_ACL.name()), ","))
            if (entry.startsWith(part + ':'))
                return entry.substring(part.length() + 1);
        return "";
    }

    private static List<String> split(String value, String separator)
    {
        List<String> parts = new ArrayList<String>();
        // The value is trimmed first and blank parts are dropped, so "a,,b " gives [a, b] and an
        // empty value gives an empty list, never [""]. The separator is a regular expression.
        for (String part : value.trim().split(separator))
            if (part.trim().length() > 0)
                parts.add(part.trim());
        return parts;
    }

    /* the attribute's value; empty when the resource's type does not have it */
    private String attribute(String name) throws AsmClusterFileSystemException
    {
        try
        {
            // Each call reads the attribute afresh from the resource rather than from a value
            // cached in this object.
            return ((CRSResourceImpl) crsResource()).getAttribute(name).getValue();
        }
        catch (CRSAttributeNotFoundException e)
        {
            // Types that lack the attribute read as empty, which lets callers handle ACFS and
            // plain file system types alike.
            return "";
        }
        catch (NotExistsException e)
        {
            throw new AsmClusterFileSystemException(PrCaMsgID.ACFS_RES_NOT_EXIST, e, m_name);
        }
        catch (CRSException e)
        {
            throw new AsmClusterFileSystemException(PrCrMsgID.RES_LOOKUP_FAILED, e, m_name, m_displayName);
        }
    }

    /**
     * Writes one attribute. With force, the change is requested even while the file system is
     * running. An unregistered resource is reported as ACFS_RES_NOT_EXIST, and other failures as a
     * failed modification naming the disk group and volume.
     */
    private void update(boolean force, ResourceAttribute attr) throws AsmClusterFileSystemException
    {
        try
        {
            ((CRSResourceImpl) crsResource()).update(force, new ResourceAttribute[] { attr });
        }
        catch (NotExistsException e)
        {
            throw new AsmClusterFileSystemException(PrCaMsgID.ACFS_RES_NOT_EXIST, e, m_name);
        }
        catch (CRSException e)
        {
            throw new AsmClusterFileSystemException(PrCaMsgID.MODIFY_FILESYSTEM_FAILED, e,
                                                    m_name, m_dgName, m_volName);
        }
    }
}
