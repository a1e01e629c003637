package oracle.cluster.impl.asm;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.AsmBaseFileSystem;
import oracle.cluster.asm.AsmClusterFileSystemException;
import oracle.cluster.asm.DiskGroup;
import oracle.cluster.asm.Volume;
import oracle.cluster.asm.VolumeException;
import oracle.cluster.common.UpgradePhase;
import oracle.cluster.crs.CRSException;
import oracle.cluster.database.Database;
import oracle.cluster.database.DatabaseException;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.UpgradeException;
import oracle.ops.mgmt.trace.Trace;

public class ASMFactoryImpl
{

    /**
     * For each volume, finds the file system on its device and makes that file system's resource
     * depend on the volume resource. A volume with no file system, or one whose dependency already
     * exists, is logged and skipped so the loop can go on; volume, CRS and cluster file system
     * errors stop the loop and are rethrown as ASMException.
     */
    public void updateFSDependencyOnVolumes(List<Volume> volumeList) throws ASMException
    {

        Trace.out("Updating dependency for Volumes...");
        try {

            for (Volume volume : volumeList) {
                String volResName = volume.getName();
                ResourceAttribute volResAttr =
                        CRSFactoryImpl.getInstance().create(ResourceType.Volume.NAME.name(), volResName);

                String volDevice = volume.getVolumeDevice();
                try {
                    AsmBaseFileSystem fs = getFileSystem(volDevice);
                    CRSResourceImpl fsCrsRes = (oracle.cluster.impl.crs.CRSResourceImpl) fs.crsResource();
                    try {
                        // AlreadyExistsException is caught per volume so an existing dependency
                        // does not abort the rest of the list.
                        updateDependencyForASMConversion(fsCrsRes, volResAttr);
                    } catch (AlreadyExistsException e) {
                        Trace.out("Got AlreadyExistsException: " + e.getMessage());
                    }
                } catch (NotExistsException e) {
                    Trace.out("Unable to update FS dependency on volume. No filesystem for device " + volDevice);
                }
            }
        } catch (VolumeException e) {
            throw new ASMException(e);
        } catch (CRSException e) {
            throw new ASMException(e);
        } catch (AsmClusterFileSystemException e) {
            throw new ASMException(e);
        }
    }

    /**
     * Upgrades the dependency attributes of the volume named by resAttr. A VolumeException becomes
     * an UpgradeException that carries the resource name.
     */
    public void upgradeVolumeDepAttrs(ResourceAttribute resAttr, List<ResourceAttribute> attrList,
                                      boolean inclStartDep, boolean inclStopDep) throws UpgradeException
    {

        try {
            VolumeImpl volume = new VolumeImpl(resAttr);
            volume.upgradeVolumeDepAttrs(attrList, inclStartDep, inclStopDep);
        } catch (VolumeException e) {
            throw new UpgradeException(PrCrMsgID.FAILED_UPGRADE_DEPENDENCIES, e, new Object[] { resAttr.getValue() });
        }
    }

    /**
     * Same as the volume case but for an ASM group; an ASMException is wrapped with the resource
     * name.
     */
    public void upgradeASMGrpDepAttrs(ResourceAttribute resAttr, List<ResourceAttribute> attrList, boolean inclStartDep,
                                      boolean inclStopDep) throws UpgradeException
    {

        try {
            ASMGroupImpl asmgrp = new ASMGroupImpl(resAttr);
            asmgrp.createASMGrpDepAttrsHelper(attrList, inclStartDep, inclStopDep);
        } catch (ASMException e) {
            throw new UpgradeException(PrCrMsgID.FAILED_UPGRADE_DEPENDENCIES, e, new Object[] { resAttr.getValue() });
        }
    }


