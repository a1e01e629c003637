package oracle.cluster.impl.asm;
import java.util.ArrayList;
import java.util.List;
import oracle.cluster.asm.ACFSInfo;
import oracle.cluster.asm.ASM;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.AsmBaseFileSystem;
import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.ClusterASM;
import oracle.cluster.asm.DiskGroup;
import oracle.cluster.asm.Volume;
import oracle.cluster.asm.VolumeException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.crs.cops.EntityOperations;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCtMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerException;
import oracle.cluster.server.ServerFactory;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.ClusterException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

public class ASMFactoryImpl {

  /**
   * Get valid mountable file system entities.
   *
   * @param mountPoint mountPoint to search for, or null for any mount points
   * @param isClusterFS true to search on cluster path; false to search on local path
   * @return List a list of file systems
   * @throws oracle.cluster.util.NotExistsException Valid searchable file system does not exist exception
   * @throws oracle.cluster.asm.AsmClusterFileSystemException ASM file system exception
   */
  public List<AsmBaseFileSystem> getValidationFileSystems(String mountPoint, boolean isClusterFS )
    throws NotExistsException, AsmClusterFileSystemException {
    List<AsmBaseFileSystem> fileSystemList = new ArrayList<AsmBaseFileSystem>();
    CRSFactoryImpl crsFactory = null;
    // Both suffixes start with '.', so the ENDS_WITH filters below match only a whole trailing
    // segment of the resource name. A name that merely ends in the same letters without the dot is
    // not matched.
    String acfs_res_suffix = '.' + ResourceLiterals.ACFS.toString();
    String fs_res_suffix = '.' + ResourceLiterals.FS.toString();
    // Built as '_' + FS + '.' + TYPE. It matches resource types whose name ends in the application
    // file system type suffix.
    String appId_res_suffix = '_' + ResourceLiterals.FS.toString() + '.' +
                              ResourceLiterals.TYPE.toString();
    // An empty string is treated like null, so no mount point filter is added and every matching
    // file system is returned.
    boolean hasMountPt = (mountPoint != null && mountPoint.length() > 0);
    if( hasMountPt ) {
      // The mount point is converted to its internal form before it is compared. The EQ filter
      // below is checked against the INTERNAL_MOUNTPOINT_PATH attribute, so a path given in
      // another form would not match.
      mountPoint = getInternalMountPoint(mountPoint);
      Trace.out("Transform mount point to internal form: " + mountPoint);
    }
    String mountPointAttr = ResourceType.BaseFileSystem.INTERNAL_MOUNTPOINT_PATH.name();
    List<ResourceAttribute> resList;
    try
    {
      crsFactory = CRSFactoryImpl.getInstance();
      Filter fsFilter = null;
      if( isClusterFS ) {
        Filter filter_stWOra = crsFactory.getFilter (Filter.Comparator.STARTS_WITH,
                                     ResourceLiterals.NAME.toString(), "ora.");
        Filter filter_enWAcfs = crsFactory.getFilter(Filter.Comparator.ENDS_WITH,
                                     ResourceLiterals.NAME.toString(), acfs_res_suffix);
        Filter filter_eqAcfsType = crsFactory.getFilter(Filter.Comparator.EQ,
                                     ResourceLiterals.TYPE_ATTR.toString(), ResourceLiterals.ACFS_TYPE.toString());
        Filter filter_clause = crsFactory.getFilter(Filter.Operator.AND, filter_enWAcfs, filter_eqAcfsType);
  
        // Cluster search: the name must start with "ora.", end in the ACFS suffix, and have
        // exactly the ACFS type. The cluster ACFS type and application types are left out.
        fsFilter = crsFactory.getFilter(Filter.Operator.AND, filter_clause, filter_stWOra);
      } else {
        Filter filter_stWOra = crsFactory.getFilter (Filter.Comparator.STARTS_WITH,
                              ResourceLiterals.NAME.toString(), "ora.");
        Filter filter_enWAcfs = crsFactory.getFilter(Filter.Comparator.ENDS_WITH,
                              ResourceLiterals.NAME.toString(), acfs_res_suffix);
        Filter filter_eqAcfstype = crsFactory.getFilter(Filter.Comparator.EQ,
                            ResourceLiterals.TYPE_ATTR.toString(), ResourceLiterals.ACFS_TYPE.toString());
        Filter filter_eqCAcfstype = crsFactory.getFilter(Filter.Comparator.EQ,
                              ResourceLiterals.TYPE_ATTR.toString(), ResourceLiterals.CLUSTER_ACFS_TYPE.toString());
        Filter filter_enWAppIdtype = crsFactory.getFilter(Filter.Comparator.ENDS_WITH,
                              ResourceLiterals.TYPE_ATTR.toString(), appId_res_suffix);
        Filter filter_orAcfsType = crsFactory.getFilter(Filter.Operator.OR, filter_eqAcfstype,
                              filter_eqCAcfstype);
        Filter filter_orType = crsFactory.getFilter(Filter.Operator.OR, filter_orAcfsType, filter_enWAppIdtype);
        Filter filter_andAcfs = crsFactory.getFilter(Filter.Operator.AND, filter_enWAcfs, filter_orType);
  
        Filter filter_enWFS = crsFactory.getFilter(Filter.Comparator.ENDS_WITH,
                                     ResourceLiterals.NAME.toString(), fs_res_suffix);
        Filter filter_enOR = crsFactory.getFilter(Filter.Operator.OR, filter_andAcfs, filter_enWFS);
  
        // Local search: the name must start with "ora." and either end in the ACFS suffix with an
        // ACFS, cluster ACFS or application file system type, or end in the FS suffix with any
        // type. This is wider than the cluster branch, which accepts only the ACFS type.
        fsFilter = crsFactory.getFilter(Filter.Operator.AND, filter_stWOra, filter_enOR);
      }
      Filter filter_eqMtPoint = ( hasMountPt ?
                   crsFactory.getFilter (Filter.Comparator.EQ, mountPointAttr, mountPoint) : null);
      // The mount point condition is ANDed on last, so it narrows whichever name and type filter
      // was chosen above.
      if( hasMountPt )
        fsFilter =  crsFactory.getFilter(Filter.Operator.AND, fsFilter, filter_eqMtPoint);
      Trace.out("Find file system resources");
      resList = crsFactory.searchResources(CRSEntity.Type.Resource, fsFilter);
    }
    catch (CRSException crse)
    {
      // CRS search failures are wrapped so that callers only see the file system exception type.
      throw new AsmClusterFileSystemException(crse);
    }

    // A null result and an empty result are handled the same way: both fall through to the
    // not-found exception below.
    if (resList != null && resList.size() > 0)
    {
      for (ResourceAttribute currNameAttr : resList )
      {
        String currNameAttrValue = currNameAttr.getValue();
        if (currNameAttrValue != null)
        {
          currNameAttrValue = currNameAttrValue.trim();
          Trace.out("Found a filesystem resource -- Resource name: " + currNameAttrValue);
          // The resource name is lower-cased before the suffix check, while the search filter
          // compared names as stored. A name ending in the ACFS literal becomes an
          // AsmClusterFileSystemImpl; every other match becomes a plain FileSystemImpl.
          if (currNameAttrValue.toLowerCase().endsWith(ResourceLiterals.ACFS.toString()))
          {
            fileSystemList.add(new AsmClusterFileSystemImpl(currNameAttr));
          }
          else
            fileSystemList.add(new FileSystemImpl(currNameAttr));
        }
      }
    }

    // Because null values are skipped, a search that returns only unnamed resources also ends up
    // here and reports the file system as not found, the same as an empty search.
    if( fileSystemList.size() == 0 )
      throw new NotExistsException(PrCaMsgID.FILESYSTEM_RES_NOT_FOUND);

    return fileSystemList;
  }

