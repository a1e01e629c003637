package oracle.cluster.impl.asm;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.AsmBaseFileSystem;
import oracle.cluster.asm.AsmClusterFileSystem;
import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.FSEnums;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCcMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.trace.Trace;

public class ASMFactoryImpl {

    public AsmClusterFileSystem getAsmClusterFileSystem(String volDevice, String oracleHome)
            throws NotExistsException, AsmClusterFileSystemException {

        return getAsmClusterFileSystem(volDevice, null, null, oracleHome);
    }

    public AsmClusterFileSystem getAsmClusterFileSystem(String volDevice, String vault, String volName,
            String oracleHome)
            throws NotExistsException, AsmClusterFileSystemException {

        // A null, empty or whitespace-only device is rejected before any trace or lookup uses it.
        if (null == volDevice || volDevice.trim().length() == 0) {
            throw new AsmClusterFileSystemException(PrCcMsgID.INVALID_PARAM_VALUE, "volDevice", volDevice);
        }

        Trace.out("Getting Asm Cluster file system for volume device " + volDevice);

        // EXC device paths are used as given, without canonicalizing. Like client mode, they are
        // resolved through the DBAAS filesystem lookup instead of a CRS resource search.
        boolean isEXCDevicePath = isEXCDevicePath(volDevice);
        if (!isEXCDevicePath) {
            Trace.out("Canonicalize volume device " + volDevice);
            volDevice = canonicalizeDevicePath(volDevice);
            Trace.out("new volume device = " + volDevice);
        }

        try {
            // In client mode or for an EXC path, the DBAAS lookup result is returned directly and
            // the resource list below is never searched.
            if (isClientMode() || isEXCDevicePath) {
                return (AsmClusterFileSystem) getDBAASFS(volDevice, vault, volName, isEXCDevicePath);
            }
        } catch (ASMException ae) {
            Trace.out("failed to determine ASM mode");
            throw new AsmClusterFileSystemException(ae);
        }

        List<AsmClusterFileSystem> fslist = getAsmClusterFileSystems();
        String canVolDevice;

        for (AsmClusterFileSystem fs : fslist) {
            canVolDevice = fs.getCanonicalVolumeDevice();

            Trace.out("canonical form of volume device = " + canVolDevice);
            // The caller's device, already canonicalized, is compared with each resource's
            // canonical device, ignoring case. The first match wins.
            if (volDevice.equalsIgnoreCase(canVolDevice)) {

                Trace.out("Getting Asm Cluster file system for volume device, " + fs.getVolumeDevice()
                        + " disk group name, " + fs.getDiskGroup() + " volume name, " + fs.getVolumeName()
                        + " and resource name, " + fs.getName());
                return fs;
            }
        }

        // This is reached only when no resource has a matching canonical device, including the
        // case where the list is non-empty.
        throw new NotExistsException(PrCaMsgID.ACFS_RES_NOT_EXIST, new Object[] { volDevice });
    }