    /**
     * Sets the start and stop dependencies of crsRes on the resource named by resAttr according to
     * the current upgrade phase; bAdd false reverses each step. Both attributes are written back
     * in a single update call.
     */
    private void updateDependencyOnASMListenerForConversion(CRSResourceImpl crsRes, ResourceAttribute resAttr,
                                                            boolean bAdd) throws CRSException, AlreadyExistsException
    {
        List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();

        Trace.out("Adding dependency to res " + crsRes.getName());
        Trace.out("Attribute: name=" + resAttr.getName() + ",value=" + resAttr.getValue());

        ResourceAttribute attr =
                crsRes.getAttribute(ResourceType.LocalResource.STOP_DEPENDENCIES.name());
        Trace.out("Before update: name=" + attr.getName() + ",value=" + attr.getValue());

        // The intermediate hard stop dependency is added in every phase except FIRST; in FIRST the
        // stop attribute is read and still sent back in the update, but unchanged.
        if (getUpgradePhase() != UpgradePhase.FIRST) {
            ResourceDependency.updateDependencyAttr(attr, resAttr,
                                                    ResourceDependency.DepType.HARD_DEP,
                                                    ResourceDependency.DepModifier.INTERMEDIATE_MODIFIER_DEP,
                                                    bAdd);

            Trace.out("After update: name=" + attr.getName() + ",value=" + attr.getValue());
        }

        ResourceAttribute attr2 =
                crsRes.getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
        Trace.out("Before update: name=" + attr2.getName() + ",value=" + attr2.getValue());

        // The start dependency depends on the phase. FIRST adds only a weak dependency. LAST adds
        // pullup, removes the weak dependency (the flag is inverted) and then adds hard. Any other
        // phase adds pullup and hard without touching the weak one.
        if (getUpgradePhase() == UpgradePhase.FIRST) {
            ResourceDependency.updateDependencyAttr(attr2, resAttr,
                                                    ResourceDependency.DepType.WEAK_DEP,
                                                    bAdd);

            Trace.out("After second update: name=" + attr2.getName() + ",value=" + attr2.getValue());
        } else if (getUpgradePhase() == UpgradePhase.LAST) {
            ResourceDependency.updateDependencyAttr(attr2, resAttr,
                                                    ResourceDependency.DepType.PULLUP_DEP,
                                                    bAdd);


            Trace.out("After update: name=" + attr2.getName() + ",value=" + attr2.getValue());

            // With bAdd true this removes the weak dependency that FIRST added, so it is not left
            // next to the hard one; with bAdd false it adds a weak dependency back while pullup
            // and hard are removed.
            ResourceDependency.updateDependencyAttr(attr2, resAttr,
                                                    ResourceDependency.DepType.WEAK_DEP,
                                                    !bAdd);

            ResourceDependency.updateDependencyAttr(attr2, resAttr,
                                                    ResourceDependency.DepType.HARD_DEP,
                                                    bAdd);

            Trace.out("After second update: name=" + attr2.getName() + ",value=" + attr2.getValue());
        } else {
            ResourceDependency.updateDependencyAttr(attr2, resAttr,
                                                    ResourceDependency.DepType.PULLUP_DEP,
                                                    bAdd);


            Trace.out("After update: name=" + attr2.getName() + ",value=" + attr2.getValue());

            ResourceDependency.updateDependencyAttr(attr2, resAttr,
                                                    ResourceDependency.DepType.HARD_DEP,
                                                    bAdd);

            Trace.out("After second update: name=" + attr2.getName() + ",value=" + attr2.getValue());

        }

        // Both attributes always go into one update, even when the phase left one of them
        // unchanged, so the resource receives the start and stop values together.
        attrList.add(attr);
        attrList.add(attr2);

        crsRes.update(attrList);
    }

    /**
     * Wraps a single attribute in a list so both entry points share the same phase and dependency
     * logic.
     */
    private void updateDependencyForASMConversion(CRSResourceImpl crsRes, ResourceAttribute resAttr) throws CRSException,
                                                                                                             AlreadyExistsException
    {
        List<ResourceAttribute> resAttrs = new ArrayList<ResourceAttribute>();
        resAttrs.add(resAttr);
        updateDependencyForASMConversion(crsRes, resAttrs);
    }