  /**
   * Get node-local file system entities according to a mount point
   *
   * @param mountPoint mountPoint to search for, or null for any mount points
   * @param nodeName nodeName for which the file systems are searched
   * @return List a list of file systems
   * @throws oracle.cluster.util.NotExistsException Valid searchable file system does not exist exception
   * @throws oracle.cluster.asm.AsmClusterFileSystemException ASM file system exception
   */
  private List<AsmBaseFileSystem> getNLocalFileSystems(String mountPoint, String nodeName)
    throws NotExistsException, AsmClusterFileSystemException {
    List<AsmBaseFileSystem> fileSystemList = new ArrayList<AsmBaseFileSystem>();
    CRSFactoryImpl crsFactory = null;
    String appId_res_suffix = '_' + ResourceLiterals.FS.toString() + '.' +
                              ResourceLiterals.TYPE.toString();
    boolean hasMountPt = (mountPoint != null && mountPoint.length() > 0);
    if( hasMountPt ) {
      mountPoint = getInternalMountPoint(mountPoint);
      Trace.out("Transform mount point to internal form: " + mountPoint);
    }
    String mountPointAttr = ResourceType.BaseFileSystem.INTERNAL_MOUNTPOINT_PATH.name();

    List<ResourceAttribute> resList;
    try
    {
      crsFactory = CRSFactoryImpl.getInstance();

      Filter filter_eqAcfsCType = crsFactory.getFilter(Filter.Comparator.EQ,
                    ResourceLiterals.TYPE_ATTR.toString(), ResourceLiterals.CLUSTER_ACFS_TYPE.toString());
      Filter filter_eqFsType = crsFactory.getFilter(Filter.Comparator.EQ,
                    ResourceLiterals.TYPE_ATTR.toString(),
                    "ora." + ResourceLiterals.FS.toString() + '.' + ResourceLiterals.TYPE.toString());
      Filter filter_enWAppIdtype = crsFactory.getFilter(Filter.Comparator.ENDS_WITH,
                    ResourceLiterals.TYPE_ATTR.toString(), appId_res_suffix);

      // CONTAINS tests the hosting member list as a substring match. A node name that is part of a
      // longer node name will also match.
      Filter filter_cntNode = crsFactory.getFilter(Filter.Comparator.CONTAINS,
                                      ResourceLiterals.HOSTING_MEMBERS.toString(), nodeName);

      Filter filter_eqMtPoint = ( hasMountPt ?
          crsFactory.getFilter (Filter.Comparator.EQ, mountPointAttr, mountPoint) : null);

      // The type must be cluster ACFS, the "ora." FS type, or an application file system type.
      // Unlike getValidationFileSystems, no check is made on the resource name.
      Filter filter_ORType = crsFactory.getFilter(Filter.Operator.OR, filter_eqAcfsCType, filter_eqFsType);
      Filter filter_ORAll = crsFactory.getFilter(Filter.Operator.OR, filter_ORType, filter_enWAppIdtype);

      // The node condition applies to every type alternative, so only resources that list nodeName
      // as a hosting member are returned.
      Filter fsFilter = crsFactory.getFilter(Filter.Operator.AND, filter_ORAll, filter_cntNode);
      if( hasMountPt )
        fsFilter =  crsFactory.getFilter(Filter.Operator.AND, fsFilter, filter_eqMtPoint);

      Trace.out("Find file system resources");
      resList = crsFactory.searchResources(CRSEntity.Type.Resource, fsFilter);
    }
    catch (CRSException crse)
    {
      throw new AsmClusterFileSystemException(crse);
    }

    if (resList != null && resList.size() > 0)
    {
      for (ResourceAttribute currNameAttr : resList )
      {
        String currNameAttrValue = currNameAttr.getValue();
        if (currNameAttrValue != null)
        {
          currNameAttrValue = currNameAttrValue.trim();
          Trace.out("Found a filesystem resource -- Resource name: " + currNameAttrValue);
          if (currNameAttrValue.toLowerCase().endsWith(ResourceLiterals.ACFS.toString()))
          {
            fileSystemList.add(new AsmClusterFileSystemImpl(currNameAttr));
          }
          else
            fileSystemList.add(new FileSystemImpl(currNameAttr));
        }
      }
    }

    // When nothing matches, a NotExistsException is thrown instead of an empty list being
    // returned.
    if( fileSystemList.size() == 0 )
      throw new NotExistsException(PrCaMsgID.FILESYSTEM_RES_NOT_FOUND);

    return fileSystemList;
  }

