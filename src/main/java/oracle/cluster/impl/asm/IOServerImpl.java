/*
 * Manages the single I/O Server cluster resource named by RES_NAME. The constructor checks the
 * NAME attribute and looks up the registration; create() then registers a missing resource,
 * filling the type profile and adding listener dependencies. Those dependencies come from
 * createIOSDepAttrsHelper, which sorts the storage listeners into hard and weak lists by their
 * network's dependency type and evaluates the type's start and stop templates with both lists
 * through rteEvalAttrValue. Other methods read or change CARDINALITY, start and stop with mode
 * attributes, relocate, remove, and list instances found with searchEntities on resource
 * instances.
 */
package oracle.cluster.impl.asm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.IOServer;
import oracle.cluster.asm.IOServerInstance;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.RelocateException;
import oracle.cluster.database.StartOptions;
import oracle.cluster.database.StopOptions;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.FilterFactoryImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.crs.cops.RTEArg;
import oracle.cluster.impl.crs.cops.RTENativeException;
import oracle.cluster.impl.crs.cops.RTENativeResult;
import oracle.cluster.impl.nodeapps.ASMNetworkImpl;
import oracle.cluster.impl.nodeapps.ListenerImpl;
import oracle.cluster.impl.server.ServerFactoryImpl;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.nodeapps.ASMNetwork;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.nodeapps.ListenerException;
import oracle.cluster.nodeapps.NodeAppsFactory;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.NotRunningException;
import oracle.ops.mgmt.cluster.Cluster;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Implements interface oracle.cluster.asm.IOServer: the I/O Server resource, a cluster resource
 * running CARDINALITY instances, one per node, each with its own instance name.
 */
public class IOServerImpl extends BaseASMImpl implements IOServer
{
   /**
    * The constructor accepts no other NAME value, so each IOServerImpl stands for this one
    * resource.
    */
   private static final String RES_NAME = "ora.ioserver";
   /** CARDINALITY of an I/O Server that runs on every hub node (count -1) */
   private static final String HUB_SIZE = "%CRS_HUB_SIZE%";

   /**
    * Kept so that relocate() can look the resource up again as a relocatable entity.
    */
   private ResourceAttribute m_nameAttr;

   IOServerImpl(ResourceAttribute nameAttr) throws ASMException
   {
      // The attribute must be the NAME attribute and its value exactly RES_NAME; for example, a
      // value of "ora.foo" throws RES_ATTR_VALUE_INVALID.
      if (!nameAttr.getName().equalsIgnoreCase(ResourceType.IOServer.NAME.name()))
         throw new ASMException(PrCrMsgID.RES_ATTR_NAME_INVALID,
                                ResourceType.IOServer.NAME.name(), nameAttr.getName());
      if (!nameAttr.getValue().equals(getResourceName()))
         throw new ASMException(PrCrMsgID.RES_ATTR_VALUE_INVALID,
                                ResourceType.IOServer.NAME.name(), nameAttr.getValue());

      // ora.ioserver: the display name is the part after "ora."
      m_nameAttr = nameAttr;
      m_name = nameAttr.getValue();
      // For "ora.ioserver", indexOf('.') is 3, so the display name is substring(4), which is
      // "ioserver".
      m_displayName = m_name.substring(m_name.indexOf('.') + 1);
      try
      {
         m_crsResource = CRSFactoryImpl.getInstance().get(nameAttr);
      }
      catch (NotExistsException e)
      {
         // Absence is not an error here, so the object can be built before create() registers the
         // resource; this constructor then leaves m_crsResource unassigned.
         Trace.out("Got NotExistsException. OK as create may not be done yet.");
      }
      catch (CRSException e)
      {
         throw new ASMException(e);
      }
   }