    public List<AsmClusterFileSystem> getAsmClusterFileSystems()
            throws NotExistsException, AsmClusterFileSystemException {

        try {
            // In client mode only the DBAAS filesystem resources are returned, each cast to
            // AsmClusterFileSystem; the CRS type search below is skipped.
            if (isClientMode()) {
                Trace.out("ACFS-Remote cluster, looking for dbaasfs resources");

                List<AsmBaseFileSystem> dbaasFSList = getDBAASFSList();

                ArrayList<AsmClusterFileSystem> fsList = new ArrayList<AsmClusterFileSystem>(dbaasFSList.size());
                for (AsmBaseFileSystem fs : dbaasFSList) {
                    fsList.add((AsmClusterFileSystem) fs);
                }

                return fsList;
            }
        } catch (ASMException ae) {
            Trace.out("failed to determine ASM mode");
            throw new AsmClusterFileSystemException(ae);
        }

        try {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            // Builds the type suffix "_" + FS + "." + TYPE, used to match resource types that end
            // with this suffix.
            String appId_res_suffix = '_' + ResourceLiterals.FS.toString() + '.' + ResourceLiterals.TYPE.toString();
            // Create the type filters
            Filter filter_eqAcfstype = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE_ATTR.toString(),
                    ResourceLiterals.ACFS_TYPE.toString());

            Filter filter_eqCAcfstype = crsFactory.getFilter(Filter.Comparator.EQ,
                    ResourceLiterals.TYPE_ATTR.toString(), ResourceLiterals.CLUSTER_ACFS_TYPE.toString());

            Filter filter_enWAppIdtype = crsFactory.getFilter(Filter.Comparator.ENDS_WITH,
                    ResourceLiterals.TYPE_ATTR.toString(), appId_res_suffix);
            Filter filter_orAcfsType = crsFactory.getFilter(Filter.Operator.OR, filter_eqAcfstype, filter_eqCAcfstype);

            Filter filter_dbasType = crsFactory.getFilter(Filter.Operator.OR,
                    crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(),
                            ResourceType.DBAASFSLocal.NAME.toString()),
                    crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(),
                            ResourceType.DBAASFSLocal.NAME.toString()));

            // The final type filter accepts ACFS, cluster ACFS, DBAASFSLocal, or any type ending
            // with the suffix above.
            filter_orAcfsType = crsFactory.getFilter(Filter.Operator.OR, filter_orAcfsType, filter_dbasType);

            Filter filter_orType = crsFactory.getFilter(Filter.Operator.OR, filter_orAcfsType, filter_enWAppIdtype);

            Filter filter_FSTYPE = crsFactory.getFilter(Filter.Comparator.EQ,
                    ResourceType.AsmClusterFileSystem.FS_TYPE.name(), FSEnums.FSTypeEnum.ACFS.name());

            // A resource with an empty FS_TYPE is accepted as well as one whose FS_TYPE is ACFS.
            Filter filter_emptyFSTYPE = crsFactory.getFilter(Filter.Comparator.EQ,
                    ResourceType.AsmClusterFileSystem.FS_TYPE.name(), "");

            Filter filter_orFSTYPE = crsFactory.getFilter(Filter.Operator.OR, filter_FSTYPE, filter_emptyFSTYPE);

            Filter filter_fs = crsFactory.getFilter(Filter.Operator.AND, filter_orType, filter_orFSTYPE);

            List<ResourceAttribute> resList = crsFactory.searchResources(CRSEntity.Type.Resource, filter_fs);

            // An empty search result is reported as no ACFS resource in the cluster, not as an
            // empty list.
            if (resList.size() == 0) {

                Trace.out("Could not find any resource of " + ResourceLiterals.TYPE.name() + "="
                        + ResourceType.AsmClusterFileSystem.NAME.toString());

                throw new NotExistsException(PrCaMsgID.ACFS_RES_NOT_EXIST_CLUSTER, new Object[0]);
            }

            List<AsmClusterFileSystem> fsList = new ArrayList<AsmClusterFileSystem>(resList.size());
            for (ResourceAttribute attr : resList) {
                fsList.add(new AsmClusterFileSystemImpl(attr));
            }

            if (fsList.size() <= 0) {
                Trace.out("Could not find any resource of " + ResourceLiterals.TYPE.name() + "="
                        + ResourceType.AsmClusterFileSystem.NAME.toString());
                throw new NotExistsException(PrCaMsgID.ACFS_RES_NOT_EXIST_CLUSTER, new Object[0]);
            }

            // The returned list cannot be modified by callers.
            return Collections.unmodifiableList(fsList);

        } catch (CRSException e) {

            // CRS lookup failures are wrapped so that callers see only
            // AsmClusterFileSystemException or NotExistsException.
            throw new AsmClusterFileSystemException(PrCrMsgID.RES_LOOKUP_FAILED_TYPE, e,
                    new Object[] { ResourceType.AsmClusterFileSystem.NAME.toString() });
        }
    }

    /*************************************************************/
    /* Methods to get File system objects */

    public AsmBaseFileSystem getFileSystem(String volName, String dgName)
            throws NotExistsException, AsmClusterFileSystemException {

        // An ACFS resource name is tried first; only if it does not exist is the plain FS resource
        // name tried. If both are missing, the NotExistsException from the second attempt reaches
        // the caller.
        try {
            return doGetFileSystem(volName, dgName, true);
        } catch (NotExistsException nee) {
            Trace.out("Volume and diskgroup are not for an ACFS resource");
            return doGetFileSystem(volName, dgName, false);
        }
    }

    private AsmBaseFileSystem doGetFileSystem(String volName, String dgName, boolean isACFS)
            throws NotExistsException, AsmClusterFileSystemException {

        try {
            // Both names are checked before toLowerCase is called, so a null name is rejected by
            // Utils.assertInput rather than reaching the string calls.
            Utils.assertInput(dgName, "disk group name");
            Utils.assertInput(volName, "volume name");
            volName = volName.toLowerCase();
            dgName = dgName.toLowerCase();

            // Resource names are built as "ora.<dg>.<vol>.<suffix>" from lower-cased inputs. For
            // example, dgName "DATA" and volName "Vol1" become "ora.data.vol1." followed by the
            // ACFS or FS literal.
            String resName = isACFS ? "ora." + dgName + '.' + volName + '.' + ResourceLiterals.ACFS.toString()
                    : "ora." + dgName + '.' + volName + '.' + ResourceLiterals.FS.toString();

            ResourceAttribute nameAttr = CRSFactoryImpl.getInstance()
                    .create(ResourceType.AsmClusterFileSystem.NAME.name(), resName);

            // This call is made only to confirm that the resource exists; a missing resource
            // throws here, before any filesystem object is built.
            CRSFactoryImpl.getInstance().get(nameAttr);

            if (isACFS) {
                return new AsmClusterFileSystemImpl(nameAttr);
            }

            return new FileSystemImpl(nameAttr);

        } catch (InvalidArgsException iae) {
            throw new AsmClusterFileSystemException(iae);
        } catch (CRSException ce) {
            throw new AsmClusterFileSystemException(ce);
        }
    }

    public AsmBaseFileSystem getFileSystem(String volumeDevicePath)
            throws NotExistsException, AsmClusterFileSystemException {
        AsmBaseFileSystem abfs = null;

        // Resources are matched first by canonical volume device and, only if none is found, by
        // the raw volume device path. Other failures, such as a non-unique match or a CRS error,
        // are not retried.
        try {
            abfs = getFileSystem(volumeDevicePath, true);
        } catch (NotExistsException ne1) {
            Trace.out("Failed to match canonical_volume_device path . Exception : " + ne1.getMessage());
            Trace.out("Retrying with volume_device path");

            try {
                abfs = getFileSystem(volumeDevicePath, false);
            } catch (NotExistsException ne2) {
                Trace.out("Failed to match device_path as well." + "Exception :" + ne2.getMessage());
                throw ne2;
            }

        }
        return abfs;
    }

    private AsmBaseFileSystem getFileSystem(String volumeDevicePath, boolean canonical)
            throws NotExistsException, AsmClusterFileSystemException {

        CRSFactoryImpl crsFactory = null;
        List<ResourceAttribute> resList = null;

        String attrNames[] = { ResourceType.BaseFileSystem.VOLUME_DEVICE.name() };
        String attrValues[] = { volumeDevicePath };

        boolean isEXCDevicePath = isEXCDevicePath(volumeDevicePath);

        // Only a non-EXC path is canonicalized, and only on the canonical attempt; the search key
        // then switches from VOLUME_DEVICE to CANONICAL_VOLUME_DEVICE so the lookup compares
        // canonical form with canonical form. On the non-canonical attempt the path is matched
        // against VOLUME_DEVICE exactly as the caller gave it.
        if (!isEXCDevicePath && canonical) {
            volumeDevicePath = canonicalizeDevicePath(volumeDevicePath);
            Trace.out("Canonicalize volume device " + volumeDevicePath);

            attrNames[0] = ResourceType.BaseFileSystem.CANONICAL_VOLUME_DEVICE.name();
            attrValues[0] = volumeDevicePath;
        }

        try {
            if (isClientMode() || isEXCDevicePath)
                return getDBAASFS(volumeDevicePath, isEXCDevicePath);
        } catch (ASMException ae) {
            Trace.out("failed to determine ASM mode");
            throw new AsmClusterFileSystemException(ae);
        }

        try {
            crsFactory = CRSFactoryImpl.getInstance();
            resList = crsFactory.searchResources_matchAll(attrNames, attrValues);
        } catch (CRSException crse) {
            // There was some problem in communicating with CRS
            throw new AsmClusterFileSystemException(crse);
        }

        int numOfMatchingFSResources = 0;
        ResourceAttribute nameAttrForMatchingFSResource = null;

        if (resList != null && resList.size() > 0) {
            String currNameAttrValue;
            for (ResourceAttribute currNameAttr : resList) {
                // The search is expected to return only NAME attributes; any other attribute name
                // is treated as a malformed result and fails the whole lookup instead of being
                // skipped.
                if (!currNameAttr.getName().equalsIgnoreCase(ResourceType.BaseFileSystem.NAME.name())) {
                    throw new AsmClusterFileSystemException(PrCrMsgID.RES_ATTR_NAME_INVALID,
                            new Object[] { ResourceType.AsmClusterFileSystem.NAME.name(), currNameAttr.getName() });
                }

                currNameAttrValue = currNameAttr.getValue();
                if (currNameAttrValue == null) {
                    continue;
                }

                currNameAttrValue = currNameAttrValue.trim();

                // Resources whose names end in neither the ACFS nor the FS suffix are ignored and
                // do not count toward the uniqueness check.
                if (!currNameAttrValue.endsWith('.' + ResourceLiterals.ACFS.toString())
                        && !currNameAttrValue.endsWith('.' + ResourceLiterals.FS.toString())) {
                    continue;
                }

                Trace.out("Found a matching filesystem resource with " + ResourceType.BaseFileSystem.VOLUME_DEVICE.name()
                        + "=" + volumeDevicePath + " -- Resource name: " + currNameAttrValue);

                nameAttrForMatchingFSResource = currNameAttr;
                numOfMatchingFSResources++;
            }
        }

        if (numOfMatchingFSResources > 0) {
            // More than one filesystem resource on the same volume device is rejected rather than
            // choosing one, so the caller never gets an arbitrary match.
            if (numOfMatchingFSResources != 1) {

                throw new AsmClusterFileSystemException(PrCaMsgID.NOT_UNIQUE_FILESYSTEM_FOR_GIVEN_VOLUME_DEVICE,
                        volumeDevicePath);
            }

            if (nameAttrForMatchingFSResource.getValue().toLowerCase().endsWith(ResourceLiterals.ACFS.toString())) {

                return new AsmClusterFileSystemImpl(nameAttrForMatchingFSResource);
            }

            return new FileSystemImpl(nameAttrForMatchingFSResource);

        } else {
            throw new NotExistsException(PrCaMsgID.NO_FILESYSTEM_FOUND_FOR_VOLUME_DEVICE,
                    new Object[] { volumeDevicePath });
        }
    }

    /**
     * Lists all filesystem resources: names must start with "ora." and either end with the FS
     * suffix, or end with the ACFS suffix and also have one of the ACFS, DBAAS or application-id
     * types.
     */
    public List<AsmBaseFileSystem> getFileSystems() throws NotExistsException, AsmClusterFileSystemException {

        List<AsmBaseFileSystem> fileSystemList = new ArrayList<AsmBaseFileSystem>();
        CRSFactoryImpl crsFactory = null;
        List<ResourceAttribute> resList = null;

        String acfs_res_suffix = '.' + ResourceLiterals.ACFS.toString();
        String fs_res_suffix = '.' + ResourceLiterals.FS.toString();
        String appId_res_suffix = '_' + ResourceLiterals.FS.toString() + '.' + ResourceLiterals.TYPE.toString();

        try {
            // In client mode the DBAAS list is returned as it is, without the empty-list check at
            // the end of this method.
            if (isClientMode()) {
                Trace.out("ACFS-remote, looking for dbaasfs resources");
                return getDBAASFSList();
            }
        } catch (ASMException ae) {
            Trace.out("failed to determine ASM mode");
            throw new AsmClusterFileSystemException(ae);
        }

        try {
            crsFactory = CRSFactoryImpl.getInstance();

            Filter filter_stWOra = crsFactory.getFilter(Filter.Comparator.STARTS_WITH, ResourceLiterals.NAME.toString(),
                    "ora.");

            Filter filter_enWAcfs = crsFactory.getFilter(Filter.Comparator.ENDS_WITH, ResourceLiterals.NAME.toString(),
                    acfs_res_suffix);

            // Create the type filters
            Filter filter_eqAcfstype = crsFactory.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE_ATTR.toString(),
                    ResourceLiterals.ACFS_TYPE.toString());

            Filter filter_eqCAcfstype = crsFactory.getFilter(Filter.Comparator.EQ,
                    ResourceLiterals.TYPE_ATTR.toString(), ResourceLiterals.CLUSTER_ACFS_TYPE.toString());

            Filter filter_eqDbaastype = crsFactory.getFilter(Filter.Comparator.EQ,
                    ResourceLiterals.TYPE_ATTR.toString(), ResourceLiterals.DBAASFS_TYPE.toString());

            Filter filter_eqCDbaastype = crsFactory.getFilter(Filter.Comparator.EQ,
                    ResourceLiterals.TYPE_ATTR.toString(), ResourceLiterals.DBAASFS_CLUSTER_TYPE.toString());

            Filter filter_enWAppIdtype = crsFactory.getFilter(Filter.Comparator.ENDS_WITH,
                    ResourceLiterals.TYPE_ATTR.toString(), appId_res_suffix);

            Filter filter_orAcfsType = crsFactory.getFilter(Filter.Operator.OR, filter_eqAcfstype, filter_eqCAcfstype);

            Filter filter_orType = crsFactory.getFilter(Filter.Operator.OR, filter_orAcfsType, filter_enWAppIdtype);

            Filter filter_orDType = crsFactory.getFilter(Filter.Operator.OR, filter_orType, filter_eqDbaastype);

            Filter filter_orCType = crsFactory.getFilter(Filter.Operator.OR, filter_orDType, filter_eqCDbaastype);

            // The type restriction applies only to names ending with the ACFS suffix; any "ora."
            // name ending with the FS suffix matches regardless of its type.
            Filter filter_andAcfs = crsFactory.getFilter(Filter.Operator.AND, filter_enWAcfs, filter_orCType);

            Filter filter_enWFS = crsFactory.getFilter(Filter.Comparator.ENDS_WITH, ResourceLiterals.NAME.toString(),
                    fs_res_suffix);

            Filter filter_enOR = crsFactory.getFilter(Filter.Operator.OR, filter_andAcfs, filter_enWFS);

            Filter fsFilter = crsFactory.getFilter(Filter.Operator.AND, filter_stWOra, filter_enOR);

            Trace.out("Find file system resources");
            resList = crsFactory.searchResources(CRSEntity.Type.Resource, fsFilter);

        } catch (CRSException crse) {
            // There was some problem in communicating with CRS
            throw new AsmClusterFileSystemException(crse);
        }

        String currNameAttrValue;
        if (resList != null && resList.size() > 0) {
            for (ResourceAttribute currNameAttr : resList) {
                currNameAttrValue = currNameAttr.getValue();
                // Entries with a null name value are skipped, so a result made up only of such
                // entries ends in FILESYSTEM_RES_NOT_FOUND.
                if (currNameAttrValue == null) {
                    continue;
                }

                currNameAttrValue = currNameAttrValue.trim();

                Trace.out("Found a filesystem resource" + " -- Resource name: " + currNameAttrValue);

                // The name is lower-cased before the suffix test, so the test does not depend on
                // the case of the resource name.
                if (currNameAttrValue.toLowerCase().endsWith(ResourceLiterals.ACFS.toString())) {
                    fileSystemList.add(new AsmClusterFileSystemImpl(currNameAttr));
                } else {
                    fileSystemList.add(new FileSystemImpl(currNameAttr));
                }
            }
        }

        // An empty result is reported as an exception; this method never returns an empty list.
        if (fileSystemList.size() == 0) {
            throw new NotExistsException(PrCaMsgID.FILESYSTEM_RES_NOT_FOUND, new Object[0]);
        }

        return fileSystemList;
    }

}