  /**
   * Get ACFSInfo object through a mount point
   * @param mountpoint the mount point
   * @return ACFSInfo info object associated with the mount point
   * @throws oracle.cluster.util.NotExistsException Valid searchable file system does not exist exception
   * @throws oracle.cluster.asm.AsmClusterFileSystemException ASM file system exception
   */
  public ACFSInfo getACFSInfo(String mountpoint)
    throws NotExistsException, AsmClusterFileSystemException

    {

      // The mount point is converted here, and getValidationFileSystems converts it again. Both
      // the isFSMountPoint check and the search therefore receive the internal form.
      mountpoint = getInternalMountPoint(mountpoint);

      // The mount point is first checked against local (non-cluster) file systems. If that check
      // fails, the result is NotExistsException rather than AsmClusterFileSystemException.
      if(isFSMountPoint(mountpoint, false))
      {
        List<AsmBaseFileSystem> fsList = getValidationFileSystems(mountpoint, false);

        // getValidationFileSystems throws rather than returning an empty list, so this branch only
        // guards against a change in that behaviour.
        if (fsList.isEmpty())
          {
            Trace.out("Unexpected empty file system resource list");
            throw new AsmClusterFileSystemException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR,
                                                    "ACFSINFO-mtp-error_1");
          }
        // A mount point must map to exactly one file system resource. Two or more matches are
        // treated as an internal error, not resolved by picking one.
        if (fsList.size() > 1)
          {
            Trace.out("Unexpected multiple file systems for one mount point");
            throw new AsmClusterFileSystemException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR,
                                                    "ACFSINFO-mtp-error_2");
          }
        AsmBaseFileSystem fs = fsList.get(0);
        return doGetACFSInfo(fs);
      }
      else
      {
        throw new NotExistsException(PrCaMsgID.ACFSINFO_INVALID_MOUNTPOINT, mountpoint);
      }

    }

   /**
   * Get ACFSInfo object through an ACFS name and its diskGroup.
   * @param dgName the disk group name
   * @param volumeName the ACFS volume name
   * @return ACFSInfo info object associated with the file system
   * @throws oracle.cluster.util.NotExistsException Valid searchable file system does not exist exception
   * @throws oracle.cluster.asm.AsmClusterFileSystemException ASM file system exception
   */
  public ACFSInfo getACFSInfo( String dgName, String volumeName )
      throws NotExistsException, AsmClusterFileSystemException
    {
      AsmBaseFileSystem fs = getACFS(volumeName, dgName);
      return doGetACFSInfo(fs);
    }

   /**
   * Get ACFSInfo object associated with the Volume device.
   * @param volDevice the volume device name
   * @return ACFSInfo info object associated with the volume device
   * @throws oracle.cluster.util.NotExistsException Valid searchable file system does not exist exception
   * @throws oracle.cluster.asm.AsmClusterFileSystemException ASM file system exception
   */
  public ACFSInfo getACFSInfo4VolDevice( String volDevice )
      throws NotExistsException, AsmClusterFileSystemException
    {
      AsmBaseFileSystem fs = getAsmClusterFileSystem(volDevice);
      return doGetACFSInfo(fs);
    }

  private ACFSInfo doGetACFSInfo( AsmBaseFileSystem acfs )
      throws NotExistsException, AsmClusterFileSystemException
    {
      try
      {
        String mountpoint = acfs.getMountPoint();
        // An unmounted file system is rejected before any node lookup is done.
        if (!acfs.isRunning())
          {
            Trace.out("ACFS is not mounted");
            throw new AsmClusterFileSystemException(PrCaMsgID.FS_NOT_MOUNTED, mountpoint);
          }
        else
        {
          String localNodeName = Cluster.getLocalNode();
          Node localNode = ServerFactory.getInstance().getNode(localNodeName);
          // When the file system is mounted on this node, the info object is built with no node
          // name, which stands for the local node.
          if (acfs.isRunning(localNode))
          {
            return new ACFSInfoImpl(mountpoint);
          }
          else //no-local ACFS, query in mounted node
          {
            Trace.out("Node-local ACFS, query in a mounted node");
            // If fetchRunningNodes returns null or an empty list, node stays as the empty string
            // and ACFSInfoImpl receives "" as the node.
            String node = "";
            try
            {
              List<Node> mtNodes = acfs.crsResource().fetchRunningNodes();
              if ( (mtNodes != null) && (!mtNodes.isEmpty()) )
              {
                // Only the first running node is used. With several nodes, the order
                // fetchRunningNodes returns decides which host is queried.
                node = mtNodes.get(0).getHostName();
              }
            }
            catch (CRSException ce)
            {
              throw new AsmClusterFileSystemException(ce);
            }
            return new ACFSInfoImpl(mountpoint, node);
          }
        }
      }
      catch(SoftwareModuleException | NodeException | ServerException | ClusterException e)
      {
        throw new AsmClusterFileSystemException(e);
      }
    }

  public DiskGroup createClusterDiskGroup(List<ResourceAttribute> attrs)
  throws ASMException
   {
     try
     {
       CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
       // The name attribute is created from the disk group type literal. No other attribute is set
       // before it is wrapped, and the attrs argument is not read.
       ResourceAttribute resAttr =  cf.create(ResourceLiterals.NAME.name(),
           ResourceLiterals.DISKGROUP_TYPE.toString());


       DiskGroup dg = new DiskGroupImpl(resAttr);


       return dg;
     }
     catch( CRSException | NotExistsException e)
     {
       throw new ASMException(e);
     }
   }

  public Volume createVolume(String device, String diskgroup, String volumename)
  throws AlreadyExistsException, VolumeException
   {
     try
     {
       // The resource name comes from the disk group and volume name pair. The object is built
       // first, and create(device) then registers the resource.
       VolumeImpl volumeImpl =
         new VolumeImpl(CRSFactoryImpl.getInstance().create(ResourceType.Volume.NAME.name(),
                       VolumeImpl.getResourceName(diskgroup, volumename)));
       volumeImpl.create( device );
       return volumeImpl;
     }
     catch( CRSException e)
     {
       throw new VolumeException(e);
     }
     catch (SoftwareModuleException e)
     {
       throw new VolumeException(e);
     }
   }

  public ASM createASM(Version version) throws AlreadyExistsException, ASMException
   {
     // Version is checked before the try block because the catch below calls version.toString() to
     // build its message.
     if ( null == version)
     {
       throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "version",
 version);
     }
     try
     {

       ASMImpl asmImpl = new
             ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(),
             ASMImpl.getResourceName()));

             asmImpl.create(version);
             return asmImpl;
     }

     catch (CRSException e)
     {
       throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
           e, version.toString());
     }
   }

  /**
   * This method creates an resource entry for ASM resource with the given
   * parameters and returns the handle to the created ASM resource
   * @param pwfile the password file
   * @param version the version of the resource type (e.g. 11.1.00)
   * @return <CODE> ASM </CODE> returns the handle to the created asm resource
   *@throws AlreadyExistsException
   *@throws ASMException
   */
  public ASM createASM(String pwfile, Version version)
                                throws AlreadyExistsException, ASMException
  {
    // This delegates with no backup password file and in CRS mode, so the resource is registered
    // with the cluster.
    return createASM(pwfile, null, version, EntityOperations.EntityOpsMode.CRS);
  }

 /**
  * This method creates an resource entry for ASM resource with the given
  * parameters and returns the handle to the created ASM resource
  * @param version the version of the resource type (e.g. 11.1.00)
  * @param pwfile the password file
  * @param pwfileBackup the backup password file
  * @return <CODE> ASM </CODE> returns the handle to the created asm resource
  *@throws AlreadyExistsException
  *@throws ASMException
  */
  public ASM createASM(Version version, String pwfile, String pwfileBackup)
                                throws AlreadyExistsException, ASMException
  {
   // Same as above, but the caller supplies the password file backup.
   return createASM(pwfile, pwfileBackup, version, EntityOperations.EntityOpsMode.CRS);
  }

  private ASM createASM(String pwfile, String pwfileBackup, Version version,
                        EntityOperations.EntityOpsMode mode)
                                 throws AlreadyExistsException, ASMException
  {
    if ( null == version)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "version",
version);
    }
    try
    {

      // This is the only create path that passes an operations mode to ASMImpl. Local mode is used
      // by createClientASM; the other overloads use the default constructor.
      ASMImpl asmImpl = new
            ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(),
            ASMImpl.getResourceName()), mode);

            asmImpl.create(pwfile, pwfileBackup, version);
            return asmImpl;
    }
    catch (CRSException e)
    {
      throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
          e, version.toString());
    }
  }

  /**
   * This method creates a resource entry for ASM in local mode and
   * returns it to the caller.
   *
   * @param pwfile the password file
   * @param version the version of the resource type
   *
   * @return <CODE> ASM </CODE> returns the handle to the Local ASM resource,
   *         or null if the resource already exists
   *
   * @throws ASMException
   */
  public ASM createClientASM( String pwfile, Version version)
   throws ASMException
  {
    try {
     // A null version is not caught here. It still reaches the private createASM and throws
     // ASMException.
     return createASM( pwfile, null, version, EntityOperations.EntityOpsMode.Local);
    } catch (AlreadyExistsException e) {
      Trace.out("Got AlreadyExistsException. Should never happen.");
      // In local mode an existing resource is reported as null, not thrown. Callers must check the
      // result for null.
      return null;
    }
  }

  /**
   * This method creates an resource entry for ASM resource with the given
   * parameters and returns the handle to the created ASM resource
   * @param spfile the spfile parameter
   * @param diskString the asm_diskstring parameter
   * @param version the version of the resource type (e.g. 11.1.00)
   * @return <CODE> ASM </CODE> returns the handle to the created asm resource
   * @throws AlreadyExistsException
   * @throws ASMException
   */
  public ASM createASM(String spfile, String diskString, Version version)
                              throws AlreadyExistsException, ASMException
  {
    if ( null == version)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "version",
version);
    }
    try
    {

      ASMImpl asmImpl = new
            ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(),
            ASMImpl.getResourceName()));

            // No listener is passed, so this creates the resource with only spfile, disk string
            // and version.
            asmImpl.create(null, spfile, diskString, version);
            return asmImpl;
    }
    catch (CRSException e)
    {
      throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
          e, version.toString());
    }
  }

  /**
   * This method creates an resource entry for ASM resource with the given
   * parameters and returns the handle to the created ASM resource
   * @param pwfile the password file
   * @param spfile the spfile parameter
   * @param diskString the asm_diskstring parameter
   * @param version the version of the resource type (e.g. 11.1.00)
   * @return <CODE> ASM </CODE> returns the handle to the created asm resource
   * @throws AlreadyExistsException
   * @throws ASMException
   */
  public ASM createASM(String pwfile, String spfile, String diskString, Version version)
                            throws AlreadyExistsException, ASMException
  {
    // This delegates with a null backup password file. It goes to the five-argument String
    // overload, not the private mode-taking one.
    return createASM(pwfile, null, spfile, diskString, version);
  }

  /**
   * This method creates a resource entry with the given parameters
   * for an ASM resource and returns it.
   *
   * @param listener the listener entity used as network parameter
   * @param version the version of the resource type (e.g. 10.2.00)
   *
   * @return <CODE> ASM </CODE>
   * @throws AlreadyExistsException
   * @throws ASMException
   *
   */
  public ASM createASM(Listener listener, Version version)
          throws AlreadyExistsException, ASMException
  {
    // The listener is checked before the version, so when both are null the error names the
    // listener.
    if ( null == listener)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "listener",
listener);
    }
    if ( null == version)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "version",