   /**
    * Registers the I/O Server resource from the profile of its type. pfile, when given, is its
    * SPFILE and iomem its I/O memory. With the storage instance group in use, the dependencies on
    * the storage listeners come from the type's templates; the given listener (the default
    * listener when none is given and there is no group) is a weak start dependency.
    */
   void create(String pfile, int iomem, Listener lsnr, Version version)
      throws AlreadyExistsException, ASMException, CRSException
   {
      Trace.out("Parameters passed to IOServerImpl.create(): pfile=" + pfile + ", iomem=" + iomem +
                ", listener=" + (lsnr == null ? null : lsnr.getName()) + ", version=" + version);
      CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
      String typeName = ResourceType.IOServer.NAME.toString();
      // The type's profile gives the full attribute list for the new resource; the loop below
      // fills in only the attributes it names, and every other attribute keeps its profile value.
      List<ResourceAttribute> attrList = ResourceType.getProfile(crsFactory.getResourceTypeEntity(
              crsFactory.create(ResourceLiterals.NAME.name(), typeName)).getAttributes());

      for (ResourceAttribute attr : attrList)
      {
         String attrName = attr.getName();
         // SPFILE is set only when pfile is not null; otherwise it keeps its profile value.
         // IO_MEMORY is always written, even for zero or a negative value.
         if (attrName.equalsIgnoreCase(ResourceLiterals.NAME.name()))
            attr.setValue(m_name);
         else if (attrName.equalsIgnoreCase(ResourceLiterals.TYPE_ATTR.toString()))
            attr.setValue(typeName);
         else if (attrName.equalsIgnoreCase(ResourceType.IOServer.SPFILE.name()) && pfile != null)
            attr.setValue(pfile);
         else if (attrName.equalsIgnoreCase(ResourceType.IOServer.IO_MEMORY.name()))
            attr.setValue(String.valueOf(iomem));
         else if (attrName.equalsIgnoreCase(ResourceType.LocalResource.VERSION.name()))
            attr.setValue(version.toString());
         else if (attrName.equalsIgnoreCase(ResourceType.IOServer.ACTIONS.name()))
            // the type holds the action names; the resource allows them to the CRS user
            attr.setValue(crsFactory.createActionsAttr(m_name, null, attr.getValue()));
         else
            continue;
         // Reached only for attributes that were changed, because continue skips the ones left
         // alone.
         Trace.out("SETTING: " + attrName + "=" + attr.getValue());
      }

      // START_DEPENDENCIES first; the later attributes win over the profile's empty ones
      List<ResourceAttribute> depAttrs = new ArrayList<ResourceAttribute>();
      // With the group, the dependencies are built from every registered storage listener;
      // getASMListeners() returns null when there are none, and the helper then builds both lists
      // empty.
      if (Cluster.useASMGrp())
         createIOSDepAttrsHelper(depAttrs, getASMListeners(), null, true, true);
      else
         depAttrs.add(crsFactory.create(ResourceLiterals.START_DEPENDENCIES.name(), ""));
      // Example: with the group and no lsnr, nothing is added here; without the group and no lsnr,
      // the default listener's resource name becomes a weak start dependency.
      if (lsnr != null || !Cluster.useASMGrp())
      {
         String lsnrName = (lsnr != null) ? lsnr.getName()
                                          : ListenerImpl.getResourceName(ResourceLiterals.LISTENER.name());
         // Index 0 is START_DEPENDENCIES in both branches, because addDepAttrs adds the dependency
         // attribute before its hint and the start pair before the stop pair.
         ResourceDependency.updateDependencyAttr(depAttrs.get(0),
                 crsFactory.create(ResourceType.Listener.NAME.name(), lsnrName),
                 ResourceDependency.DepType.WEAK_DEP, true);
      }
      attrList.addAll(depAttrs);

      // The full attribute list is registered as one resource, created under the CRS user ACL.
      m_crsResource = (CRSResourceImpl) crsFactory.create(CRSEntity.Type.Resource, attrList,
                                                          ResourceType.ACL_CREATOR.CRS_USER);
   }

   /**
    * Adds the start and stop dependency attributes on the registered storage listeners; when
    * bAdd is not set, the listener that resAttr names is left out (it is being removed).
    */
   void createIOSDepAttrsHelper(List<ResourceAttribute> attrList, ResourceAttribute resAttr, boolean bAdd)
      throws ASMException
   {
      // When bAdd is false, the listener whose name equals resAttr's value is left out of both the
      // start and the stop dependencies.
      createIOSDepAttrsHelper(attrList, getASMListeners(), bAdd ? null : resAttr, true, true);
   }

   void createIOSDepAttrsHelper(List<ResourceAttribute> attrList, List<Listener> asmLsnrList,
                                boolean inclStartDep, boolean inclStopDep) throws ASMException
   {
      // Nothing is excluded; the caller chooses the listener list and which dependency kinds to
      // build.
      createIOSDepAttrsHelper(attrList, asmLsnrList, null, inclStartDep, inclStopDep);
   }

