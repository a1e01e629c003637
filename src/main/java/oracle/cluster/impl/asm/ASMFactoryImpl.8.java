package oracle.cluster.impl.asm;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import oracle.cluster.asm.ASM;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.ASMInstance;
import oracle.cluster.asm.ASMPresence;
import oracle.cluster.asm.ClusterASM;
import oracle.cluster.asm.DiskGroup;
import oracle.cluster.asm.IOServer;
import oracle.cluster.asm.IOServerInstance;
import oracle.cluster.asm.ProxyASM;
import oracle.cluster.asm.Volume;
import oracle.cluster.asm.VolumeException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.ActionAttribute;
import oracle.cluster.crs.ActionStatus;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CompositeActionException;
import oracle.cluster.crs.CompositeActionStatus;
import oracle.cluster.database.Database;
import oracle.cluster.database.DatabaseException;
import oracle.cluster.database.DatabaseFactory;
import oracle.cluster.database.InstanceException;
import oracle.cluster.impl.crs.ActionListenerImpl;
import oracle.cluster.impl.crs.ActionStatusImpl;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceGroupImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.CompositeActionStatusImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceDependency.DepModifier;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

public class ASMFactoryImpl
{

    /**
     * Every requested node must currently be running an IOServer instance, or nothing is
     * relocated. Node names are matched case-insensitively against the running nodes, and all
     * misses are reported together. For example, nodes {n1,n2,n3} with only n2 running fail with
     * "n1,n3".
     */
    public void updateIosTargetOnNodes(String targetInst, String[] nodeNames)
            throws ASMException
    {
        try
        {
            Trace.out("Update the target instance for IOServer instances running on specified nodes ...");
            IOServerImpl iosImpl = new IOServerImpl(CRSFactoryImpl.getInstance().create(
                    ResourceType.IOServer.NAME.name(), IOServerImpl.getResourceName()));
            CRSResourceImpl crsRes = (CRSResourceImpl) iosImpl.crsResource();
            List<Node> runningNodeList = new ArrayList<Node>();
            List<Node> allRunningNodes = crsRes.fetchRunningNodes();
            StringBuilder notRunningNodes = new StringBuilder();
            boolean found = false;
            for (String nodeName : nodeNames)
            {
                // Reset for each requested node, so one node's match never carries over to the
                // next.
                found = false;
                for (Node runningNode : allRunningNodes)
                {
                    String runningNodeName = runningNode.getName();
                    if (runningNodeName.equalsIgnoreCase(nodeName))
                    {
                        Trace.out("Found the running node for IOServer: " + runningNodeName);
                        runningNodeList.add(runningNode);
                        found = true;
                        break;
                    }
                }
                if (!found)
                {
                    if (notRunningNodes.length() != 0)
                    {
                        notRunningNodes.append(",");
                    }
                    notRunningNodes.append(nodeName);

                }
            }
            // Validation finishes before any action is sent, so a partial miss leaves every target
            // unchanged.
            if (notRunningNodes.length() > 0)
            {
                throw new ASMException(PrCaMsgID.NO_RUNNING_IOS_INSTANCE_ON_NODES,
                        notRunningNodes.toString());
            }
            updateIosTarget(iosImpl, targetInst, runningNodeList);
        }
        catch (CRSException e)
        {
            throw new ASMException(e);
        }
        catch (NodeException e)
        {
            throw new ASMException(e);
        }
        catch (NotExistsException e)
        {
            throw new ASMException(e);
        }
    }

    /**
     * Relocates clients on every node where the IOServer resource is currently running. If it runs
     * nowhere, the action is requested with an empty node list.
     */
    public void updateIosTarget(String targetInst) throws ASMException
    {
        try
        {
            Trace.out("Update target instance for IOServer...");
            IOServerImpl iosImpl = new IOServerImpl(CRSFactoryImpl.getInstance().create(
                    ResourceType.IOServer.NAME.name(), IOServerImpl.getResourceName()));
            CRSResourceImpl crsRes = (CRSResourceImpl) iosImpl.crsResource();
            List<Node> allRunningNodes = crsRes.fetchRunningNodes();
            updateIosTarget(iosImpl, targetInst, allRunningNodes);
        }

        catch (CRSException e)
        {
            throw new ASMException(e);
        }
        catch (NotExistsException e)
        {
            throw new ASMException(e);
        }
    }

