package oracle.cluster.impl.asm;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.ASMGroup;
import oracle.cluster.asm.ClusterASM;
import oracle.cluster.asm.DiskGroup;
import oracle.cluster.asm.ProxyASM;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.common.UpgradePhase;
import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.FilterFactoryImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceGroupType;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.network.GlobalNetworkClassificationImpl;
import oracle.cluster.impl.nodeapps.ListenerImpl;
import oracle.cluster.impl.nodeapps.NodeAppsFactoryImpl;
import oracle.cluster.nodeapps.ASMNetwork;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyDisabledException;
import oracle.cluster.util.AlreadyEnabledException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.UpgradeException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Factory for ASM groups, cluster ASM and proxy ASM resources.
 */
public class ASMFactoryImpl
{
    public ASMGroup createASMGroup(int count)
            throws AlreadyExistsException, ASMException
    {
        return createASMGroup(count, false);
    }
    
    public ASMGroup createASMGroup(int count, boolean force)
            throws AlreadyExistsException, ASMException
    {
        return createASMGroup(count, new ArrayList<Listener>(), force);
    }
    
    public ASMGroup createASMGroup(int count, List<Listener> listeners, boolean force)
            throws AlreadyExistsException, ASMException
    {
        Trace.out("In ASMFactoryImpl.createASMGroup() with count=" + count + " and force=" + force);
        try
        {
            // The group count must be -1 (hub size) or at least 2; a count of 1 is accepted only
            // with force, and 0 or anything below -1 is always rejected. For example, count=1 with
            // force=false fails, while count=1 with force=true passes.
            if (count <= 0 && count != -1 ||
                count == 1 && force == false)
                throw new ASMException(PrCaMsgID.TOO_SMALL_COUNT_FOR_ASM_GROUP,
                                                        Integer.valueOf(count));
            // The upper bound is inclusive, so 1024 passes and 1025 fails.
            if (count > 1024)
                throw new ASMException(PrCaMsgID.TOO_LARGE_COUNT_FOR_ASM_GROUP,
                                                        Integer.valueOf(count));

            try
            {
                // The upgrade resource group types are created before the group itself, and an
                // upgrade failure is rethrown as ASMException, not as CRSException, so it skips
                // the ASM_CREATE_FAILED wrapping below.
                CRSFactoryImpl.getInstance().createUpgradeResourceGroupTypes();
            }
            catch (UpgradeException unexpe)
            {
                throw new ASMException(unexpe);
            }

            ASMGroupImpl asmGrpImpl =
                    new ASMGroupImpl(CRSFactoryImpl.getInstance().create(
                        ResourceGroupType.ASMGroup.NAME.name(),
                        ASMGroupImpl.getResourceGroupName()));

            asmGrpImpl.create(count, listeners);

            return asmGrpImpl;
        }
        catch (CRSException cre)
        {
            // The message names the cluster ASM resource and the current version, not the group,
            // even though the failure comes from creating the group.
            throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED,
                    cre, new Object[] { ClusterASMImpl.getResourceName(),
                                        new Version().toString() });
        }
    }

    public ASMGroup getASMGroup()
            throws NotExistsException, ASMException
    {
        try
        {
            ASMGroupImpl asmGrpImpl =
                    new ASMGroupImpl(CRSFactoryImpl.getInstance().create(
                        ResourceGroupType.ASMGroup.NAME.name(),
                        ASMGroupImpl.getResourceGroupName()));
            // fails with NotExistsException if the group is not registered
            asmGrpImpl.crsResourceGroup();
            return asmGrpImpl;
        }
        catch (CRSException cre)
        {
            throw new ASMException(cre);
        }
    }

    /**
     * Disables the ASM group if there is one, then stops and removes every resource whose name
     * starts with "ora." and whose type is ASM, IO server, ASM listener or ASM network. A missing
     * group, an already disabled group, already stopped resources and resources that do not exist
     * are all treated as success.
     */
    public void stopRemoveResourcesWithASM()
            throws ASMException
    {
        ASMGroup asmGrp = null;

        List<Listener> asmListeners = null;
        List<ASMNetwork> asmNetworks = null;
        ClusterASM casm = null;

        try
        {
            try
            {
                asmGrp = getASMGroup();
            }
            catch (NotExistsException neexp)
            {
                Trace.out("asmgroup does not exist. Not an error.");
            }

            if (asmGrp != null)
            {
                try
                {
                    // The group is disabled before its members are stopped, so the members are
                    // stopped and removed while the group is disabled.
                    asmGrp.disable();
                }
                catch (AlreadyDisabledException ae)
                {
                    Trace.out("asmgroup is already disabled. Not an error.");
                }
            }

            try
            {
                CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
                Map<ResourceLiterals, Object> asmResAttrMap =
                     new HashMap<ResourceLiterals, Object>();

                String attrName = ResourceType.LocalResource.NAME.name();
                String startsWith = "ora.";

                Filter prefixFilter = FilterFactoryImpl.getSimpleFilter(
                        Filter.Comparator.STARTS_WITH,
                        attrName, startsWith);
                Filter ASMFilter =
                      FilterFactoryImpl.getSimpleFilter(
                          Filter.Comparator.EQ,
                          ResourceLiterals.TYPE.name(),
                          ResourceLiterals.ASM_TYPE.toString());
                Filter IOSFilter =
                      FilterFactoryImpl.getSimpleFilter(
                          Filter.Comparator.EQ,
                          ResourceLiterals.TYPE.name(),
                          ResourceType.IOServer.NAME.toString());
                Filter ASMListenerFilter =
                      FilterFactoryImpl.getSimpleFilter(
                          Filter.Comparator.EQ,
                          ResourceLiterals.TYPE.name(),
                          ResourceType.ASMListener.NAME.toString());
                Filter ASMNetworkFilter =
                      FilterFactoryImpl.getSimpleFilter(
                          Filter.Comparator.EQ,
                          ResourceLiterals.TYPE.name(),
                          ResourceType.ASMNetwork.NAME.toString());

                Filter ASMOrIOSFilter =
                      FilterFactoryImpl.getExpressionFilter(Filter.Operator.OR,
                                                  ASMFilter, IOSFilter);
                Filter ASMListenerOrNetworkFilter =
                      FilterFactoryImpl.getExpressionFilter(Filter.Operator.OR,
                                                  ASMListenerFilter, ASMNetworkFilter);
                Filter ASMOrIOSOrListenerOrNetworkFilter =
                      FilterFactoryImpl.getExpressionFilter(Filter.Operator.OR,
                                                  ASMOrIOSFilter, ASMListenerOrNetworkFilter);
                // The prefix test is ANDed with the type OR, so a resource of one of these types
                // whose name does not start with "ora." is neither stopped nor removed.
                Filter ASMResourcesFilter =
                      FilterFactoryImpl.getExpressionFilter(Filter.Operator.AND,
                                                  prefixFilter, ASMOrIOSOrListenerOrNetworkFilter);

                // stop running asm resources entities
                Filter ASMRunningResourcesFilter =
                      FilterFactoryImpl.getExpressionFilter(Filter.Operator.AND,
                                                  ASMResourcesFilter,
                                                  FilterFactoryImpl.getFilter4RunningState());

                try
                {
                    CRSFactoryImpl.stopResources(ASMRunningResourcesFilter, null);
                }
                catch (AlreadyStoppedException aserr)
                {
                    Trace.out("Resources for asm are already stopped.");
                }

                // remove asm resources entities.
                try
                {
                    CRSFactoryImpl.removeResources(ASMResourcesFilter, true);
                }
                catch (NotExistsException neexp)
                {
                    Trace.out("asm resource do not exist. Not an error.");
                }
            }
            catch (CRSException cre)
            {
                throw new ASMException(cre);
            }
        }
        catch (SoftwareModuleException sme)
        {
            Trace.out("Exception caught: " + sme.getClass().getSimpleName());
            throw new ASMException(sme);
        }
        catch (CompositeOperationException coe)
        {
            Trace.out("Exception caught: " + coe.getClass().getSimpleName());
            throw new ASMException(coe);
        }
    }

    /*
     * Moves the ASM listeners, ASM, the diskgroups and the IO server into the
     * ora.asmgroup resource group, and makes each ASM listener depend on an
     * ASM network for its subnet, creating the network where it is missing.
     */
    public void moveResourcesIntoASMGroup()
            throws ASMException
    {
        try
        {
            ClusterASMImpl asm =
                (ClusterASMImpl)getClusterASM();
            CRSResourceImpl asmRes = (CRSResourceImpl)asm.crsResource();
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            // upgrade from pre-12:
            // - remove asm start/stop dependency.
            // - recreate ClusterDiskGroup and ClusterASMListener types
            if (Version.isPre12c(CRSFactoryImpl.getUpgradeSourceVersion())) {
                List<String> typesToRecreate = new ArrayList<String>(2);
                typesToRecreate.add(ResourceType.ClusterDiskGroup.NAME.toString());
                typesToRecreate.add(ResourceType.ClusterASMListener.NAME.toString());
                Trace.out("For pre 12, check start/stop dependencies");
                // For an upgrade from before 12c, ASM's start and stop dependencies are cleared
                // before the two types are recreated. The current values are traced only.
                ResourceAttribute startDepAttr =
                        asmRes.getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
                Trace.out("Before create resources, asm has: name=%s,value=%s",
                        new Object[] { startDepAttr.getName(), startDepAttr.getValue() });

                ResourceAttribute stopDepAttr =
                    asmRes.getAttribute(ResourceType.LocalResource.STOP_DEPENDENCIES.name());
                Trace.out("Before recreate resources, asm has: name=%s,value=%s",
                        new Object[] { stopDepAttr.getName(), stopDepAttr.getValue() });
                // reset asm start/stop dependencies attribute 
                List<ResourceAttribute> asmAttrList = new ArrayList<ResourceAttribute>();
                asmAttrList.add(
                        crsFactory.create(ResourceType.LocalResource.START_DEPENDENCIES.name(), ""));
                asmAttrList.add(
                        crsFactory.create(ResourceType.LocalResource.STOP_DEPENDENCIES.name(), ""));
                asmRes.update(true, asmAttrList.toArray(new ResourceAttribute[asmAttrList.size()]));
                Trace.out("Set asm start/stop dependencies to empty string before recreating resources");

                // Types are recreated only after ASM no longer has start or stop dependencies.
                crsFactory.recreateResourceTypes(typesToRecreate);
            }

                NodeAppsFactoryImpl naFactory =
                    NodeAppsFactoryImpl.getInstance();
                final boolean forceFlag = true;

                List<Node> asmRunNodes = asmRes.fetchRunningNodes();

                Trace.out("Calling getASMGroup()");
                ASMGroup asmgrp = getASMGroup();
                String asmgroupname = asmgrp.getName();
                int count = asmgrp.getCount();
                Trace.out("ASM Group has cardinality %d", new Object[] { count });

                int asmcount = asm.getCount();
                Trace.out("ASM has cardinality %d", new Object[] { asmcount });

                // The ASM count takes precedence: the group is made to match it before the count
                // is copied onto the other resources.
                if (asmcount != count)
                {
                    Trace.out("Set ASM Group with cardinality %d", new Object[] { asmcount });
                    asmgrp.setCount(asmcount);
                    count = asmcount;
                }
                
                // a count of -1 stands for the hub size
                String countStr;
                // Group membership and cardinality are built once here and reused for every
                // resource moved below.
                if (count == -1)
                    countStr = "%CRS_HUB_SIZE%";
                else
                    countStr = String.valueOf(count);
                
                ResourceAttribute grpAttr =
                    crsFactory.create(ResourceType.ClusterASM.RESOURCE_GROUP.name(),
                                                   asmgroupname);
                ResourceAttribute countAttr =
                    crsFactory.create(ResourceType.ClusterASM.CARDINALITY.name(),
                                                   countStr);
                List<Listener> asmListeners = null;
                List<ASMNetwork> asmNetworks = null;
                // get the max asm network number
                int maxnetnum = 0;
                try
                {
                    asmListeners =naFactory.getASMListeners();
                }
                catch (NotExistsException neexp)
                {
                    asmListeners = new ArrayList<Listener>(0);
                }
                try
                {
                    asmNetworks = naFactory.getASMNetworks();
                    for (ASMNetwork asmnet : asmNetworks)
                    {
                        // If there are no ASM networks, maxnetnum stays 0, so the first network
                        // created below gets number 1.
                        if (maxnetnum < asmnet.getNumber())
                            maxnetnum = asmnet.getNumber();
                    }
                }
                catch (NotExistsException neexp)
                {
                    asmNetworks = new ArrayList<ASMNetwork>(0);
                }

                Trace.out("Set ioserver cardinality");

                // This stays null when there is no IO server, and the later move into the group is
                // then skipped.
                CRSResourceImpl iosRes = null;
                try
                {
                    // update ioserver dependencies and cardinality
                    IOServerImpl ios = (IOServerImpl)getIOServer();
                    List<ResourceAttribute> iosAttrList = new ArrayList<ResourceAttribute>();
                    ios.createIOSDepAttrsHelper(iosAttrList, asmListeners, true, true);
                    iosAttrList.add(countAttr);
                    // The same countAttr goes to the IO server, every ASM listener and every
                    // diskgroup, so all of them end up with the cardinality of ASM itself, or with
                    // %CRS_HUB_SIZE% when that count is -1.
                    iosRes = (CRSResourceImpl) ios.crsResource();
                    iosRes.update(forceFlag,
                                  iosAttrList.toArray(
                                      new ResourceAttribute[iosAttrList.size()]));
                }
                catch (NotExistsException neexp)
                {
                    Trace.out(" Got NotExistsException, not an error.");
                }

                Trace.out("Set listener cardinality");
                List<CRSResourceImpl> lsnrResArr = new ArrayList<CRSResourceImpl>();
                for (Listener lsnr : asmListeners)
                {
                    CRSResourceImpl lsnrResImpl =
                        (CRSResourceImpl)lsnr.crsResource();
                    // check running listener if it is on server having asm running
                    List<Node> lsnrRunNodes = lsnrResImpl.fetchRunningNodes();
                    // stop running listener on servers with no asm running
                    for (Node node : lsnrRunNodes)
                    {
                        // A listener running on a node where ASM is not running is stopped before
                        // its dependencies are cleared. Failures on one node are only traced so
                        // that the remaining nodes and listeners are still handled.
                        if (!asmRunNodes.contains(node))
                        {

                            try
                            {
                                Trace.out("Stop lsnr %s on node %s",
                                      new Object[] { lsnr.getName(), node.getName() });
                                ((ListenerImpl)lsnr).stop(node,forceFlag);
                            }
                            catch (AlreadyStoppedException asexp)
                            {
                                Trace.out("Not an Error. Got AlreadyStoppedException: " +
                                      asexp.getMessage());
                            }
                            catch (NodeException ne)
                            {
                              Trace.out("Got NodeException: " + ne.getMessage());
                            }
                        }
                    }

                    // clear asm listener start/stop dependencies and set cardinality
                    List<ResourceAttribute> lsnrAttrList = new ArrayList<ResourceAttribute>();
                    // Empty values clear the listener's existing start and stop dependencies; new
                    // ones are set at the end of this method, once an ASM network is known.
                    lsnrAttrList.add(
                            crsFactory.create(ResourceType.LocalResource.START_DEPENDENCIES.name(), ""));
                    lsnrAttrList.add(
                            crsFactory.create(ResourceType.LocalResource.STOP_DEPENDENCIES.name(), ""));
                    lsnrAttrList.add(countAttr);
                    lsnrResImpl.update(
                        forceFlag,
                        lsnrAttrList.toArray(new ResourceAttribute[lsnrAttrList.size()]));

                    // Running nodes are fetched again because the stops and the update above may
                    // have changed them.
                    List<Node> nlsnrRunNodes = lsnrResImpl.fetchRunningNodes();
                    // Start listeners on servers currently run asm but not run listener
                    if (lsnrRunNodes.size() > 0 && nlsnrRunNodes.size() < asmcount)
                    {
                        for (Node node : asmRunNodes)
                        {
                            if (!nlsnrRunNodes.contains(node))
                            {

                                try
                                {
                                    Trace.out("Start lsnr %s on node %s",
                                          new Object[] { lsnr.getName(), node.getName() });
                                    ((ListenerImpl)lsnr).start(node);
                                }
                                catch (AlreadyRunningException are)
                                {
                                    Trace.out("Not an Error. Got AlreadyRunningException: " +
                                          are.getMessage());
                                }
                                catch (NodeException ne)
                                {
                                    Trace.out("Got NodeException: " + ne.getMessage());
                                }
                            }
                        }
                    }
                    lsnrResArr.add(lsnrResImpl);
                }
                
                try
                {
                    Trace.out("Calling asmgrp.disable()");
                    // The group is disabled while members are moved into it, and it is enabled
                    // again below only when at least one diskgroup was moved.
                    asmgrp.disable();
                    Trace.out("Called asmgrp.disable()");
                }
                catch (AlreadyDisabledException adexp)
                {
                    Trace.out("Got AlreadyDisabledException. Not an error.");
                }
                
                Trace.out("Move ASMListener to ora.asmgroup");
                // move listener to asm group
                for (CRSResourceImpl lsnrResImpl :lsnrResArr)
                    lsnrResImpl.update(forceFlag, new ResourceAttribute[] {grpAttr});

                // asmAttrArr is never read; the ASM attributes are sent through asmAttrList.
                ResourceAttribute[] asmAttrArr = new ResourceAttribute[3];
                CRSResourceImpl asmResImpl = (CRSResourceImpl) asm.crsResource();
                Trace.out("Set dependencies for ASM resource");
                List<ResourceAttribute> asmAttrList = new ArrayList<ResourceAttribute>();
                // The dependency attributes for ASM are built from the listener list gathered
                // above and are sent in the same update as the group attribute.
                asm.createASMDepAttrsHelper(asmAttrList, asmListeners, true, true);
                asmAttrList.add(grpAttr);
                asmResImpl.update(forceFlag,
                                  asmAttrList.toArray(
                                      new ResourceAttribute[asmAttrList.size()]));

                Trace.out("Set critical resource for resource group");
                // set asm as critical resource
                asmgrp.setCriticalResources(
                    asm.getName(), forceFlag);

                Trace.out("Set diskgroup cardinality");
                List<CRSResourceImpl> dgResArr = new ArrayList<CRSResourceImpl>();
                List<DiskGroup> dgList = null;
                try
                {
                    dgList = getDiskGroups();
                }
                catch (NotExistsException nee)
                {
                    Trace.out("No diskgroups found");
                    dgList = new ArrayList<DiskGroup>();
                }
                for (DiskGroup dg : dgList)
                {
                    CRSResourceImpl dgResImpl = (CRSResourceImpl)dg.crsResource();
                    Trace.out("No need to check diskgroup resource instance."); 
                    List<ResourceAttribute> dgAttrList = new ArrayList<ResourceAttribute>();
                    // Diskgroup cardinality is set in a first pass, and every diskgroup is moved
                    // into the group in a second pass once all updates have succeeded.
                    dgAttrList.add(countAttr);
                    dgResImpl.update(forceFlag,
                                     dgAttrList.toArray(
                                         new ResourceAttribute[dgAttrList.size()]));
                    dgResArr.add(dgResImpl);
                }

                Trace.out("Move Diskgroup to ora.asmgroup");
                // move dg to asm group
                for (CRSResourceImpl dgResImpl : dgResArr)
                {
                    dgResImpl.update(forceFlag, 
                        new ResourceAttribute[] { grpAttr });
                }
                Trace.out("Move ioserver to ora.asmgroup");
                // move ios to asm group
                if (iosRes != null)
                {
                    iosRes.update(forceFlag,
                                  new ResourceAttribute[] {grpAttr});
                }

                try
                {
                    // ASM group enable only after diskgroup move 
                        // if any diskgroup is moved (i.e. registered to grp), enable group
                        if (dgResArr.size() > 0)
                        {
                            asmgrp.enable();
                            Trace.out("Called asmgrp.enable()");
                        }
                        else
                        {
                            Trace.out(
                                  "Don't enable asmgrp because of there is no registered diskgroup");
                        }
                }
                catch (AlreadyEnabledException adexp)
                {
                    Trace.out("Got AlreadyEnabledException. Not an error.");
                }

                // for each lsnr, find the asm network of its subnet (creating it if missing)
                // and make the lsnr depend on it
                for (Listener lsnr : asmListeners)
                {
                    CRSResourceImpl lsnrResImpl = (CRSResourceImpl)lsnr.crsResource();
                    
                    ASMNetwork asmNetwork = null;
                    // Networks are matched by subnet name. At most one network is reused per
                    // listener: the first one whose subnet string equals the listener's.
                    String lsnrSubnet = lsnr.subnet().getName();

                    // if listener subnet match asmnet subnet, use asmnet
                    for (ASMNetwork asmnet : asmNetworks)
                    {
                        String subnet = asmnet.subnetStr();

                        if (subnet.equals(lsnrSubnet))
                        {
                            asmNetwork = asmnet;
                            break;
                        }
                    }

                    List<ResourceAttribute> lsnrAttrList = new ArrayList<ResourceAttribute>();
                    try {
                        if (asmNetwork == null)
                        {
                            // no asm network on the listener subnet yet: create one with the next number
                            GlobalNetworkClassificationImpl impl =
                                            new GlobalNetworkClassificationImpl(lsnrSubnet, null, null);
                            // The number is incremented before the call, so if creation throws,
                            // that number is skipped and the next network takes the following one.
                            // Networks created here are not added to asmNetworks, so two listeners
                            // on the same new subnet would both try to create one, and the second
                            // attempt ends in AlreadyExistsException.
                            maxnetnum += 1;
                            asmNetwork = naFactory.createASMNetwork(impl, maxnetnum, ASMNetwork.DepType.OPTIONAL.toString(), new Version());
                            
                            // start it if the listener is running
                            if (lsnr.isRunning())
                            {
                                Trace.out("Starting asmnetwork");
                                // The new network is started only when its listener is already
                                // running, so it does not start a network for a stopped listener.
                                asmNetwork.start();
                            }
                            
                        }
                    }
                    catch (AlreadyRunningException are)
                    {
                        Trace.out("ASM Network is already running. Not an error");
                    }
                    catch (AlreadyExistsException aee)
                    {
                        Trace.out(
                              "Got AlreadyExistsException when creating ASMNetwork for subnet %s. Should never happen",
                              lsnrSubnet);
                        throw new ASMException(aee);
                    } catch (SoftwareModuleException sfex) {
                        Trace.out(
                              "Got SoftwareModuleException for starting asmnetwork, " +
                              "continue to modify asm listener to have dependency on asm network");
                    }
                    
                    ((ListenerImpl) lsnr).upgradeASMListenerDepAttrs(lsnrAttrList, asmNetwork);

                    // This update replaces the dependencies that were cleared earlier with ones
                    // that point at the ASM network.
                    lsnrResImpl.update(forceFlag,
                                       lsnrAttrList.toArray(new ResourceAttribute[lsnrAttrList.size()]));
                }
        }
        catch (SoftwareModuleException sme)
        {
            throw new ASMException(sme);
        }
        catch (CRSException cre)
        {
            throw new ASMException(cre);
        }
        catch (NotExistsException nee)
        {
            throw new ASMException(nee);
        }
    }
    
    public ClusterASM createClusterASM(
        String pwfile, int count, Version v)
            throws AlreadyExistsException, ASMException
    {
        return createClusterASM(pwfile, null, count, v);
    }
    
    public ClusterASM createClusterASM(
        String pwfile, String spfile, int count, Version v)
            throws AlreadyExistsException, ASMException
    {
        return createClusterASM(pwfile, spfile, count, v, false);
    }
    
    public ClusterASM createClusterASM(
        String pwfile, String spfile, int count, Version v, boolean force)
            throws AlreadyExistsException, ASMException
    {
        return createClusterASM(pwfile, null, spfile, count, v, force);
    }
    
    public ClusterASM createClusterASM(
        String pwfile, String pwfileBackup, String spfile,
        int count, Version v, boolean force)
            throws AlreadyExistsException, ASMException
    {
        return createClusterASM(pwfile, pwfileBackup, spfile,
                               count, new ArrayList<Listener>(), v, force);
    }
    
    public ClusterASM createClusterASM(
        String pwfile, String pwfileBackup, String spfile,
        int count, List<Listener> listeners, Version v, boolean force)
            throws AlreadyExistsException, ASMException
    {
        try
        {
            // Unlike createASMGroup, this check lets a count of 0 through: only values below -1,
            // and 1 without force, are rejected here.
            if (count < -1 ||
                count == 1 && force == false)
                throw new ASMException(PrCaMsgID.TOO_SMALL_COUNT_FOR_ASM,
                                                        Integer.valueOf(count));
            if (count > 1024)
                throw new ASMException(PrCaMsgID.TOO_LARGE_COUNT_FOR_ASM,
                                                        Integer.valueOf(count));        

            ResourceAttribute nameAttr = CRSFactoryImpl.getInstance().create(
                ResourceType.ClusterASM.NAME.name(),
                    ClusterASMImpl.getResourceName());
            ClusterASMImpl asmImpl =
                    new ClusterASMImpl(nameAttr);
            String serverCategory = null;
            // During the first upgrade phase an empty server category is passed; otherwise null is
            // passed, and create picks the server category.
            if (getUpgradePhase() == UpgradePhase.FIRST)
                serverCategory = ""; // no server category during the first upgrade phase
            asmImpl.create(
                pwfile,pwfileBackup, spfile, count, serverCategory, listeners, v, force
                );

            return asmImpl;
        }
        catch (CRSException cre)
        {
            // The message reports the version passed by the caller, so a null v would throw here
            // while the exception is being built.
            throw new ASMException(PrCaMsgID.ASM_CREATE_FAILED, cre,
                           new Object[] { ClusterASMImpl.getResourceName(), v.toString() });
        }
    }
    
    public ProxyASM createDisabledProxyASM(String spfile, Version v)
            throws AlreadyExistsException, ASMException
    {
        // Same as createProxyASM, except that the proxy ASM is created disabled.
        return doCreateProxyASM(spfile, v, false);
    }
    
    public ProxyASM createProxyASM(String spfile, Version v)
            throws AlreadyExistsException, ASMException
    {
        return doCreateProxyASM(spfile, v, true);
    }    
}