   /**
    * Listeners on a mandatory storage network become hard (and pull-up) dependencies, the others
    * weak ones; the type's templates are filled with both lists.
    */
   private void createIOSDepAttrsHelper(List<ResourceAttribute> attrList, List<Listener> asmLsnrList,
                                        ResourceAttribute resAttrToRemove, boolean inclStartDep,
                                        boolean inclStopDep) throws ASMException
   {
      String resNameToRemove = (resAttrToRemove == null) ? "" : resAttrToRemove.getValue();
      List<String> weakLsnrs = new ArrayList<String>();
      List<String> hardLsnrs = new ArrayList<String>();
      try
      {
         if (asmLsnrList != null)
         {
            for (Listener lsnr : asmLsnrList)
            {
               // The listener being removed is dropped before it is classified, so it appears in
               // neither list.
               if (resNameToRemove.equals(lsnr.getName()))
                  continue;
               ASMNetworkImpl asmnet = (ASMNetworkImpl) lsnr.asmnetwork();
               // A listener with no storage network, or with a network that is not MANDATORY,
               // becomes weak. Example: A on a MANDATORY network and B with no network give
               // hardasmlsnr "A" and weakasmlsnr "B".
               if (asmnet != null && asmnet.depType() == ASMNetwork.DepType.MANDATORY)
                  hardLsnrs.add(lsnr.getName());
               else
                  weakLsnrs.add(lsnr.getName());
            }
         }
         Map<String, RTEArg> argMap = new HashMap<String, RTEArg>();
         // Each list goes to the template as a single comma-joined ResList argument; an empty list
         // gives an empty joined string.
         argMap.put("weakasmlsnr", new RTEArg("weakasmlsnr", RTEArg.RTEArgType.ResList,
                                              new String[] {String.join(",", weakLsnrs)}));
         argMap.put("hardasmlsnr", new RTEArg("hardasmlsnr", RTEArg.RTEArgType.ResList,
                                              new String[] {String.join(",", hardLsnrs)}));
         // Each requested kind adds two attributes: the evaluated dependency value and its
         // internal hint.
         if (inclStartDep)
            addDepAttrs(attrList, ResourceLiterals.START_DEPENDENCIES, ResourceLiterals.START_DEPENDENCIES_RTE_INTERNAL,
                        ResourceType.IOServer.START_DEPENDENCIES_TEMPLATE.toString(), argMap);
         if (inclStopDep)
            addDepAttrs(attrList, ResourceLiterals.STOP_DEPENDENCIES, ResourceLiterals.STOP_DEPENDENCIES_RTE_INTERNAL,
                        ResourceType.IOServer.STOP_DEPENDENCIES_TEMPLATE.toString(), argMap);
      }
      catch (ListenerException | RTENativeException | CRSException e)
      {
         throw new ASMException(e);
      }
   }

   private void addDepAttrs(List<ResourceAttribute> attrList, ResourceLiterals depAttr, ResourceLiterals hintAttr,
                            String template, Map<String, RTEArg> argMap) throws CRSException
   {
      CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
      // The template is evaluated for this resource's name with the two listener arguments and an
      // empty extra map; the value and the hint both come from the one result.
      RTENativeResult result = crsFactory.rteEvalAttrValue(template, argMap, null,
                                                           new HashMap<String, String>(), m_name);
      Trace.out(depAttr.name() + " is %s", result.getAttrValue());
      attrList.add(crsFactory.create(depAttr.name(), result.getAttrValue()));
      attrList.add(crsFactory.create(hintAttr.name(), result.getAttrValueHint()));
   }

   /**
    * Returns null rather than an empty list when no storage listener is registered; callers must
    * handle null.
    */
   private static List<Listener> getASMListeners() throws ASMException
   {
      try
      {
         return NodeAppsFactory.getInstance().getASMListeners();
      }
      catch (NotExistsException e)
      {
         Trace.out("There is no ASM listener registered. Not an error");
         return null;
      }
      catch (ListenerException e)
      {
         throw new ASMException(e);
      }
   }

   /**
    * The cast gives access to attribute reads, updates and the start and stop calls that take
    * attributes.
    */
   private CRSResourceImpl resource() throws NotExistsException, ASMException
   {
      return (CRSResourceImpl) crsResource();
   }

   @Override
   public int getCount() throws ASMException
   {
      try
      {
         String countStr = resource().getAttribute(ResourceType.IOServer.CARDINALITY.name()).getValue();
         // The HUB_SIZE placeholder maps to -1 and any other value is parsed, for example "3"
         // gives 3; a value that is neither makes parseInt throw NumberFormatException, which the
         // catch does not wrap.
         return countStr.equals(HUB_SIZE) ? -1 : Integer.parseInt(countStr);
      }
      catch (CRSException | NotExistsException e)
      {
         throw new ASMException(e);
      }
   }