    /**
     * Sends a RELOCATE_CLIENT action to the IOServer resource, naming an ASM instance as the new
     * target, on exactly the nodes in runningNodeList. The listener collects one status per node,
     * and any node that fails turns the whole call into ERROR_UPDATE_IOS_TARGET_INSTANCE carrying
     * the combined error message.
     */
    private void updateIosTarget(IOServer ios, String targetInst, List<Node> runningNodeList)
            throws ASMException
    {
        try
        {
            Trace.out("Update IOS target instance to " + targetInst);
            CRSResourceImpl crsRes = (CRSResourceImpl) ios.crsResource();
            String actionName = ResourceLiterals.RELOCATE_CLIENT.toString();

            // New target instance
            ActionAttribute attrTargetType = new ActionAttribute(
                    ResourceType.IOServer.TARGET_TYPE.name(), ResourceLiterals.ASM.name());
            ActionAttribute attrTargetName = new ActionAttribute(
                    ResourceType.IOServer.TARGET_NAME.name(), targetInst);

            ActionAttribute[] attrs = { attrTargetType, attrTargetName };

            CompositeActionStatusImpl actionStatus = new CompositeActionStatusImpl();
            ActionListenerImpl actionLsnr = new ActionListenerImpl(actionStatus);
            // requestAction takes an array, so the list is copied into an array of matching size.
            // With an empty list the action is still requested, just with zero nodes.
            Node[] nodesArr = new Node[runningNodeList.size()];
            runningNodeList.toArray(nodesArr);
            crsRes.requestAction(actionName, attrs, nodesArr, actionLsnr);
            Trace.out("Request Action completed");
            if (!actionStatus.isSuccess())
            {
                throw new ASMException(PrCaMsgID.ERROR_UPDATE_IOS_TARGET_INSTANCE,
                        actionStatus.getErrorMessage());
            }
        }
        catch (NotExistsException e)
        {
            throw new ASMException(e);
        }
        catch (CompositeActionException e)
        {
            throw new ASMException(e);
        }
        catch (SoftwareModuleException e)
        {
            throw new ASMException(e);
        }
    }

    /**
     * Returns the IOServer instances. When detailedStat is set, each ONLINE instance is also
     * filled in with client count, client names and connected instance from a per-node
     * target-status query. If that query returns null, the plain list is returned. Instances whose
     * node has no status, or whose status reports an error, are left without those details.
     */
    public List<IOServerInstance> getIOSStatus(boolean detailedStat) throws ASMException
    {
        try
        {

            CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
            IOServerImpl iosImpl = new IOServerImpl(cf.create(ResourceType.IOServer.NAME.name(),
                    IOServerImpl.getResourceName()));
            CRSResourceImpl crsRes = (CRSResourceImpl) iosImpl.crsResource();
            List<IOServerInstance> iosInstList = iosImpl.allInstances();

            if (!detailedStat)
            {
                return iosInstList;
            }

            Trace.out("Request target status for IOServer...");
            CompositeActionStatus compActionStat = cf.requestTargetStatus(
                    crsRes, ResourceLiterals.IOS.name(), "");

            if (compActionStat == null)
            {
                return iosInstList;
            }

            Map<Node, ActionStatus> actionStatusMap = compActionStat.getAllActionStatus();
            String clientConnectedAttr = ResourceLiterals.CLIENT_CONNECTED.toString();
            String clientNamesAttr = ResourceLiterals.CLIENT_NAMES.toString();
            String connectedToInstanceAttr = ResourceLiterals.CONNECTED_TO_INSTANCE.toString();
            String errorAttr = ResourceLiterals.ACTION_ERROR.toString();

            Trace.out("iosInstList size " + iosInstList.size());
            for (IOServerInstance iosInst : iosInstList)
            {
                Trace.out("iosInst name is " + iosInst.getName());
                Trace.out("iosInst.getState() is " + iosInst.getState());
                // Only ONLINE instances are queried. The status map is keyed by node, so each
                // instance is looked up by its own node.
                if (iosInst.getState().equals("ONLINE"))
                {
                    Trace.out("iosInst is " + iosInst);
                    ActionStatusImpl cs = (ActionStatusImpl) actionStatusMap.get(iosInst.node());
                    Trace.out("ActionStatus is " + cs);

                    if (cs == null)
                    {
                        continue;
                    }
                    String errMsg = cs.getActionValue(errorAttr);
                    if (errMsg != null)
                    {
                        Trace.out("Get error : " + errMsg);
                        continue;
                    }
                    String clientConnected = cs.getActionValue(clientConnectedAttr);
                    // Integer.valueOf throws NumberFormatException if CLIENT_CONNECTED is absent
                    // or not numeric. That exception is not caught here and is not wrapped in
                    // ASMException.
                    iosInst.setClientConnected(Integer.valueOf(clientConnected));
                    iosInst.setClientNames(cs.getActionValue(clientNamesAttr));
                    iosInst.setConnectedToInstance(cs.getActionValue(connectedToInstanceAttr));
                }
            }
            return iosInstList;
        }
        catch (NotExistsException e)
        {
            throw new ASMException(e);
        }
        catch (CRSException e)
        {
            throw new ASMException(e);
        }
        catch (InstanceException e)
        {
            throw new ASMException(e);
        }

    }

