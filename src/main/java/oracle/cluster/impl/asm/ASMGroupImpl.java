/*
 * Wraps the Clusterware resource group that holds the ASM resources, keeping the inherited
 * m_crsResourceGroup handle as the state that every other method reads or updates. The constructor
 * checks the name attribute against the fixed group name. It then looks the group up and leaves
 * the handle unassigned when the group is not registered, so create must run before the accessors
 * in that case. The create method copies the group type's static profile, overrides NAME, TYPE,
 * CARDINALITY and VERSION, and adds AUTO_START when an OCR location is on ASM. It adds listener
 * dependency attributes and registers the group. Start and stop dependency values are produced by
 * evaluating the type's templates with one "crslistener" argument, which holds a comma-joined
 * listener list. The remaining methods each build a small attribute list and push it with update,
 * or delegate to the superclass.
 */
package oracle.cluster.impl.asm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Pattern;

import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.ASMGroup;
import oracle.cluster.common.ManageableEntityException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.crs.CRSResourceGroup;
import oracle.cluster.crs.RelocateException;
import oracle.cluster.impl.common.SoftwareModuleImpl;
import oracle.cluster.impl.crs.CRSEntity;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.CRSResourceGroupImpl;
import oracle.cluster.impl.crs.CRSResourceImpl;
import oracle.cluster.impl.crs.ResourceAttribute;
import oracle.cluster.impl.crs.ResourceDependency;
import oracle.cluster.impl.crs.ResourceGroupType;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourcePermissionsImpl;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.impl.crs.cops.RTEArg;
import oracle.cluster.impl.crs.cops.RTENativeException;
import oracle.cluster.impl.crs.cops.RTENativeResult;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.nodeapps.ListenerException;
import oracle.cluster.nodeapps.NodeAppsFactory;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCrMsgID;
import oracle.cluster.resources.PrCtMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.NotRunningException;
import oracle.ops.mgmt.cluster.ClusterInfo;
import oracle.ops.mgmt.cluster.ClusterInfoException;
import oracle.ops.mgmt.cluster.OCRInfo;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.nativesystem.NativeSystem;
import oracle.ops.mgmt.nativesystem.SystemFactory;
import oracle.ops.mgmt.nodeapps.NodeException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Clusterware ASM group as user would view it.
 * </p>
 * 
 * This is a group that only ASM resources can belong to.
 * </p>
 */