   @Override
   public void setCount(int count) throws ASMException
   {
      // Delegates with force set to false.
      setCount(count, false);
   }

   /** Valid counts are -1 (every hub node) and 1..1024. */
   @Override
   public void setCount(int count, boolean force) throws ASMException
   {
      // Example: 0 and -2 are rejected as too small, 1025 as too large, and -1 is written as
      // HUB_SIZE.
      if (count <= 0 && count != -1)
         throw new ASMException(PrCaMsgID.TOO_SMALL_COUNT_FOR_ASM, count);
      if (count > 1024)
         throw new ASMException(PrCaMsgID.TOO_LARGE_COUNT_FOR_ASM, count);
      try
      {
         // force is passed through to the CRS update of CARDINALITY.
         resource().update(force, new ResourceAttribute[] {CRSFactoryImpl.getInstance().create(
                 ResourceType.IOServer.CARDINALITY.name(), count == -1 ? HUB_SIZE : String.valueOf(count))});
      }
      catch (CRSException | NotExistsException e)
      {
         throw new ASMException(e);
      }
   }

   /** Without options this is a plain start; without nodes it starts wherever the CRS places it. */
   @Override
   public void start(List<Node> nodes, List<StartOptions> options)
      throws AlreadyRunningException, CompositeOperationException, SoftwareModuleException
   {
      // With no options, the inherited start methods are used: all placements when nodes is null
      // or empty, otherwise the listed nodes.
      if (options == null || options.isEmpty())
      {
         if (nodes == null || nodes.isEmpty())
            start();
         else
            start(nodes);
         return;
      }
      try
      {
         // The options are joined with spaces into the USR_ORA_OPEN_MODE value and sent with this
         // start only.
         ResourceAttribute[] attrs = {CRSFactoryImpl.getInstance().create(
                 ResourceType.LocalASM.USR_ORA_OPEN_MODE.name(),
                 Utils.getEnumString(options.toArray(new StartOptions[options.size()]), " "))};
         if (nodes == null || nodes.isEmpty())
            resource().start(attrs);
         else
            resource().start(nodes, attrs);
      }
      catch (CRSException | NotExistsException e)
      {
         throw new SoftwareModuleException(e);
      }
   }

   @Override
   public void stop(List<Node> nodes, List<StopOptions> options, boolean force)
      throws AlreadyStoppedException, CompositeOperationException, SoftwareModuleException
   {
      // With no options, the inherited stop methods are used, with the same node rule as start().
      if (options == null || options.isEmpty())
      {
         if (nodes == null || nodes.isEmpty())
            stop(force);
         else
            stop(nodes, force);
         return;
      }
      try
      {
         // The stop options are joined with spaces into USR_ORA_STOP_MODE and sent with this stop
         // only.
         ResourceAttribute[] attrs = {CRSFactoryImpl.getInstance().create(
                 ResourceType.LocalASM.USR_ORA_STOP_MODE.name(),
                 Utils.getEnumString(options.toArray(new StopOptions[options.size()]), " "))};
         if (nodes == null || nodes.isEmpty())
            resource().stop(force, attrs);
         else
            resource().stop(nodes, force, attrs);
      }
      catch (CRSException | NotExistsException e)
      {
         throw new SoftwareModuleException(e);
      }
   }

   @Override
   public void stop(ArrayList<StopOptions> options, boolean force)
      throws AlreadyStoppedException, CompositeOperationException, SoftwareModuleException
   {
      // A null node list stops the resource wherever it runs.
      stop(null, options, force);
   }

   @Override
   public void relocate(Node node) throws NotRunningException, RelocateException
   {
      // A null target lets relocate(Node, Node) leave the choice of node to the CRS.
      relocate(node, null);
   }

   /** Moves the instance running on node to targetNode (to a node the CRS picks when null). */
   @Override
   public void relocate(Node node, Node targetNode) throws NotRunningException, RelocateException
   {
      try
      {
         // The saved NAME attribute is used to fetch the resource as a relocatable entity.
         CRSResourceImpl res = CRSFactoryImpl.getInstance().getRelocatable(m_nameAttr);
         // The instance must be running on the source node, matched by node.toString(); otherwise
         // NotRunningException is thrown before any relocation is attempted.
         if (!res.isRunning(node.toString()))
            throw new NotRunningException(PrCrMsgID.CRS_RELOCATE_NOT_RUNNING_ON_NODE, m_name, node);
         if (targetNode == null)
            res.relocate(node);
         else
            res.relocate(node, targetNode);
      }
      catch (RelocateException e)
      {
         // A RelocateException from the CRS is passed on unchanged; only CRS and lookup failures
         // are wrapped into RES_RELOCATE_FAILED.
         throw e;
      }
      catch (CRSException | NotExistsException e)
      {
         throw new RelocateException(PrCrMsgID.RES_RELOCATE_FAILED, e, m_name, e.getMessage());
      }
   }