    /**
     * Same flow as getIOSStatus, but for ASM instances. It fills in only client count and client
     * names; there is no connected-instance value here.
     */
    public List<ASMInstance> getASMStatus(boolean detailedStat) throws ASMException
    {
        try
        {
            CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
            ClusterASMImpl asmImpl = new ClusterASMImpl(CRSFactoryImpl.getInstance().create(
                    ResourceLiterals.NAME.name(), ClusterASMImpl.getResourceName()));
            CRSResourceImpl crsRes = (CRSResourceImpl) asmImpl.crsResource();
            List<ASMInstance> asmInstList = asmImpl.allInstances();

            if (!detailedStat)
            {
                return asmInstList;
            }

            Trace.out("Request target status for asm instances...");
            CompositeActionStatus compActionStat = cf.requestTargetStatus(
                    crsRes,
                    ResourceLiterals.ASM.name(), "");

            if (compActionStat == null)
            {
                return asmInstList;
            }

            Map<Node, ActionStatus> actionStatusMap = compActionStat.getAllActionStatus();
            String clientConnectedAttr = ResourceLiterals.CLIENT_CONNECTED.toString();
            String clientNamesAttr = ResourceLiterals.CLIENT_NAMES.toString();
            String errorAttr = ResourceLiterals.ACTION_ERROR.toString();

            for (ASMInstance asmInst : asmInstList)
            {
                if (asmInst.getState().equals("ONLINE"))
                {
                    ActionStatusImpl cs = (ActionStatusImpl) actionStatusMap.get(asmInst.node());

                    if (cs == null) continue;
                    String errMsg = cs.getActionValue(errorAttr);
                    if (errMsg != null)
                    {
                        Trace.out("Get error : " + errMsg);
                        continue;
                    }
                    String clientConnected = cs.getActionValue(clientConnectedAttr);
                    Trace.out("client connected = " + clientConnected);

                    // A missing or non-numeric CLIENT_CONNECTED value escapes as an unchecked
                    // NumberFormatException.
                    asmInst.setClientConnected(Integer.valueOf(clientConnected));
                    asmInst.setClientNames(cs.getActionValue(clientNamesAttr));
                }
            }
            return asmInstList;
        }
        catch (NotExistsException e)
        {
            throw new ASMException(e);
        }
        catch (CRSException e)
        {
            throw new ASMException(e);
        }
        catch (InstanceException e)
        {
            throw new ASMException(e);
        }
    }