version);
    }
    try
    {

      ASMImpl asmImpl = new
            ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(),
            ASMImpl.getResourceName()));

            asmImpl.create(listener, version);
            return asmImpl;
    }
    catch (CRSException e)
    {
      throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
          e, version.toString());
    }
  }

  /**
   * This method creates a resource entry with the given parameters
   * for an ASM resource and returns it.
   *
   * @param listener the listener entity used as network parameter
   * @param pwfile the asm password file
   * @param version the version of the resource type (e.g. 10.2.00)
   *
   * @return <CODE> ASM </CODE>
   * @throws AlreadyExistsException
   * @throws ASMException
   *
   */
  public ASM createASM(Listener listener, String pwfile, Version version)
          throws AlreadyExistsException, ASMException
  {
    if ( null == listener)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "listener",
listener);
    }
    if ( null == version)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "version",
version);
    }
    try
    {

      ASMImpl asmImpl = new
            ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(),
            ASMImpl.getResourceName()));

            asmImpl.create(listener, pwfile, version);
            return asmImpl;
    }
    catch (CRSException e)
    {
      throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
          e, version.toString());
    }
  }

  /**
   * This method creates a resource entry with the given parameters
   * for an ASM resource and returns it.
   *
   * @param listener the listener entity used as network parameter
   * @param spfile the asm spfile parameter to be used
   * @param diskString the discovery string to be used
   * @param version the version of the resource type (e.g. 10.2.00)
   *
   * @return <CODE> ASM </CODE>
   * @throws AlreadyExistsException
   * @throws ASMException
   *
   */
  public ASM createASM(Listener listener, String spfile, String diskString,
                        Version version) throws AlreadyExistsException, ASMException
  {
    if ( null == listener)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "listener",
listener);
    }
    if ( null == version)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "version",