   @Override
   public void remove(boolean force) throws AlreadyRunningException, ASMException
   {
      try
      {
         // A failure becomes ASM_REMOVE_FAILED with both the resource name and the user-assigned
         // name.
         super.remove(force);
      }
      catch (SoftwareModuleException e)
      {
         throw new ASMException(PrCaMsgID.ASM_REMOVE_FAILED, e, getName(), getUserAssignedName());
      }
   }

   /** The running instances; AlreadyStoppedException when none runs. */
   @Override
   public List<IOServerInstance> instances() throws AlreadyStoppedException, ASMException
   {
      List<IOServerInstance> insts;
      try
      {
         // Only instances that the running-resource filter matches are collected.
         insts = getInstances(FilterFactoryImpl.getFilter4RunningResource(resource(), null));
      }
      catch (CRSException | NotExistsException e)
      {
         throw new ASMException(PrCaMsgID.GET_ASMINSTANCE_LIST_FAILED, e, getUserAssignedName());
      }
      // An empty result becomes AlreadyStoppedException, so this method never returns an empty
      // list.
      if (insts.isEmpty())
         throw new AlreadyStoppedException(PrCaMsgID.NO_RUNNING_ASMINSTANCE, getUserAssignedName());
      return insts;
   }

   /** Every configured instance, running or not. */
   @Override
   public List<IOServerInstance> allInstances() throws ASMException
   {
      try
      {
         // Matches every instance of the resource by NAME; unlike instances(), the list may be
         // empty.
         return getInstances(CRSFactoryImpl.getInstance().getFilter(Filter.Comparator.EQ,
                                                                    ResourceLiterals.NAME.name(), m_name));
      }
      catch (CRSException e)
      {
         throw new ASMException(PrCaMsgID.GET_ASMINSTANCE_LIST_FAILED, e, getUserAssignedName());
      }
   }

   private List<IOServerInstance> getInstances(Filter filter) throws CRSException, ASMException
   {
      // These three attributes are read for each instance: its last node, its instance name and
      // its state.
      String nodeAttr = ResourceLiterals.CRS_LAST_SERVER.toString();
      String instAttr = ResourceType.IOServer.USR_ORA_INST_NAME.name();
      String stateAttr = ResourceLiterals.STATE_ATTR_NAME.toString();
      // evaluated, so that each instance's name is the one of its node
      Map<String, Map<String, String>> resultData = CRSFactoryImpl.getInstance().searchEntities(
              CRSEntity.Type.ResourceInstance, true, filter, nodeAttr, instAttr, stateAttr);
      List<IOServerInstance> insts = new ArrayList<IOServerInstance>();
      try
      {
         ServerFactoryImpl sfImpl = ServerFactoryImpl.getInstance();
         // Each map key is the resource-instance ID and becomes the ID of the instance object.
         for (Map.Entry<String, Map<String, String>> ri : resultData.entrySet())
         {
            Map<String, String> result = ri.getValue();
            String nodeName = result.get(nodeAttr);
            Trace.out("riID=" + ri.getKey() + ", instName=" + result.get(instAttr) + ", nodeName=" + nodeName +
                      ", state=" + result.get(stateAttr));
            // an instance that never ran has no node yet
            Node node = (nodeName == null || nodeName.isEmpty()) ? null : sfImpl.getNode(nodeName, false);
            // The node may be null; state and instance name are passed through exactly as the
            // search returned them.
            insts.add(new IOServerInstanceImpl(ri.getKey(), result.get(instAttr), node, result.get(stateAttr)));
         }
      }
      catch (NodeException | ServerException e)
      {
         throw new ASMException(PrCaMsgID.GET_ASMINSTANCE_LIST_FAILED, e, getUserAssignedName());
      }
      return insts;
   }

   /**
    * This is also the only NAME value that the constructor accepts.
    */
   public static String getResourceName()
   {
      return RES_NAME;
   }
}
