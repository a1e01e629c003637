/*
 * Collects the optional settings for adding or modifying a file system; callers fill it through
 * setters and read it back through getters. Most setters reject a null argument with
 * `AsmClusterFileSystemException` (PARAM_CANNOT_BE_NULL). Mount group and mount permission are
 * also checked for validity before they are stored. The setters for volume name, disk group, file
 * system type and client cluster re-run `assertDBAASOptions`, so the order of those calls decides
 * whether a client-cluster configuration is accepted.
 */
package oracle.cluster.asm;

import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.cmdtools.SRVMHELPERUtil;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.deployment.ACFSClusterMode;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;

/**
 * This class represents all optional parameters used
 * in add/modify file system APIs.
 * 
 */
public class FileSystemOptionalArgs
{
    /**
     * Every field holds null or false until its setter runs, and each getter returns the field as
     * stored, so null means the caller supplied nothing.
     */
    private String      m_volDevicePath		    = null;
    private String		m_volName		        = null;
	private String 		m_dgName 		        = null;
    private String		m_mountPointPath 		= null;
    private String      m_mountOwner            = null;
    private String      m_mountGroup            = null;
    private String      m_mountPerm             = null;
    private String[]    m_users                 = null;
    private String[]    m_nodeNames             = null;
    private String[]    m_serverPools           = null;
    private FSEnums.FSTypeEnum  m_fsType        = null;
    private String	    m_fsOptions 		    = null;
    private String	    m_description 		    = null;
    private String      m_applicationID         = null;
    private FSEnums.AutostartEnum m_autostart   = null;
    private boolean     m_forceFlag             = false;
    private String      m_nfsName               = null;
    private String      m_exportServer          = null;
    private String      m_exportPath            = null;
    private String[]    m_auxvolumes            = null;
    private boolean     m_ghCreated             = false;
    private boolean     m_isClientCluster       = false;
    /**
     * These are boxed so that null can mean "not set" as distinct from false; `isExascale` and
     * `isEXCDevicePath` return null until their setters run, so unboxing the result unchecked
     * throws `NullPointerException`.
     */
    private Boolean     m_isExascale            = null;
    private Boolean     m_isEXCDevicePath       = null;
    private String      m_vaultName             = null;
    private ACFSClusterMode m_acfsClusterMode   = null;