version);
    }
    try
    {
      ASMImpl asmImpl = new
            ASMImpl(CRSFactoryImpl.getInstance().create(ResourceType.ClusterASM.NAME.name(),
            ASMImpl.getResourceName()));

            asmImpl.create(listener, spfile, diskString, version);
            return asmImpl;
    }
    catch (CRSException e)
    {
      throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
          e, version.toString());
    }
  }

  /**
   * This method creates a resource entry with the given parameters
   * for an ASM resource and returns it.
   *
   * @param listener the listener entity used as network parameter
   * @param pwfile the asm password file
   * @param spfile the asm spfile parameter to be used
   * @param diskString the discovery string to be used
   * @param version the version of the resource type (e.g. 10.2.00)
   *
   * @return <CODE> ASM </CODE>
   * @throws AlreadyExistsException
   * @throws ASMException
   *
   */
  public ASM createASM(Listener listener, String pwfile, String spfile,
                       String diskString, Version version)
                         throws AlreadyExistsException, ASMException
  {
    // This delegates with a null backup password file. The listener and version checks run in the
    // target overload.
    return createASM(listener, pwfile, null, spfile, diskString, version);
  }

 /**
   * This method creates a resource entry with the given parameters
   * for an ASM resource and returns it.
   *
   * @param listener the listener entity used as network parameter
   * @param pwfile the asm password file
   * @param pwfileBackup the asm password file backup location
   * @param spfile the asm spfile parameter to be used
   * @param diskString the discovery string to be used
   * @param version the version of the resource type (e.g. 10.2.00)
   *
   * @return <CODE> ASM </CODE>
   * @throws AlreadyExistsException
   * @throws ASMException
   *
   */
  public ASM createASM(Listener listener, String pwfile, String pwfileBackup, 
                       String spfile, String diskString, Version version)
                         throws AlreadyExistsException, ASMException
  {
    if ( null == listener)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "listener",
listener);
    }
    if ( null == version)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "version",