    /**
     * Sets RESOURCE_GROUP to an empty value on every disk group resource. Having no disk groups is
     * not an error, but a failure while updating any one disk group aborts the remaining updates.
     */
    public void unsetResourceGroupForDG() throws ASMException
    {
        try
        {
            CRSFactoryImpl cf = CRSFactoryImpl.getInstance();
            ResourceAttribute resGrpAttr = cf.create(
                    ResourceType.ClusterASM.RESOURCE_GROUP.name(), "");
            try
            {
                // Disk group
                List<DiskGroup> dgList = getDiskGroups();
                for (DiskGroup dg : dgList)
                {
                    CRSResourceImpl dgRes = (CRSResourceImpl) dg.crsResource();
                    dgRes.update(true, new ResourceAttribute[]
                    { resGrpAttr });
                }
            }
            catch (NotExistsException e)
            {
                Trace.out(" Got NotExistsException, not an error.");
            }
        }
        catch (CRSException e)
        {
            throw new ASMException(e);
        }
        catch (SoftwareModuleException e)
        {
            throw new ASMException(e);
        }
    }

    /**
     * updateDependenciesASMConversion [discover the current ASM type]
     */
    public void updateDependenciesASMConversion() throws ASMException
    {
        try
        {
            boolean toRemote = true;
            Trace.out("Getting current ASM type");
            ASM asm = getASM();
            if (asm.getPresence() == ASMPresence.REMOTE)
            {
                Trace.out("Flex ASM update");
                toRemote = true;
            }
            else
            {
                Trace.out("Standard ASM update");
                toRemote = false;
            }
            updateDependenciesASMConversion(toRemote);
        }
        catch (NotExistsException nee)
        {
            Trace.out("No conversion is needed because there is no asm configured");
        }
    }

    /**
     * updateDependenciesASMConversion
     * @param toRemote [true=>Flex , false=>Standard]
     * @throws ASMException
     */    
    public void updateDependenciesASMConversion(boolean toRemote) throws ASMException
    {
        try
        {
            List<Volume> volumeList = null;
            List<DiskGroup> dgList = null;
            List<Database> dbList = null;
            DatabaseFactory.getInstance();
            // Volume resources
            try
            {
                volumeList = getVolumes(null, null, null);
            }
            catch (NotExistsException nee)
            {
                Trace.out("No volume resources found");
            }
            // Find Disk group
            try
            {
                dgList = getDiskGroups();
            }
            catch (NotExistsException nee)
            {
                Trace.out("No diskgroups found");
            }
            HashSet<String> dbsUpgraded = new HashSet<String>();
            // find set of dg names
            HashSet<String> dgSet = new HashSet<String>();
            // Volume deps need to be updated to point to remote or proxy asm
            if (volumeList != null && volumeList.size() > 0)
            {
                updateVolumesDependencyOnASM(volumeList);
            }
            if (dgList != null && dgList.size() > 0)
            {
                // The full set of disk group names is collected before any database is touched. A
                // database that spans several disk groups is therefore updated against all of them
                // at once.
                for (DiskGroup dg : dgList)
                {
                    dgSet.add(dg.getName());
                }

                // now try the databases
                for (DiskGroup dg : dgList)
                {

                    dbList = dg.databases(true);
                    for (Database db : dbList)
                    {
                        // each database is updated only once
                        if (!dbsUpgraded.contains(db.getName()))
                        {
                            updateDatabaseDepASM(db, toRemote, dgSet);
                            dbsUpgraded.add(db.getName());
                        }
                    }
                }
            }

            // Update Mgmtdb dependency on asm
            updateMgmtDBDepASM(toRemote);

        }
        catch (VolumeException e)
        {
            throw new ASMException(e);
        }
        catch (DatabaseException e)
        {
            throw new ASMException(e);
        }
        catch (NotExistsException e)
        {

            throw new ASMException(e);
        }
        catch (AlreadyExistsException e)
        {
            throw new ASMException(e);
        }
        catch (SoftwareModuleException e)
        {
            throw new ASMException(e);
        }
        catch (CRSException e)
        {
            throw new ASMException(e);
        }
    }

    /**
     * With ASM groups enabled, the dependency attributes are rebuilt through the ASM helper.
     * Otherwise the ASM resource is updated by the conversion path. resAttr may be null, which the
     * no-argument overload passes along with bAdd=true.
     */
    public void updateASMDependency4ASMLsnr(ResourceAttribute resAttr, boolean bAdd)
            throws CRSException, ASMException, NotExistsException, AlreadyExistsException
    {
        Trace.out("Updating dependency for ASM...");
        ResourceAttribute asmAttr = CRSFactoryImpl.getInstance().create(
                ResourceType.ClusterASM.NAME.name(), ClusterASMImpl.getResourceName());
        ClusterASMImpl asmImpl = new ClusterASMImpl(asmAttr);
        CRSResourceImpl crsRes = (CRSResourceImpl) asmImpl.crsResource();
        if (Cluster.useASMGrp())
        {
            List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
            asmImpl.createASMDepAttrsHelper(attrList, resAttr, bAdd);
            crsRes.update(attrList);
        }
        else
        {
            updateDependencyOnASMListenerForConversion(crsRes, resAttr, bAdd);
        }

    }