public class ASMGroupImpl extends SoftwareModuleImpl implements ASMGroup
  {

    /**
     * Primary key attribute for ASM group.
     */
    private ResourceAttribute m_nameAttr;

    /**
     * Constructs Clusterware ASM group object.
     * 
     * @param nameAttr primary key attribute for this group.
     */
    ASMGroupImpl(ResourceAttribute nameAttr) throws ASMException
      {
        // check nameAttr
        String attVal = nameAttr.getValue();
        // The only accepted name is the one returned by getResourceGroupName; any other value
        // fails with RES_ATTR_VALUE_INVALID, carrying the attribute name, the expected name and
        // the given value.
        if (!attVal.equals(getResourceGroupName()))
          {
            throw new ASMException(PrCrMsgID.RES_ATTR_VALUE_INVALID,
                                   ResourceGroupType.ASMGroup.NAME.name(),
                                   getResourceGroupName(),
                                   attVal);
          }

        // m_name is value of name attribute and it starts with ora.
        // m_displayName is the part after the first dot
        String[] values =
          attVal.split(Pattern.quote(String.valueOf('.')));
        // values[1] is read here and below, so the name must contain at least one dot. The split
        // uses Pattern.quote because String.split takes a regex, where a bare dot would match
        // every character.
        Trace.out("values.length is " + values.length + ", values[0]="
                  + values[0] + ", values[1]=" + values[1]);

        // set attribute info
        m_nameAttr = nameAttr;
        // m_name keeps the full attribute value. m_displayName is only the segment between the
        // first and second dot; for a value "a.b.c" the split gives ["a","b","c"] and the display
        // name is "b".
        m_name = attVal;
        m_displayName = values[1];

        // A missing registration is not an error here: NotExistsException is swallowed and the
        // handle stays unassigned, which is the state create relies on. Any other CRSException is
        // rethrown wrapped in ASMException.
        try
          {
            m_crsResourceGroup = (CRSResourceGroupImpl) CRSFactoryImpl
                                                          .getInstance()
                                                          .getResourceGroup(nameAttr);
          }
        catch (NotExistsException nee)
          {
            // let it pass
          }
        catch (CRSException cre)
          {
            throw new ASMException(cre);
          }
      }

    /**
     * Creates a Clusterware ASM group.
     * 
     * @param count initial cardinality of the ASM group; -1 means # of nodes in
     *            the cluster
     */
    void create(int count) throws AlreadyExistsException, ASMException
      {
        // Passes an empty list, which createDepAttrsForLsnrs turns into a dependency on the
        // default listener alone, not on no listener.
        create(count, new ArrayList());
      }

    /**
     * Creates a Clusterware ASM group.
     * 
     * @param count initial cardinality of the ASM group; -1 means # of nodes in
     *            the cluster
     */
    void create(int count, List<Listener> listeners)
      throws AlreadyExistsException, ASMException
      {
        // Steps run in a fixed order: reject an existing group, copy the type's static profile,
        // override key values, optionally add AUTO_START, append dependency attributes, and only
        // then register. The registered group becomes m_crsResourceGroup for all later calls.
        Trace.out("Create Cluster ASM group, Cardinality=" + count);

        try
          {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            // This NAME attribute carries the group type string and serves only as the key for
            // fetching the resource group type entity whose attributes supply the default profile.
            ResourceAttribute asmGroupTypeAttr =
              crsFactory.create(ResourceLiterals.NAME
                                                .name(),
                                ResourceLiterals.ASM_GROUP_TYPE
                                                .toString());

            // Check if the asmgroup exists while create is running
            if (crsFactory
                          .isRegistered(ResourceLiterals.ASM_GROUP_NAME
                                                                       .toString(),
                                        CRSEntity.Type.ResourceGroup))
              {
                // Registration is checked before any profile work, so an existing group fails fast
                // with ASMGROUP_ALREADY_EXISTS and nothing is registered twice.
                Trace.out("Forcing AlreadyExistsException for ora.asmgroup...");
                throw new AlreadyExistsException(PrCaMsgID.ASMGROUP_ALREADY_EXISTS);
              }

            // Get default profile from the ASM group resource type
            List<ResourceAttribute> attrList =
              crsFactory
                       .getResourceGroupTypeEntity(asmGroupTypeAttr)
                       .getAttributes();

            // strip out all dynamic attrs, and only keep static attrs
            attrList = ResourceType.getProfile(attrList);
            // Attribute names are matched case-insensitively, and at most one branch applies to
            // each attribute. Everything other than NAME, TYPE, CARDINALITY and VERSION keeps the
            // default value from the type profile.
            for (ResourceAttribute attr : attrList)
              {
                Trace.out("Profile:" + attr.getName() + "=" + attr.getValue());
                if (attr.getName()
                        .equalsIgnoreCase(ResourceLiterals.NAME
                                                              .name()))
                  {
                    attr.setValue(ResourceLiterals.ASM_GROUP_NAME
                                                                 .toString());
                    Trace.out("SETTING:" + attr.getName() + "=" + attr.getValue());
                  }
                else
                  {
                    if (attr.getName()
                            .equalsIgnoreCase(ResourceLiterals.TYPE
                                                                  .name()))
                      {
                        attr.setValue(ResourceLiterals.ASM_GROUP_TYPE
                                                                     .toString());
                        Trace.out("SETTING:" + attr.getName() + "=" + attr.getValue());
                      }
                    else
                      {
                        if (attr.getName()
                                .equalsIgnoreCase(ResourceGroupType.ASMGroup.CARDINALITY
                                                                                         .name()))
                          {
                            // A count of -1 is stored as the literal placeholder %CRS_HUB_SIZE%,
                            // not as a number. For example, count 3 is stored as "3", while -1
                            // stores the placeholder, which getCount later maps back to -1.
                            if (count == -1)
                              attr.setValue("%CRS_HUB_SIZE%");
                            else
                              attr.setValue(String.valueOf(count));
                            Trace.out("SETTING:" + attr.getName() + "=" + attr.getValue());
                          }
                        else
                          {
                            // VERSION is filled from a freshly constructed Version, converted to
                            // its string form.
                            if (attr.getName()
                                    .equalsIgnoreCase(ResourceGroupType.ClusterResourceGroup.VERSION
                                                                                                    .name()))
                              {
                                // Set version
                                attr.setValue((new Version()).toString());
                              }
                          }
                      }
                  }
              }

            // AUTO_START=ALWAYS is appended to the profile only when isOCRonASM finds an OCR
            // location on ASM; otherwise the profile is left without this extra attribute.
            if (isOCRonASM()) {
                Trace.out("Set AUTO_START=always as OCR is on ASM and near-ASM enabled");
                attrList.add(crsFactory.create(ResourceType.LocalResource.AUTO_START.name(), CRSResource.AutoStart.ALWAYS.toString()));
            }

            // set defaultlisten dependency
            createDepAttrsForLsnrs(attrList, listeners);

            // Register core resource profile, and do a runtime eval:
            m_crsResourceGroup =
              (CRSResourceGroupImpl) crsFactory
                                              .create(CRSEntity.Type.ResourceGroup,
                                                      attrList,
                                                      ResourceType.ACL_CREATOR.CRS_USER);
            // on non-Unix systems, re-apply the group's permissions
            if (!(new SystemFactory()).CreateSystem().isUnixSystem())
            {
                      // Only when the native system reports a non-Unix platform, the permissions
                      // of the just-registered group are read back and written again through
                      // setPermissions.
                      ResourcePermissionsImpl perm = (ResourcePermissionsImpl) m_crsResourceGroup.getPermissions();
                      m_crsResourceGroup.setPermissions(perm);
            }
          }
        catch (CRSException e)
          {
            // Any CRSException from the lookup, the profile edits or the registration is reported
            // as ASMGROUP_CREATE_FAILED, with the user-assigned name and the name attribute value
            // as message arguments.
            throw new ASMException(PrCaMsgID.ASMGROUP_CREATE_FAILED,
                                   e,
                                   new Object[]
                                       {
                                           getUserAssignedName(),
                                           m_nameAttr.getValue()
                                       });
          }
      }

    /**
     * Helper function to identify if OCR is on ASM.
     *
     * @return true, if OCR on ASM, else false
     */
    boolean isOCRonASM() throws ASMException
      {
        // The result starts false and turns true at the first OCR path on ASM, so an empty path
        // array yields false.
        boolean isOCRonASM = false;
        String[] ocrLocationPaths;

        // Get the OCR locations from ClusterInfo
        try {
            // A failure to read the OCR locations for the current Version is reported as
            // CLUSTERASM_OCRONASM_CHECK_FAIL, not returned as false.
            OCRInfo ocrInfo = (OCRInfo) ClusterInfo.getOCRLocations(new Version());
            ocrLocationPaths = ocrInfo.getPaths();
        }
        catch (ClusterInfoException cie) {
            throw new ASMException(PrCaMsgID.CLUSTERASM_OCRONASM_CHECK_FAIL, cie,
        	                   new Object[] { getUserAssignedName(),
                                                  m_nameAttr.getValue()});

        }

        NativeSystem system = (new SystemFactory()).CreateSystem();
        // The loop stops at the first match. With paths [p1, p2] where only p2 is on ASM, both
        // paths are checked and the method returns true.
        for (int i = 0; i < ocrLocationPaths.length; i++) {
            Trace.out("ocrLocationPaths["+i+"]=" + ocrLocationPaths[i]);
            if(system.isPathOnASM(ocrLocationPaths[i])) {
                Trace.out("ocrLocationPaths["+i+"] is on ASM");
                isOCRonASM = true;
                break;
            }
        }
        return isOCRonASM;
    }

    /**
     * helper to create defaultlistener attribute to be used in
     * DEPENDENCY_START and DEPENDENCY_STOP attribute of the ora.asm resource.
     * THIS METHOD SHOULD NOT BE CALLED IN NEAR-ASM MODE. CALLERS SHOULD CONDUCT
     * CHECKING ACCORDINGLY.
     *
     * @param attrList resource attributes for ora.asm. NULL is allowed.
     * @param add      add or replace the defaultlistener with the resource
     *                 associated with resAttr.
     * @throws ASMException
     * @returns none
     */
    void createASMGrpDepAttrsHelper(List<ResourceAttribute> attrList,
                                         ResourceAttribute resAttr,
                                         boolean add)
        throws ASMException {
        // With add true, resAttr is ignored and both start and stop dependencies are rebuilt from
        // the current listeners. With add false, resAttr names the listener resource to leave out
        // of both lists.
        if (add) {
            createASMGrpDepAttrsHelper(attrList, true, true);
        }
        else {
            // remove
            createASMGrpDepAttrsHelper(attrList, resAttr, true, true);
        }
    }

    /**
     * helper to create start and stop dep of ora.asm.
     *
     * @param attrList resource attributes for ora.asm. NULL is allowed.
     * @param canStart true if this function needs to create start depedency.
     * @param canStop  true if this function needs to create stop dependency.
     * @throws ASMException
     * @returns none
     */
    void createASMGrpDepAttrsHelper(List<ResourceAttribute> attrList,
                                         boolean canStart,
                                         boolean canStop)
        throws ASMException {
        // A null removal target means no listener is excluded.
        createASMGrpDepAttrsHelper(attrList, null, canStart, canStop);
    }

    /**
     * helper to create start and stop dep of ora.asm.
     *
     * @param attrList resource attributes for ora.asm. NULL is allowed.
     * @param resAttrToRemove the resource to remove from the dependency
     * @param canStart true if this function needs to create start depedency.
     * @param canStop  true if this function needs to create stop dependency.
     * @throws ASMException
     * @returns none
     */
    void createASMGrpDepAttrsHelper(List<ResourceAttribute> attrList,
                                         ResourceAttribute resAttrToRemove,
                                         boolean canStart,
                                         boolean canStop) throws ASMException {

        // Finds the CRS home and its owning user, then keeps only listeners that are on network
        // number 1, run from the CRS home and owned by that same user. The 5-argument overload
        // then turns those into dependency attributes.
        try {
            Util utl = new Util();
            String crsHome = utl.getCRSHome();
            String crsowner = utl.getOracleUser(crsHome, null);

            Trace.out("Get crs user %s", crsowner);

            List<Listener>  lsnrList = null;
            List<Listener>  crsLsnrList = new ArrayList<Listener>();
            lsnrList = NodeAppsFactory.getInstance().getListeners();

            // A null or empty listener list leaves crsLsnrList empty. The next overload still
            // writes dependencies naming the default listener.
            if (lsnrList != null && lsnrList.size() != 0) {
                for (Listener lsnr : lsnrList) {
                    // Listeners on any network other than number 1 are skipped without further
                    // checks.
                    boolean isDefaultLsnr =
                            (lsnr.network().getNumber() == 1);

                    // Only need to make sure the default listener is exisitng.
                    if (!isDefaultLsnr) {
                        continue;
                    }

                    ResourcePermissionsImpl perm =
                            (ResourcePermissionsImpl)lsnr.crsResource().getPermissions();
                    String owner = perm.getOwner();
                    String ohome = lsnr.getOracleHome();
                    Trace.out("Current ORACLE_HOME: %s", ohome);

                    // Both conditions must hold: the listener's Oracle home must equal the CRS
                    // home value, and its resource owner must equal the CRS owner found above.
                    if (ohome.equals(ResourceLiterals.CRS_HOME_VALUE.toString()) &&
                        owner.equals(crsowner)) {
                        crsLsnrList.add(lsnr);
                    }
                }
            }

            createASMGrpDepAttrsHelper(attrList, crsLsnrList, resAttrToRemove, canStart, canStop);
       }
        catch (NotExistsException nee) {
            // NotExistsException from any step ends the method quietly with no attributes added;
            // the remaining failure types are each wrapped in ASMException.
            Trace.out("There is no asm listener registered. Not an error");
        }
        catch(ListenerException lse)  {
            throw new ASMException(lse);
        }
       catch(SoftwareModuleException sme)  {
            throw new ASMException(sme);
       }
       catch(CRSException crse)  {
            throw new ASMException(crse);
       }
       catch (UtilException ue) {
           throw new ASMException(ue);
       }
    }

    /**
     * helper to create start and stop dep of ora.asm.
     *
     * @param attrList resource attributes for ora.asm. NULL is allowed.
     * @param crsLsnrList the list of asm listeners.
     * @param resAttrToRemove the resource to remove from the dependency
     * @param canStart true if this function needs to create start depedency.
     * @param canStop  true if this function needs to create stop dependency.
     * @throws ASMException
     * @returns none
     */
    void createASMGrpDepAttrsHelper(List<ResourceAttribute> attrList,
                                         List<Listener> crsLsnrList,
                                         ResourceAttribute resAttrToRemove,
                                         boolean canStart,
                                         boolean canStop) throws ASMException {

        Trace.out("Calling createASMGrpDepAttrs");

        // When neither dependency is requested, nothing is evaluated and attrList is left
        // unchanged.
        if (!canStart && !canStop) {
            return;
        }

        try {
            ASMFactoryImpl.getInstance();
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            Map<String, RTEArg> argMap = new HashMap<String, RTEArg>();
            Map<String, String> condMap = new HashMap<String, String>();

            // name of the default listener resource
            String defaultLsnr = "ora." +
                                 ResourceLiterals.LISTENER.name() + '.' +
                                 ResourceLiterals.LSNR.toString();

            // A null removal target becomes an empty string, so the per-listener comparison below
            // needs no null check.
            String resNameToRemove = (resAttrToRemove == null) ? "" :
            	    resAttrToRemove.getValue();
            // The builder is seeded with the default listener name, so that name is always first
            // and cannot be excluded. For example, listeners [default, L2, L3] with L3 to remove
            // give "default,L2".
            StringBuilder lsnrSB = new StringBuilder(defaultLsnr);
            if (crsLsnrList != null) {
                for (Listener lsnr : crsLsnrList) {

                    // exclude the resource to remove
                    if (resNameToRemove.equals(lsnr.getName())) {
                        continue;
                    }

                    // Default Listener is always there, do not need to be added agian
                    if (lsnr.getName().equals(defaultLsnr)) {
                        continue;
                    }
                    lsnrSB.append("," + lsnr.getName());
                }
            }
            // The comma-joined names become the single value of the ResList argument passed to
            // both template evaluations.
            String crsLsnrStr = ((lsnrSB == null) ? "" : lsnrSB.toString());
            try {
                argMap.put("crslistener",
                           new RTEArg("crslistener",
                                          RTEArg.RTEArgType.ResList,
                                          new String[]
                                              {crsLsnrStr }));

            }
            catch (RTENativeException rtee) {
                // Failure to build the RTE argument is wrapped in ASMException before any
                // dependency is evaluated.
                throw new ASMException(rtee);
            }

            try {
                // START_DEPENDENCIES
                if (canStart) {
                    // The start template is evaluated with the crslistener argument, an empty
                    // condition map and the group name. Both the evaluated value and its hint are
                    // stored, under START_DEPENDENCIES and START_DEPENDENCIES_RTE_INTERNAL.
                    String template =
                            ResourceGroupType.ASMGroup.START_DEPENDENCIES_TEMPLATE.toString();
                    RTENativeResult result =
                       CRSFactoryImpl.getInstance()
                                                  .rteEvalAttrValue(template,
                                                                    argMap,
                                                                    null,
                                                                    condMap, m_nameAttr.getValue());
                    String dep = result.getAttrValue();
                    String depHint = result.getAttrValueHint();

                    Trace.out("START_DEPENDENCIES is %s", dep);
                    Trace.out("START_DEPENDENCIES_RTE_INTERNAL is %s", depHint);
                    attrList
                           .add(crsFactory
                                          .create(ResourceLiterals.START_DEPENDENCIES
                                                                                     .name(),
                                                  dep));
                    attrList
                           .add(crsFactory
                                          .create(ResourceLiterals.START_DEPENDENCIES_RTE_INTERNAL
                                                                                                  .name(),
                                                  depHint));
                }

                // STOP_DEPENDNECIES
                if (canStop) {
                    // Stop values default to empty strings and evaluation is skipped when the stop
                    // template is blank. The two STOP attributes are still appended in that case,
                    // with empty values.
                    String dep = "";
                    String depHint = "";
                    String template =
                            ResourceGroupType.ASMGroup.STOP_DEPENDENCIES_TEMPLATE.toString();

                    if (!(template.trim().equals(""))) {
                        RTENativeResult result =
                                CRSFactoryImpl.getInstance()
                                                .rteEvalAttrValue(template,
                                                                  argMap,
                                                                  null,
                                                                  condMap, m_nameAttr.getValue());
                        dep = result.getAttrValue();
                        depHint = result.getAttrValueHint();
                    }


                    Trace.out("STOP_DEPENDENCIES is %s", dep);
                    Trace.out("STOP_DEPENDENCIES_RTE_INTERNAL is %s", depHint);
                    attrList
                            .add(crsFactory
                                           .create(ResourceLiterals.STOP_DEPENDENCIES
                                                                                      .name(),
                                                   dep));
                    attrList
                            .add(crsFactory
                                           .create(ResourceLiterals.STOP_DEPENDENCIES_RTE_INTERNAL
                                                                                                   .name(),
                                                   depHint));
                }

            }
            catch (CRSException crse) {
                Trace.out(crse);
                throw new ASMException(crse);
            }

        }
        catch (SoftwareModuleException se) {
            throw new ASMException(se);
        }
         catch (CRSException ae)  {
                    throw new ASMException(ae);
        }
    }


    @Override
    public void enable() throws ASMException
      {
        setEnableFlag(ResourceLiterals.ENABLED_VALUE.toString());
      }

    @Override
    public void disable() throws ASMException
      {
        setEnableFlag(ResourceLiterals.DISABLED_VALUE.toString());
      }

    /**
     * ENABLED is set to the given flag and DEBUG to the opposite value. A flag equal to the
     * disabled value sets DEBUG to the enabled value. Any other string, including the enabled
     * value, sets DEBUG to the disabled value.
     */
    public void setEnableFlag(String enableFlag) throws ASMException
      {
        try
          {
            List<ResourceAttribute> attrList =
              new ArrayList<ResourceAttribute>();
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            attrList
                    .add(crsFactory
                                   .create(ResourceType.LocalResource.ENABLED
                                                                             .name(),
                                           enableFlag));
            if (enableFlag
                          .equals(ResourceLiterals.DISABLED_VALUE
                                                                 .toString()))
              {
                attrList
                        .add(crsFactory
                                       .create(ResourceLiterals.DEBUG
                                                                         .toString(),
                                               ResourceLiterals.ENABLED_VALUE
                                                                             .toString()));
              }
            else
              {
                attrList
                        .add(crsFactory
                                       .create(ResourceLiterals.DEBUG
                                                                         .toString(),
                                               ResourceLiterals.DISABLED_VALUE
                                                                              .toString()));
              }
            // Both attributes go in one forced update, so ENABLED and DEBUG change together.
            m_crsResourceGroup.update(true,
                                      attrList
                                              .toArray(new ResourceAttribute[attrList
                                                                                     .size()]));
          }
        catch (CRSException cre)
          {
            throw new ASMException(cre);
          }
      }

    /**
     * Gets configured cardinality of server pool.
     */
    @Override
    public int getCount() throws ASMException
      {
        // -1 is returned for the %CRS_HUB_SIZE% placeholder, which mirrors how create and setCount
        // store -1. Any other value is parsed with Integer.valueOf, so a non-numeric value raises
        // NumberFormatException.
        int count = -1;
        try
          {
            String countStr =
                    m_crsResourceGroup
                                       .getAttribute(ResourceGroupType.ASMGroup.CARDINALITY
                                                                                                  .name())
                                       .getValue();
            if (!(countStr.equals("%CRS_HUB_SIZE%")))
                  {
                    count = Integer.valueOf(countStr);
                  }
          }
        catch (CRSException cre)
          {
            throw new ASMException(cre);
          }
        return count;
      }

    /**
     * Sets configured cardinality of server pool. To avoid admin error,
     * Clusterware does not allow to set Cardinality to 1.
     */
    @Override
    public void setCount(int count) throws ASMException
      {
        // Delegates with force false, so a count of 1 is rejected on this path.
        this.setCount(count,false);
      }

    @Override
    public void setCount(int count,boolean forceFlag) throws ASMException
      {
        Trace.out("In ASMFGroupImpl.setCount() with count=" + count + " and forceFlag=" + forceFlag);
        // Accepted counts are -1, 1 only with forceFlag, and 2 through 1024. For example, 0, -2,
        // or 1 without force give TOO_SMALL_COUNT_FOR_ASM_GROUP, and 1025 gives
        // TOO_LARGE_COUNT_FOR_ASM_GROUP.
        if ((count <= 0 && count != -1) || (count == 1 && forceFlag == false))
          {
            throw new ASMException(PrCaMsgID.TOO_SMALL_COUNT_FOR_ASM_GROUP,
                                   count);
          }
        else{
            if(count > 1024)
           {
            throw new ASMException(PrCaMsgID.TOO_LARGE_COUNT_FOR_ASM_GROUP,count);
           }
          }
        try
          {
            List<ResourceAttribute> attrList =
              new ArrayList<ResourceAttribute>();
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
            // As in create, -1 is written as the %CRS_HUB_SIZE% placeholder and any other count as
            // its decimal string.
            if (count == -1)
              attrList
                      .add(crsFactory
                                     .create(ResourceType.ClusterASM.CARDINALITY
                                                                                      .name(),
                                             "%CRS_HUB_SIZE%"));
            else
              attrList
                      .add(crsFactory
                                     .create(ResourceType.ClusterASM.CARDINALITY
                                                                                      .name(),
                                             String.valueOf(count)));

            m_crsResourceGroup.update(true,
                                      attrList
                                              .toArray(new ResourceAttribute[attrList
                                                                                     .size()]));
          }
        catch (CRSException cre)
          {
            throw new ASMException(cre);
          }
      }

    /**
     * Removes this resource group.
     */
    @Override
    public void remove(boolean force)
      throws AlreadyRunningException,
      ASMException
      {
        // call super.remove()
        try
          {
            // AlreadyRunningException from the superclass propagates unchanged; only
            // SoftwareModuleException is wrapped in ASMException.
            super.remove(force);
          }
        catch (SoftwareModuleException sme)
          {
            throw new ASMException(sme);
          }
      }

    /**
     * Gets the list of all critical resources. The sequence of resource
     * identifiers is spaced.
     */
    @Override
    public String getCriticalResources() throws ASMException
      {
        try
          {
            // Returns the raw attribute value, a space-separated list of resource names, without
            // splitting or validating it.
            String criticalRes =
                    m_crsResourceGroup
                                       .getAttribute(ResourceGroupType.ASMGroup.CRITICAL_RESOURCES
                                                                                                                  .name())
                                       .getValue();
            Trace.out("Critical resources for asmgroup is %s", criticalRes);
            return criticalRes;
          }
        catch (CRSException cre)
          {
            throw new ASMException(cre);
          }
      }

    @Override
    public void setCriticalResources(String criticalRes, boolean forceFlag)
      throws ASMException
      {
        try
          {
            // The whole CRITICAL_RESOURCES value is replaced with criticalRes as given, and
            // forceFlag is handed straight to update.
            List<ResourceAttribute> attrList =
              new ArrayList<ResourceAttribute>();
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            attrList
                    .add(crsFactory
                                   .create(ResourceGroupType.ASMGroup.CRITICAL_RESOURCES
                                                                                                  .name(),
                                           criticalRes));

            m_crsResourceGroup
                              .update(forceFlag,
                                      attrList
                                              .toArray(new ResourceAttribute[attrList
                                                                                     .size()]));
          }
        catch (CRSException cre)
          {
            throw new ASMException(cre);
          }
      }

    public void unsetCriticalResource(String resName, boolean forceFlag)
      throws ASMException
      {
        try
          {
            List<ResourceAttribute> attrList =
              new ArrayList<ResourceAttribute>();
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            String criticalResources =
                    m_crsResourceGroup
                                       .getAttribute(ResourceGroupType.ASMGroup.CRITICAL_RESOURCES
                                                                                                                  .name())
                                       .getValue();
            Trace.out("criticalResources are %s", criticalResources);

            // indexOf is a substring test, so the early return happens only when resName appears
            // nowhere in the string. For example, "ab" inside "xaby" passes this check, matches no
            // whole token below, and the value is rewritten unchanged.
            if (criticalResources.indexOf(resName) < 0)
              {
                Trace.out("%s is not critical resource of resource group %s",
                          resName,
                          m_name);
                return;
              }
            // The value is split on single spaces, and every token equal to resName is dropped.
            // For example, "r1 r2 r1" without r1 becomes "r2".
            String[] resArr = criticalResources.split(" ");
            StringBuilder newCRB = new StringBuilder();
            for (String res : resArr)
              {
                if (!(res.equals(resName)))
                  {
                    newCRB.append(res);
                    newCRB.append(" ");
                  }
              }
            // trim removes the trailing space left by the append loop; if every token was dropped,
            // the stored value is an empty string.
            String newCriticalRes = newCRB.toString().trim();
            attrList
                    .add(crsFactory
                                   .create(ResourceGroupType.ASMGroup.CRITICAL_RESOURCES
                                                                                                  .name(),
                                           newCriticalRes));

            m_crsResourceGroup
                              .update(forceFlag,
                                      attrList
                                              .toArray(new ResourceAttribute[attrList
                                                                                     .size()]));
          }
        catch (CRSException cre)
          {
            throw new ASMException(cre);
          }
      }

    /**
     * Gets the name of the Clusterware ASM group in CRS.
     */
    public static String getResourceGroupName()
      {
        // Fixed name of the group, used by the constructor to validate its name attribute and by
        // create for the NAME value.
        return ResourceLiterals.ASM_GROUP_NAME
                                              .toString();
      }

    @Override
    public CRSResourceGroup crsResourceGroup()
      throws NotExistsException,
      ASMException
      {
        try
          {
            // Delegates to the inherited lookup and converts SoftwareModuleException into
            // ASMException; NotExistsException passes through.
            Trace.out("calling parent's crsResourceGroup");
            return super.crsResourceGroup();
          }
        catch (SoftwareModuleException sme)
          {
            throw new ASMException(sme);
          }
      }

    /**
     * An util helper method to create attributes for name and dependencies,
     * for tasks like, create ASMGroup, setListeners.
     */
    protected void createDepAttrsForLsnrs(List<ResourceAttribute> attrList,
                                       List<Listener> listeners)
                             throws ASMException
    {
        // A null list yields an empty listener string. An empty list yields just the default
        // listener name. Otherwise the listener names are joined by commas, for example [L1, L2]
        // gives "L1,L2", and here the default listener is not added automatically.
        StringJoiner sjLsnrs = new StringJoiner(",");

        if (listeners == null)
        {
            sjLsnrs.add("");
        }
        else if (listeners.isEmpty())
        {
            final String defaultLsnr = "ora." +
                    ResourceLiterals.LISTENER.name() + '.' +
                    ResourceLiterals.LSNR.toString();
            sjLsnrs.add(defaultLsnr);
        }
        else
        {
            for (Listener lsnr : listeners)
            {
                sjLsnrs.add(lsnr.getName());
            }
        }

        Trace.out("Listener string for attrs: " + sjLsnrs.toString());
        // The joined string drives both the start and stop dependency templates.
        createAttrs(attrList, sjLsnrs.toString(), true, true);
    }

    /*
     * Sets the listeners that the ASMGroup depends on.
     * @param listeners - the listeners to depend on. If this is null, all
     *                    listeners are removed from the dependencies.
     *                    If this is empty, the default listener is
     *                    set as the dependency.
     */
    @Override
    public void setListeners(List<Listener> listeners)
           throws ASMException {
        // Both dependency attributes are rebuilt and applied in one forced update, replacing the
        // previous listener dependencies.
        List<ResourceAttribute> attrList =
                new ArrayList<ResourceAttribute>();
        createDepAttrsForLsnrs(attrList, listeners);
        try {
            m_crsResourceGroup
                    .update(true,
                            attrList
                                    .toArray(new ResourceAttribute[attrList
                                            .size()]));
        }
        catch (CRSException ce) {
            Trace.out("Exception: " + ce.getMessage());
            throw new ASMException(ce);
        }
    }

    public void removeListenerFromDeps(Listener listener)
        throws ASMException {
        // A null listener is rejected with UNEXPECTED_INTERNAL_ERROR before the group is touched.
        if (listener == null) {
            Trace.out("The listener is null");
            throw new ASMException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR,
                                   "RM-lsnr-error_1");
        }
        try {
            String lsnrName = listener.getName();
            ResourceAttribute attr =
                m_crsResourceGroup
                    .getAttribute(ResourceType
                    .LocalResource.START_DEPENDENCIES
                    .name());
            // The current listener set is recovered from the weak dependencies recorded in
            // START_DEPENDENCIES; stop dependencies are not read.
            String[] depNames =
                    ResourceDependency
                    .getResourceNames(attr,
                                      ResourceDependency
                                      .DepType
                                      .WEAK_DEP);

            StringJoiner sjLsnrs = new StringJoiner(",");
            // Only names ending in ".lsnr" are carried over, minus the removed listener. For
            // example, weak deps [A.lsnr, B.lsnr, x.vip] with A.lsnr removed give "B.lsnr". Both
            // start and stop attributes are then regenerated from that string.
            for (String name : depNames) {
                if (name
                    .endsWith(".lsnr")) {
                    if (!(name.equals(lsnrName))) {
                        sjLsnrs.add(name);
                    }
                    else {
                        Trace.out("Removing %s from dependencies: ",name);
                    }
                }
            }

            List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
            createAttrs(attrList, sjLsnrs.toString(), true, true);
            Trace.out("attrList : " + attrList);
            m_crsResourceGroup
                              .update(true,
                                      attrList.
                                      toArray(new ResourceAttribute[attrList.size()]));
        }
        catch (CRSException ce) {
            Trace.out("Exception: " + ce.getMessage());
            throw new ASMException(ce);
        }
    }


    private void createAttrs(List<ResourceAttribute> attrList,
            String lsnrsString,
            boolean inclStartDep,
            boolean inclStopDep) throws ASMException {
        try {
            CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();

            // Works like the 5-argument helper but takes an already joined listener string and
            // adds no default listener. Argument-building and evaluation failures share one catch.
            Map<String, RTEArg> argMap = new HashMap<String, RTEArg>();
            Map<String, String> condMap = new HashMap<String, String>();

            argMap.put("crslistener",
                    new RTEArg("crslistener",
                    RTEArg.RTEArgType.ResList,
                    new String[] { lsnrsString }));

            // START_DEPENDENCIES
            if (inclStartDep) {
                String template =
                        ResourceGroupType.ASMGroup.START_DEPENDENCIES_TEMPLATE.toString();

                RTENativeResult result =
                        CRSFactoryImpl.getInstance()
                        .rteEvalAttrValue(template,
                        argMap, null,
                        condMap, m_nameAttr.getValue());

                String dep = result.getAttrValue();
                String depHint = result.getAttrValueHint();

                Trace.out("START_DEPENDENCIES is %s", dep);
                Trace.out("START_DEPENDENCIES_RTE_INTERNAL is %s", depHint);

                attrList
                        .add(crsFactory
                        .create(ResourceLiterals.START_DEPENDENCIES
                        .name(),
                        dep));
                attrList
                        .add(crsFactory
                        .create(ResourceLiterals
                        .START_DEPENDENCIES_RTE_INTERNAL
                        .name(),
                        depHint));
            }

            // STOP_DEPENDNECIES
            if (inclStopDep) {
                String dep = "";
                String depHint = "";
                String template =
                        ResourceGroupType.ASMGroup.STOP_DEPENDENCIES_TEMPLATE.toString();

                // A blank stop template skips evaluation, but the STOP attributes are still added
                // with empty values.
                if (!(template.trim().equals(""))) {
                    RTENativeResult result =
                            CRSFactoryImpl.getInstance()
                            .rteEvalAttrValue(template,
                            argMap, null,
                            condMap, m_nameAttr.getValue());

                    dep = result.getAttrValue();
                    depHint = result.getAttrValueHint();
                }

                Trace.out("STOP_DEPENDENCIES is %s", dep);
                Trace.out("STOP_DEPENDENCIES_RTE_INTERNAL is %s", depHint);
                attrList
                        .add(crsFactory
                        .create(ResourceLiterals.STOP_DEPENDENCIES
                        .name(),
                        dep));
                attrList
                        .add(crsFactory
                        .create(ResourceLiterals
                        .STOP_DEPENDENCIES_RTE_INTERNAL
                        .name(),
                        depHint));
            }
        }
        catch (CRSException | RTENativeException e) {
            Trace.out("Exception: " + e);
            throw new ASMException(e);
        }
    }

    @Override
    public void relocate(Node srcNode, Node tgtNode, boolean force)
            throws NotRunningException, RelocateException {
        String  srcNodeName = null;
        String  tgtNodeName = null;
        try {
            // When a source node is given, the ASM resource must be running there. Otherwise a
            // CRSException is raised, which the catch below rewraps as a RelocateException naming
            // the source node only.
            if (null != srcNode) {
                srcNodeName = srcNode.getName();
                Trace.out("Check that asm is not running on source node: " + srcNodeName);

                ASMFactoryImpl af = ASMFactoryImpl.getInstance();
                CRSResourceImpl asmResImpl = (CRSResourceImpl) (af.getASM().crsResource());
                if (!asmResImpl.isRunning(srcNodeName)) {
                    throw (new CRSException(PrCrMsgID.CRS_RELOCATE_NOT_RUNNING_ON_NODE,
                            new Object[] {asmResImpl.getName(), srcNodeName}));
                }
            }
            if (null != tgtNode) {
                tgtNodeName = tgtNode.getName();
            }
            // Either node may be null here; the group relocate call receives them as given.
            m_crsResourceGroup.relocate(srcNode, tgtNode, force);
        } catch (NodeException e) {
            // Node lookup failures are reported as RES_RELOCATE_FAILED with only the group name.
            throw new RelocateException(PrCrMsgID.RES_RELOCATE_FAILED,
                    e, new Object[] {m_nameAttr.getValue()});
        } catch (CRSException |
                 SoftwareModuleException |
                 NotExistsException e) {
            // The message names the nodes that were given; tgtNodeName is set only once the
            // source check has passed.
            if (srcNodeName == null && tgtNodeName == null) {
                // Each caught exception is read as a ManageableEntityException to keep its warning
                // flag. The message is chosen by which node names are known: none, source only
                // (FROM_NODE), target only (NODE), or both (NODE_NODE).
                throw new RelocateException(((ManageableEntityException) e).isWarn(),
                        PrCrMsgID.RESGRP_RELOCATE_FAILED,
                        e, new Object[] {m_nameAttr.getValue()});
            } else if (tgtNodeName == null) {
                throw new RelocateException(((ManageableEntityException) e).isWarn(),
                    PrCrMsgID.RESGRP_RELOCATE_FAILED_FROM_NODE,
                    e, new Object[] {m_nameAttr.getValue(), srcNodeName});
            } else if (srcNodeName == null) {
                throw new RelocateException(((ManageableEntityException) e).isWarn(),
                    PrCrMsgID.RESGRP_RELOCATE_FAILED_NODE,
                    e, new Object[] {m_nameAttr.getValue(), tgtNodeName});
            } else {
                throw new RelocateException(((ManageableEntityException) e).isWarn(),
                    PrCrMsgID.RESGRP_RELOCATE_FAILED_NODE_NODE,
                    e, new Object[] {m_nameAttr.getValue(), srcNodeName, tgtNodeName});
            }
        }
    }
}