    public void setVolumeDevicePath(String volDevicePath)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(volDevicePath, "volDevicePath");
        // Surrounding whitespace is trimmed, so " /dev/x " is stored as "/dev/x"; the export path,
        // mount point path and file system options are stored untrimmed.
        m_volDevicePath = volDevicePath.trim();
    }

    public void setVolumeName(String volName)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(volName, "volName");
        m_volName = volName.trim();
        // The check runs after the field is assigned, so it sees the new value: once client
        // cluster is true, any volume name makes this call throw.
        assertDBAASOptions();
    }

    public void setNFSName(String name)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(name, "nfsName");
        m_nfsName = name.trim();
    }

    public void setExportServerName(String exptSrvName)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(exptSrvName, "exportserver");
        m_exportServer = exptSrvName.trim();
    }

    public void setExportPath(String exptPath)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(exptPath, "exportpath");
        m_exportPath = exptPath;
    }

    public void setDiskGroupName(String dgName)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(dgName, "dgName");
        m_dgName = dgName.trim();
        assertDBAASOptions();
    }

    public void setMountPointPath(String mountPointPath)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(mountPointPath, "mountPointPath");
        m_mountPointPath = mountPointPath;
    }

    public void setUser(String user)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(user, "user");
        // Replaces any list given to `setUsers` with a one-element array; `getUser` then returns
        // this name.
        m_users = new String[]{user};
    }

    public void setUsers(String[] user)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(user, "mount users");
        // The caller's array is kept by reference and its elements are not checked for null.
        m_users = user;
    }

    public void setMountOwner(String user)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(user, "mount owner");
        m_mountOwner = user;
    }

    public void setMountGroup(String group)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(group, "mount group");
        // An invalid group throws before assignment, so the previously stored group stays in
        // place.
        validateGroup(group);
        m_mountGroup = group;
    }

    public void setMountPerm(String permission)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(permission, "mount permission");
        validatePermission(permission);
        m_mountPerm = permission;
    }

    public void setNodeNames(String[] nodeNames)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(nodeNames, "nodeNames");
        // Each element is replaced in the caller's own array with its converted form, and that
        // same array is stored, so the caller sees the converted names.
        for (int i = 0; i < nodeNames.length; i++)
        {
            nodeNames[i] = Utils.convertToCSSNodeName(nodeNames[i]);
        }
        m_nodeNames = nodeNames;
    }

    public void setServerPools(String[] serverPools)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(serverPools, "serverPools");
        m_serverPools = serverPools;
    }

    public void setFSType(FSEnums.FSTypeEnum fsType)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(fsType, "fsType");
        m_fsType = fsType;
        // With client cluster already true, any type other than ACFS throws here.
        assertDBAASOptions();
    }

    public void setFSOptions(String fsOptions)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(fsOptions, "fsOptions");
        m_fsOptions = fsOptions;
    }

    public void setDescription(String description)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(description, "description");
        m_description = description.trim();
    }

    public void setApplicationID(String applicationID)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(applicationID, "applicationID");
        m_applicationID = applicationID.trim();
    }

    public void setAutostart(FSEnums.AutostartEnum autostart)
        throws AsmClusterFileSystemException
    {
        validateAgainstNull(autostart, "autostart");
        m_autostart = autostart;
    }

    public void setAuxVolumes(String[] auxvolumes)
        throws AsmClusterFileSystemException {
        validateAgainstNull(auxvolumes, "auxvolumes");
        m_auxvolumes = auxvolumes;
    }

    public void setForceFlag(boolean forceFlag)
    {
        m_forceFlag = forceFlag;
    }

    public void setGHCreated(boolean ghCreated)
    {
        m_ghCreated = ghCreated;
    }

    public void setIsClientCluster(boolean isClientCluster)
        throws AsmClusterFileSystemException
    {
        // The flag is assigned before the check runs. Passing true when the type is not yet ACFS,
        // including when it is still null, throws NONACFS_UNSUPPORTED_DOMU, so call
        // `setFSType(ACFS)` first and leave volume name and disk group unset. Passing false never
        // throws.
        m_isClientCluster = isClientCluster;
        assertDBAASOptions();
    }

    public void setIsExascale(boolean isExascale)
    {
        m_isExascale = isExascale;
    }

    public void setIsEXCDevicePath(boolean isEXCDevicePath)
    {
        m_isEXCDevicePath= isEXCDevicePath;
    }

    /**
     * Unlike most setters, this one and its neighbours accept any value, including null for the
     * vault name and the cluster mode.
     */
    public void setVaultName(String vaultName)
    {
        m_vaultName = vaultName;
    }

    public void setACFSclusterMode(ACFSClusterMode mode)
    {
        m_acfsClusterMode = mode;
    }

    public boolean getForceFlag()
    {
        return m_forceFlag;
    }

    public String getVolumeDevicePath()
    {
        return m_volDevicePath;
    }

    public String getNFSName() {
        return m_nfsName;
    }

    public String getExportServer() {
        return m_exportServer;
    }

    public String getExportPath() {
        return m_exportPath;
    }

    public String getVolumeName()
    {
        return m_volName;
    }
	
	public String getDiskGroupName()
	{
		return m_dgName;
	}

	public String getMountPointPath()
	{
		return m_mountPointPath;
	}

    public String getUser()
    {
        // Returns null both when no users were set and when `setUsers` was given an empty array.
        if (m_users != null && m_users.length > 0)
        {
            return m_users[0];
        }
        return null;
    }

    public String[] getUsers()
    {
        return m_users;
    }

    public String getMountOwner()
    {
        return m_mountOwner;
    }

    public String getMountGroup()
    {
        return m_mountGroup;
    }

    public String getMountPerm()
    {
        return m_mountPerm;
    }

    public String[] getNodeNames()
    {
        return m_nodeNames;
    }

    public String[] getServerPools()
    {
        return m_serverPools;
    }

	public FSEnums.FSTypeEnum getFSType()
	{
		return m_fsType;
	}
		
	public String getFSOptions()
	{
		return m_fsOptions;
	}

    public String getDescription()
	{
        return m_description;
    }

    public String getApplicationID()
    {
        return m_applicationID;
    }

    public FSEnums.AutostartEnum getAutostart()
	{
        return m_autostart;
    }

    public String[] getAuxVolumes() {
        return m_auxvolumes;
    }

    public boolean getGHCreated()
    {
        return m_ghCreated;
    }

    public boolean isClientCluster()
    {
        return m_isClientCluster;
    }

    public Boolean isExascale()
    {
        return m_isExascale;
    }

    public Boolean isEXCDevicePath()
    {
        return m_isEXCDevicePath;
    }

    public String getVaultName()
    {
        return m_vaultName;
    }

    public ACFSClusterMode getACFSClusterMode()
    {
        return m_acfsClusterMode;
    }

    private void validateAgainstNullAndEmptyString(String strToValidate, String paramName)
        throws AsmClusterFileSystemException
    {
        if (strToValidate == null || strToValidate.trim().length() == 0 )
        {
            throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, paramName);
        }
    }

    private void validateAgainstNull(Object objToValidate, String paramName)
        throws AsmClusterFileSystemException
    {
        if (objToValidate == null)
        {
            // `paramName` is a display label (for example "mount owner") carried in the message,
            // not necessarily the field name.
            throw new AsmClusterFileSystemException(PrCcMsgID.PARAM_CANNOT_BE_NULL, paramName);
        }
    }
		
	/**
	 * Applies only when client cluster is true, and it checks volume name, then disk group, then
	 * type, reporting only the first violation. For example, volume name "v1" with type null
	 * throws VOLNAME_UNSUPPORTED_DOMU.
	 */
	private void assertDBAASOptions () throws AsmClusterFileSystemException
	{
		if (m_isClientCluster)
		{
			if (m_volName != null)
				throw new AsmClusterFileSystemException(PrCaMsgID.VOLNAME_UNSUPPORTED_DOMU);
			if (m_dgName != null)
				throw new AsmClusterFileSystemException(PrCaMsgID.DGNAME_UNSUPPORTED_DOMU);
			if (m_fsType != FSEnums.FSTypeEnum.ACFS)
				throw new AsmClusterFileSystemException(PrCaMsgID.NONACFS_UNSUPPORTED_DOMU);
		}			
	}

    /**
     * Requires exactly three octal digits: "755" passes, while "0755" fails on length and "785"
     * fails because 8 exceeds 7. Letters also fail, since `getNumericValue` gives -1 for most
     * symbols and 10 or more for letters.
     */
    private void validatePermission(String permission)
            throws AsmClusterFileSystemException {
        if (permission.length() != 3) {
            throw new AsmClusterFileSystemException(PrCaMsgID.INVALID_MOUNTPERM_VALUE, permission);
        }

        for (int i=0; i<3; i++) {
            int value = Character.getNumericValue(permission.charAt(i));
            if (value < 0 || value > 7) {
                throw new AsmClusterFileSystemException(PrCaMsgID.INVALID_MOUNTPERM_VALUE, permission);
            }
        }
    }

    /**
     * Each call builds a helper rooted at the CRS home and asks it whether the group is valid.
     * Helper or lookup failures are wrapped as the cause of `AsmClusterFileSystemException`, while
     * an unknown group throws INVALID_MOUNTGROUP, which passes through the catch unchanged.
     */
    private void validateGroup(String groupName) throws AsmClusterFileSystemException {
        SRVMHELPERUtil utl;
        try {
            utl = new SRVMHELPERUtil(new Util().getCRSHome());
            if (!utl.isGroupValid(groupName)) {
                throw new AsmClusterFileSystemException(PrCaMsgID.INVALID_MOUNTGROUP, groupName);
            }
        } catch (CmdToolUtilException | UtilException | InvalidArgsException exception) {
            throw new AsmClusterFileSystemException(exception);
        }
    }
}