    public void updateASMDependency4ASMLsnr() throws CRSException, ASMException,
            NotExistsException, AlreadyExistsException
    {
        updateASMDependency4ASMLsnr(null, true);
    }

    public void updateASMGroupDependency() throws ASMException
    {
        updateASMGroupDependency(null, true);
    }

    /**
     * If the ASM group does not exist yet, it is created with the default count before its
     * dependencies are updated. Creation can still fail with AlreadyExistsException, which is
     * wrapped.
     */
    public void updateASMGroupDependency(ResourceAttribute resAttr, boolean bAdd)
            throws ASMException
    {
        try
        {
            ASMGroupImpl asmgrpImpl;
            try
            {
                asmgrpImpl = (ASMGroupImpl) getASMGroup();
            }
            catch (NotExistsException e)
            {
                asmgrpImpl = (ASMGroupImpl) createASMGroup(Integer
                        .valueOf(ResourceLiterals.DEFAULT_ASMGROUP_COUNT.toString()).intValue());
            }
            CRSResourceGroupImpl crsResGrp = (CRSResourceGroupImpl) asmgrpImpl
                    .crsResourceGroup();

            List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
            asmgrpImpl.createASMGrpDepAttrsHelper(attrList, resAttr, bAdd);
            crsResGrp.update(attrList);
        }
        catch (AlreadyExistsException e)
        {
            throw new ASMException(e);
        }
        catch (NotExistsException e)
        {
            throw new ASMException(e);
        }
        catch (CRSException e)
        {
            throw new ASMException(e);
        }
    }

    /**
     * Only a weak start dependency is adjusted, and nothing is done when ASM groups are in use.
     * The attribute is changed in place, then written back as a single attribute.
     */
    public void updateASMDependency4Lsnr(ResourceAttribute resAttr, boolean bAdd)
            throws NotExistsException, ASMException, CRSException
    {
        if (Cluster.useASMGrp()) return;
        Trace.out("Updating dependency for ASM...");

        ClusterASMImpl asmImpl = new ClusterASMImpl(CRSFactoryImpl.getInstance().create(
                ResourceType.ClusterASM.NAME.name(), ClusterASMImpl.getResourceName()));

        CRSResourceImpl crsRes = (CRSResourceImpl) asmImpl.crsResource();

        ResourceAttribute startDepAttr = crsRes
                .getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());

        Trace.out("Before update: name=%s,value=%s", startDepAttr.getName(), startDepAttr.getValue());
        ResourceDependency.updateDependencyAttr(startDepAttr, resAttr,
                ResourceDependency.DepType.WEAK_DEP, bAdd);
        Trace.out("After update: name=%s,value=%s", startDepAttr.getName(), startDepAttr.getValue());