    /**
     * Always adds, never removes. Each resource in resAttrs gets pullup and hard start
     * dependencies, and outside the FIRST phase also an intermediate hard stop dependency. All
     * changes build up in the two attributes and are written in one update. An empty list still
     * writes both attributes back unchanged.
     */
    private void updateDependencyForASMConversion(CRSResourceImpl crsRes, List<ResourceAttribute> resAttrs) throws CRSException,
                                                                                                                  AlreadyExistsException
    {
        boolean bAdd = true;
        List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();

        Trace.out("Adding dependency to res " + crsRes.getName());

        ResourceAttribute attr =
                crsRes.getAttribute(ResourceType.LocalResource.STOP_DEPENDENCIES.name());

        // the intermediate hard stop dependency is only added after the first upgrade phase
        if (getUpgradePhase() != UpgradePhase.FIRST) {
            for (ResourceAttribute resAttr : resAttrs) {
                Trace.out("Attribute: name=" + resAttr.getName() + ",value=" + resAttr.getValue());
                Trace.out("Before update: name=" + attr.getName() + ",value=" + attr.getValue());

                ResourceDependency.updateDependencyAttr(attr, resAttr,
                                                        ResourceDependency.DepType.HARD_DEP,
                                                        ResourceDependency.DepModifier.INTERMEDIATE_MODIFIER_DEP,
                                                        bAdd);
                Trace.out("After update: name=" + attr.getName() + ",value=" + attr.getValue());
            }
        }

        ResourceAttribute attr2 =
                crsRes.getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
        Trace.out("Before update: name=" + attr2.getName() + ",value=" + attr2.getValue());

        for (ResourceAttribute resAttr : resAttrs) {
            ResourceDependency.updateDependencyAttr(attr2, resAttr,
                                                    ResourceDependency.DepType.PULLUP_DEP,
                                                    bAdd);
            Trace.out("After update: name=" + attr2.getName() + ",value=" + attr2.getValue());

            ResourceDependency.updateDependencyAttr(attr2, resAttr,
                                                    ResourceDependency.DepType.HARD_DEP,
                                                    bAdd);
            Trace.out("After second update: name=" + attr2.getName() + ",value=" + attr2.getValue());
        }

        attrList.add(attr);
        attrList.add(attr2);

        crsRes.update(attrList);
    }