version);
    }
    try
    {
      ResourceAttribute nameAttr = CRSFactoryImpl.getInstance().create(
                                  ResourceType.ClusterASM.NAME.name(),
                                  ASMImpl.getResourceName());

      ASMImpl asmImpl = new ASMImpl(nameAttr);
      asmImpl.create(listener, pwfile, pwfileBackup, spfile, diskString, version);
      return asmImpl;
    }
    catch (CRSException e)
    {
      // Unlike the other overloads, this error message carries both the resource name and the
      // version.
      throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
          e, new Object []{ASMImpl.getResourceName(), version.toString()});
    }
  }

 /**
   * This method creates a resource entry with the given parameters
   * for an ASM resource and returns it.
   *
   * @param pwfile the asm password file
   * @param pwfileBackup the asm password file backup location
   * @param spfile the asm spfile parameter to be used
   * @param diskString the discovery string to be used
   * @param version the version of the resource type (e.g. 10.2.00)
   *
   * @return <CODE> ASM </CODE>
   * @throws AlreadyExistsException
   * @throws ASMException
   *
   */
  public ASM createASM(String pwfile, String pwfileBackup, String spfile,
                              String diskString, Version version)
                        throws AlreadyExistsException, ASMException
  {
    if ( null == version)
    {
      throw new ASMException(PrCcMsgID.INVALID_PARAM_VALUE, "version",
version);
    }

    try
    {
      ResourceAttribute nameAttr = CRSFactoryImpl.getInstance().create(
                                  ResourceType.ClusterASM.NAME.name(),
                                  ASMImpl.getResourceName());

      ASMImpl asmImpl = new ASMImpl(nameAttr);
      // A null listener is passed, so this path creates the resource without network parameters,
      // unlike the Listener overloads, which reject a null listener.
      asmImpl.create(null, pwfile, pwfileBackup, spfile, diskString, version);
      return asmImpl;
    }
    catch (CRSException e)
    {
      throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
          e, new Object []{ASMImpl.getResourceName(), version.toString()});
    }
  }

}