        crsRes.update(startDepAttr);

    }

    /**
     * Mirrors updateASMDependency4ASMLsnr, but applies to the IOServer resource.
     */
    public void updateIOServerDependency4ASMLsnr(ResourceAttribute resAttr, boolean bAdd)
            throws NotExistsException, AlreadyExistsException, ASMException, CRSException
    {
        Trace.out("Updating dependency for IOS...");
        ResourceAttribute iosAttr = CRSFactoryImpl.getInstance().create(
                ResourceType.IOServer.NAME.name(), IOServerImpl.getResourceName());

        IOServerImpl iosImpl = new IOServerImpl(iosAttr);
        CRSResourceImpl crsRes = (CRSResourceImpl) iosImpl.crsResource();

        if (Cluster.useASMGrp())
        {
            List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
            iosImpl.createIOSDepAttrsHelper(attrList, resAttr, bAdd);
            crsRes.update(attrList);
        }
        else
        {
            updateDependencyOnASMListenerForConversion(crsRes, resAttr, bAdd);
        }
    }

    public void updateIOServerDependency4ASMLsnr() throws CRSException, ASMException,
            NotExistsException, AlreadyExistsException
    {
        updateIOServerDependency4ASMLsnr(null, true);
    }

    /**
     * updateProxyASMDependencyOnASM
     * @param proxyasm [proxy asm instance]
     * @param bAdd (true => dependency is being addded)
     * @throws ASMException
     */
    public void updateProxyASMDependencyOnASM(ProxyASM proxyasm, boolean bAdd) throws ASMException
    {
        Trace.out("Updating dependency for ProxyASM to have global dependency on ASM...");
        List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
        // add global dependency on ASM
        try
        {
            ResourceAttribute asmAttr = CRSFactoryImpl.getInstance().create(
                    ResourceType.ClusterASM.NAME.name(), ClusterASMImpl.getResourceName());

            CRSResourceImpl proxyRes = (CRSResourceImpl) proxyasm.crsResource();
            ResourceAttribute startDep = proxyRes
                    .getAttribute(ResourceType.LocalResource.START_DEPENDENCIES.name());
            ResourceAttribute stopDep = proxyRes
                    .getAttribute(ResourceType.LocalResource.STOP_DEPENDENCIES.name());

            // hard start dependency on ASM with uniform and global modifiers
            ResourceDependency.updateDependencyAttrModifier(
                    bAdd,
                    startDep,
                    asmAttr,
                    ResourceDependency.DepType.HARD_DEP,
                    new DepModifier[]
                    { DepModifier.UNIFORM_MODIFIER_DEP, DepModifier.GLOBAL_MODIFIER_DEP });

            // pullup for startdep
            ResourceDependency.updateDependencyAttrModifier(!bAdd, startDep, asmAttr,
                    ResourceDependency.DepType.PULLUP_DEP);
            // pullup=Always modifier added
            ResourceDependency.updateDependencyAttrModifier(bAdd, startDep, asmAttr,
                    ResourceDependency.DepType.PULLUP_ALWAYS_DEP,
                    new DepModifier[]
                    { DepModifier.GLOBAL_MODIFIER_DEP });

            // For stopdep, global and intermediate modifiers
            ResourceDependency.updateDependencyAttrModifier(
                    bAdd,
                    stopDep,
                    asmAttr,
                    ResourceDependency.DepType.HARD_DEP,
                    new DepModifier[]
                    { DepModifier.GLOBAL_MODIFIER_DEP, DepModifier.INTERMEDIATE_MODIFIER_DEP });

            // Both attributes are written in one update, so start and stop dependencies change
            // together.
            attrList.add(startDep);
            attrList.add(stopDep);
            proxyRes.update(attrList);
        }
        catch (CRSException e)
        {
            throw new ASMException(e);
        }
        catch (AlreadyExistsException e)
        {
            throw new ASMException(e);
        }
        catch (NotExistsException e)
        {
            throw new ASMException(e);
        }
    }

     /**
     * updateVolumesDependencyOnASM
     * @param volumeList
     * @throws ASMException
     */
    public void updateVolumesDependencyOnASM(List<Volume> volumeList) throws ASMException
    {
        Trace.out("Updating dependency for Volumes...");
        try
        {
            // for each volume same update
            for (Volume volume : volumeList)
            {
                CRSResourceImpl volumeCrsRes = (CRSResourceImpl) volume.crsResource();
                try
                {
                    Trace.out("Updating volume " + volume.getVolumeName());
                    List<ResourceAttribute> resAttrs = new ArrayList<ResourceAttribute>();
                    ((VolumeImpl) volume).createVolumeDepAttrs(resAttrs, volume.getVolumeDevice());
                    volumeCrsRes.update(resAttrs);
                }
                catch (AlreadyExistsException ae)
                {
                    Trace.out("Got AlreadyExistsException: " + ae.getMessage());
                }
            }
        }
        catch (VolumeException e)
        {
            throw new ASMException(e);
        }
        catch (CRSException e)
        {
            throw new ASMException(e);
        }
        catch (NotExistsException e)
        {
            throw new ASMException(e);
        }
    }
}