    /**
     * Adds a dispersion active dependency on the ASM resource type, with site and type modifiers,
     * to the cluster ASM resource's start dependencies, then writes back only that attribute.
     */
    private void updateASMDepSiteTypeASM() throws ASMException, NotExistsException, CRSException
    {
        Trace.out("Add dispersion:active(site:type:ora.asm.type) in asm start dependency");

        CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
        ResourceAttribute asmAttr =
                crsFactory.create(ResourceType.ClusterASM.NAME.name(),
                                  ClusterASMImpl.getResourceName());
        ResourceAttribute asmTypeAttr = crsFactory.create(ResourceLiterals.NAME.name(),
                                                          ResourceLiterals.ASM_TYPE.toString());
        ClusterASMImpl asmImpl = new ClusterASMImpl(asmAttr);
        CRSResourceImpl crsRes = (CRSResourceImpl) asmImpl.crsResource();
        ResourceAttribute startDepAttr =
                crsRes.getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
        ResourceDependency.updateDependencyAttrModifier(true,
                                                        startDepAttr,
                                                        asmTypeAttr,
                                                        ResourceDependency.DepType.DISPERSION_ACTIVE_DEP,
                                                        new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.SITE_MODIFIER_DEP,
                                                                                              ResourceDependency.DepModifier.TYPE_MODIFIER_DEP });
        crsRes.update(startDepAttr);
    }

    /**
     * Replaces the volume's whole start and stop dependency values, not just their modifiers, and
     * rebuilds them from the volume's disk group. toFlex true gives the disk group dependencies
     * global and uniform modifiers and adds hard and pullup start and hard stop dependencies on
     * the proxy ASM resource; false leaves only the intermediate modifier on the hard stop
     * dependency, with no proxy ASM entries.
     */
    private void updateVolumeDepASM(Volume vol, boolean toFlex) throws VolumeException,
                                                                       NotExistsException,
                                                                       AlreadyExistsException,
                                                                       CRSException
    {
        ResourceDependency startDepHard = null;
        ResourceDependency stopDepHard = null;
        ResourceDependency startPullupDep = null;

        //additional dependencies for flex ASM
        ResourceDependency startDepHardProxyASM = null;
        ResourceDependency stopDepHardProxyASM = null;
        ResourceDependency startPullupDepASM = null;

        String dg = "";
        CRSResourceImpl volRes = null;
        volRes = (CRSResourceImpl) vol.crsResource();
        CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
        List<ResourceDependency.DepModifier> modListStartDepHard = new ArrayList<ResourceDependency.DepModifier>();
        List<ResourceDependency.DepModifier> modListStartDepPullup = new ArrayList<ResourceDependency.DepModifier>();
        List<ResourceDependency.DepModifier> modListStopDepHard = new ArrayList<ResourceDependency.DepModifier>();
        List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
        List<ResourceDependency> startList = new ArrayList<ResourceDependency>();
        List<ResourceDependency> stopList = new ArrayList<ResourceDependency>();

        // The disk group resource name comes from the volume's disk group; every disk group
        // dependency below points at it.
        dg = vol.getDiskGroup();
        ResourceAttribute dgAttr =
                CRSFactoryImpl.getInstance()
                              .create(ResourceType.DiskGroup.NAME.name(),
                                      DiskGroupImpl.getResourceName(dg));
        ResourceAttribute pxASMAttr =
                CRSFactoryImpl.getInstance()
                              .create(ResourceType.ProxyASM.NAME.name(),
                                      ProxyASMImpl.getResourceName());
        Trace.out("Updating volume " + vol.getVolumeName());

        Trace.out("Setting dependencies modifiers");

        if (toFlex) {
            Trace.out("Standard ASM to Flex ASM conversion");

            //values for start dependencies
            modListStartDepHard.add(ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP);
            modListStartDepHard.add(ResourceDependency.DepModifier.UNIFORM_MODIFIER_DEP);
            modListStartDepPullup.add(ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP);

            //values for stop dependencies
            modListStopDepHard.add(ResourceDependency.DepModifier.INTERMEDIATE_MODIFIER_DEP);
            modListStopDepHard.add(ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP);

            //flex asm specific dependencies
            startDepHardProxyASM =
                    crsFactory.createResourceDependency(pxASMAttr, ResourceDependency.DepType.HARD_DEP);
            startPullupDepASM =
                    crsFactory.createResourceDependency(pxASMAttr,
                                                        ResourceDependency.DepType.PULLUP_DEP);
            stopDepHardProxyASM =
                    crsFactory.createResourceDependency(pxASMAttr, ResourceDependency.DepType.HARD_DEP);
        } else {
            Trace.out("Flex ASM to Standard conversion");
            //values for stop dependencies
            modListStopDepHard.add(ResourceDependency.DepModifier.INTERMEDIATE_MODIFIER_DEP);
        }

        //updated start dependencies
        startDepHard =
                crsFactory.createResourceDependency(dgAttr, ResourceDependency.DepType.HARD_DEP,
                                                    modListStartDepHard.toArray(new ResourceDependency.DepModifier[modListStartDepHard.size()]));
        startList.add(startDepHard);
        startPullupDep =
                crsFactory.createResourceDependency(dgAttr, ResourceDependency.DepType.PULLUP_DEP,
                                                    modListStartDepPullup.toArray(new ResourceDependency.DepModifier[modListStartDepPullup.size()]));
        startList.add(startPullupDep);

        // Proxy ASM dependencies follow the disk group ones, so the disk group entries come first
        // in the written value.
        if (toFlex) {
            startList.add(startDepHardProxyASM);
            startList.add(startPullupDepASM);
        }

        //updated stop dependencies
        stopDepHard =
                crsFactory.createResourceDependency(dgAttr, ResourceDependency.DepType.HARD_DEP,
                                                    modListStopDepHard.toArray(new ResourceDependency.DepModifier[modListStopDepHard.size()]));
        stopList.add(stopDepHard);

        if (toFlex) {
            stopList.add(stopDepHardProxyASM);
        }

        // Each list is joined into one attribute value and that value replaces the existing one,
        // so any other dependency the volume had is not kept.
        ResourceAttribute startDep =
                crsFactory.create(ResourceType.LocalResource.START_DEPENDENCIES.name(),
                                  ResourceDependency.toString(startList.toArray(new ResourceDependency[startList.size()])));
        ResourceAttribute stopDep =
                crsFactory.create(ResourceType.LocalResource.STOP_DEPENDENCIES.name(),
                                  ResourceDependency.toString(stopList.toArray(new ResourceDependency[stopList.size()])));

        Trace.out("" + ResourceType.LocalResource.START_DEPENDENCIES.name() + "=" +
                  ResourceDependency.toString(new ResourceDependency[] { startDepHard,
                                                                         startPullupDep }));
        Trace.out("" + ResourceType.LocalResource.STOP_DEPENDENCIES.name() + "=" +
                  ResourceDependency.toString(new ResourceDependency[] { stopDepHard }));

        attrList.add(startDep);
        attrList.add(stopDep);

        Trace.out("Executing resource update for start and stop dependencies");
        volRes.update(attrList);
    }

    public void updateDatabaseDepASM(Database db, DiskGroup dg,
                                     boolean toFlex) throws DatabaseException,
                                                            ASMException,
                                                            AlreadyExistsException,
                                                            NotExistsException,
                                                            CRSException
    {
        // Passing a null set means no disk group is filtered out: every disk group found in the
        // hard start dependencies is converted.
        updateDatabaseDepASM(db, toFlex, null);
    }

    /**
     * Switches the modifiers on a database's disk group and local ASM dependencies between flex
     * and standard ASM. The existing dependency values are edited in place rather than rebuilt, so
     * dependencies on other resources stay as they are. toFlex true adds global and uniform
     * modifiers; false removes them.
     */
    public void updateDatabaseDepASM(Database db, boolean toFlex,
                                     HashSet<String> dgSet) throws DatabaseException,
                                                                   ASMException,
                                                                   AlreadyExistsException,
                                                                   NotExistsException,
                                                                   CRSException
    {
        CRSResourceImpl dbRes = (CRSResourceImpl) db.crsResource();

        List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();

        ResourceAttribute startDep =
                dbRes.getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
        ResourceAttribute stopDep =
                dbRes.getAttribute(ResourceType.LocalResource.STOP_DEPENDENCIES.name());

        // Only disk groups listed as hard start dependencies are found here; those same names
        // drive the pullup start and hard stop changes below.
        String[] resNames = ResourceDependency.getResourceNames(startDep,
                                                                ResourceDependency.DepType.HARD_DEP);
        List<ResourceAttribute> dgAttrs = new ArrayList<ResourceAttribute>();
        List<ResourceAttribute> dgRmAttrs = new ArrayList<ResourceAttribute>();
        for (String resName : resNames) {
            // Only hard start dependencies whose resource name ends in "." plus the disk group
            // literal are treated as disk groups; any other hard dependency is logged and left
            // exactly as it is.
            if (resName.endsWith(String.valueOf('.') + ResourceLiterals.DG.toString())) {
                ResourceAttribute dgAttr =
                        CRSFactoryImpl.getInstance()
                                      .create(ResourceType.DiskGroup.NAME.name(),
                                              resName);
                // A null dgSet means every disk group named in a hard start dependency is kept and
                // converted; with a set, only names found in it are kept, and the rest go to
                // dgRmAttrs so their start and stop dependencies are removed below instead of
                // being given new modifiers.
                if (dgSet != null && !dgSet.contains(resName)) {
                    // disk group not in the given set: its dependencies are removed below
                    Trace.out("Error! The diskgroup %s used in the dependencies does not exist", resName);
                    dgRmAttrs.add(dgAttr);
                } else {
                    Trace.out("disk group name = " + resName);
                    dgAttrs.add(dgAttr);
                }
            } else {
                Trace.out("Ignore none diskgroup resource " + resName);
            }
        }
        // The ASM attribute uses the local ASM type key with the cluster ASM resource name; it
        // names the ASM entry whose modifiers are changed in the start and stop dependencies.
        ResourceAttribute asmAttr =
                CRSFactoryImpl.getInstance()
                              .create(ResourceType.LocalASM.NAME.name(),
                                      ClusterASMImpl.getResourceName());

        Trace.out("Updating database " + db.getName());

        if (toFlex) {
            Trace.out("Standard ASM to Flex ASM conversion update");
            for (ResourceAttribute dgAttr : dgAttrs) {
                //updated start dependencies -> add uniform,global modifiers
                ResourceDependency.updateDependencyAttrModifier(true,
                                                                startDep,
                                                                dgAttr,
                                                                ResourceDependency.DepType.HARD_DEP,
                                                                new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.UNIFORM_MODIFIER_DEP,
                                                                                                      ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
                ResourceDependency.updateDependencyAttrModifier(true,
                                                                startDep,
                                                                dgAttr,
                                                                ResourceDependency.DepType.PULLUP_DEP,
                                                                new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
            }
            // Disk groups outside dgSet lose both their hard and pullup start dependencies rather
            // than having modifiers changed.
            for (ResourceAttribute dgAttr : dgRmAttrs) {
                //remove dependencies on disk groups that do not exist
                ResourceDependency.updateDependencyAttr(startDep, dgAttr,
                                                        ResourceDependency.DepType.HARD_DEP,
                                                        false /*it is a remove*/);
                ResourceDependency.updateDependency(startDep,
                                                    dgAttr,
                                                    ResourceDependency.DepType.PULLUP_DEP, false);
            }
        } else {
            Trace.out("Flex ASM to Standard ASM conversion update");
            for (ResourceAttribute dgAttr : dgAttrs) {
                //updated start dependencies -> remove global,uniform modifiers
                ResourceDependency.updateDependencyAttrModifier(false,
                                                                startDep,
                                                                dgAttr,
                                                                ResourceDependency.DepType.HARD_DEP,
                                                                new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.UNIFORM_MODIFIER_DEP,
                                                                                                      ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
                ResourceDependency.updateDependencyAttrModifier(false,
                                                                startDep,
                                                                dgAttr,
                                                                ResourceDependency.DepType.PULLUP_DEP,
                                                                new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
            }
            for (ResourceAttribute dgAttr : dgRmAttrs) {
                //remove dependencies on disk groups that do not exist
                ResourceDependency.updateDependencyAttr(startDep, dgAttr,
                                                        ResourceDependency.DepType.HARD_DEP,
                                                        false /*it is a remove*/);
                ResourceDependency.updateDependencyAttr(startDep, dgAttr,
                                                        ResourceDependency.DepType.PULLUP_DEP,
                                                        false /*it is a remove*/);
            }

            //remove global modifier on pullup(asm)
            ResourceDependency.updateDependencyAttrModifier(false,
                                                            startDep,
                                                            asmAttr,
                                                            ResourceDependency.DepType.PULLUP_DEP,
                                                            new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
        }

        Trace.out(startDep.getName() + "=" + startDep.getValue());

        // Stop dependencies are handled after the start ones but follow the same split: global
        // modifiers are added or removed on the hard ASM and disk group entries, and disk groups
        // outside the set lose their hard stop dependency.
        if (toFlex) {
            //updated stop dependencies: add global modifier to hard(asm)
            ResourceDependency.updateDependencyAttrModifier(true,
                                                            stopDep,
                                                            asmAttr,
                                                            ResourceDependency.DepType.HARD_DEP,
                                                            new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
            //updated stop dependencies: add global modifier to hard(dg)
            for (ResourceAttribute dgAttr : dgAttrs) {
                ResourceDependency.updateDependencyAttrModifier(true,
                                                                stopDep,
                                                                dgAttr,
                                                                ResourceDependency.DepType.HARD_DEP,
                                                                new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
            }
            for (ResourceAttribute dgAttr : dgRmAttrs) {
                //remove dependencies on disk groups that do not exist
                ResourceDependency.updateDependencyAttr(stopDep, dgAttr,
                                                        ResourceDependency.DepType.HARD_DEP,
                                                        false /*it is a remove*/);
            }
        } else {
            //updated stop dependencies: remove global modifier to hard(dg)
            for (ResourceAttribute dgAttr : dgAttrs) {
                ResourceDependency.updateDependencyAttrModifier(false,
                                                                stopDep,
                                                                dgAttr,
                                                                ResourceDependency.DepType.HARD_DEP,
                                                                new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
            }
            for (ResourceAttribute dgAttr : dgRmAttrs) {
                //remove dependencies on disk groups that do not exist
                ResourceDependency.updateDependencyAttr(stopDep, dgAttr,
                                                        ResourceDependency.DepType.HARD_DEP,
                                                        false /*it is a remove*/);
            }
            Trace.out("Remove pullup for ASM dependencies to remove global modifier: " +
                      stopDep.getName() + "=" + stopDep.getValue());
            //updated stop dependencies: remove global modifier to hard(asm)
            ResourceDependency.updateDependencyAttrModifier(false,
                                                            stopDep,
                                                            asmAttr,
                                                            ResourceDependency.DepType.HARD_DEP,
                                                            new ResourceDependency.DepModifier[] { ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP });
        }
        Trace.out(stopDep.getName() + "=" + stopDep.getValue());

        // Start and stop values go into one update so the database resource never has one
        // attribute converted while the other is not.
        attrList.add(startDep);
        attrList.add(stopDep);

        dbRes.update(attrList);
    }
}
