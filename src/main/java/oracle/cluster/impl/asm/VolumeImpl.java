/*
 * Represents one disk group volume resource. The constructor parses and checks the resource name
 * and looks up any existing registration. create checks a device path against the device the
 * storage instance reports for the volume, then registers the resource. upgradeVolumeDepAttrs
 * builds the start and stop dependency attributes, adding global modifiers and proxy dependencies
 * whenever the resource named by ProxyASMImpl is registered. The device getters read attributes of
 * the registered resource through crsResource, which turns base lookup failures into
 * VolumeException.
 */
package oracle.cluster.impl.asm;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import oracle.cluster.asm.Volume;
import oracle.cluster.asm.VolumeException;
import oracle.cluster.cmdtools.ADVMUtil;
import oracle.cluster.cmdtools.ASMCMDUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.impl.common.SoftwareModuleImpl;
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
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Implements interface oracle.cluster.asm.Volume: the resource ora.DISKGROUP.VOLUME.advm of a
 * volume of a disk group. The volume depends on its disk group resource and, when the volume
 * proxy resource is registered (flex storage), on that proxy as well.
 */
public class VolumeImpl extends SoftwareModuleImpl implements Volume
{
   /**
    * Taken from the second segment of the resource name, with its case as written there.
    */
   private final String m_dgName;
   private final String m_volName;

   //package constructor; the resource need not be registered yet
   VolumeImpl(ResourceAttribute nameAttr) throws VolumeException
   {
      if(!nameAttr.getName().equalsIgnoreCase(ResourceType.Volume.NAME.name()))
         throw new VolumeException(PrCrMsgID.RES_ATTR_NAME_INVALID,
                                   ResourceType.Volume.NAME.name(), nameAttr.getName());

      // ora.<disk group>.<volume>.advm
      String[] values = nameAttr.getValue().split(Pattern.quote("."));
      // The value is split on literal dots, which is why Pattern.quote is needed: an unquoted "."
      // regex would match every character. Exactly four parts are required, the first "ora" and
      // the last the ADVM literal, both compared case-insensitively. For example, "ora.DG2.V.advm"
      // gives disk group DG2 and volume V, while a name with a dot inside the volume name fails
      // the length check.
      if(values.length != 4 || !"ora".equalsIgnoreCase(values[0]) ||
         !ResourceLiterals.ADVM.toString().equalsIgnoreCase(values[3]))
         throw new VolumeException(PrCrMsgID.RES_ATTR_VALUE_INVALID,
                                   ResourceType.Volume.NAME.name(), nameAttr.getValue());

      m_name = nameAttr.getValue();
      m_dgName = values[1];
      m_volName = values[2];
      // The display name is the volume segment alone, without the disk group.
      m_displayName = m_volName;
      Trace.out("name = " + m_name + ", disk group = " + m_dgName + ", volume = " + m_volName);

      try
      {
         m_crsResource = CRSFactoryImpl.getInstance().get(nameAttr);
      }
      catch(NotExistsException e)
      {
         // An unregistered volume is tolerated, so this object can still register it through
         // create.
         Trace.out("Volume resource " + m_name + " is not registered yet");
      }
      catch(CRSException e)
      {
         throw new VolumeException(PrCrMsgID.RES_LOOKUP_FAILED, e, m_name, m_displayName);
      }
   }

   /**
    * Get the resource name
    *
    * @param diskgroup the disk group name
    * @param volume the volume name
    * @returns the resource name, e.g. "ora.DATA.VOL1.advm" for data and vol1
    */
   public static String getResourceName(String diskgroup, String volume) throws VolumeException
   {
      // Null or blank arguments are rejected. Others are trimmed and upper-cased, so " dg1 " and
      // "v1" give "ora.DG1.V1." followed by the ADVM literal.
      if(diskgroup == null || diskgroup.trim().length() == 0)
         throw new VolumeException(PrCcMsgID.INVALID_PARAM_VALUE, "diskgroup", diskgroup);
      if(volume == null || volume.trim().length() == 0)
         throw new VolumeException(PrCcMsgID.INVALID_PARAM_VALUE, "volume", volume);

      return "ora." + diskgroup.trim().toUpperCase() + '.' + volume.trim().toUpperCase() + '.' +
             ResourceLiterals.ADVM.toString();
   }

   /**
    * Registers the volume resource for the device, which must be the device of this disk group
    * volume.
    *
    * @param device the volume device path
    * @throws AlreadyExistsException if the volume resource is registered already
    */
   void create(String device) throws AlreadyExistsException, VolumeException
   {
      if(device == null || device.trim().length() == 0)
         throw new VolumeException(PrCcMsgID.INVALID_PARAM_VALUE, "device", device);
      // The trimmed path is what gets stored as VOLUME_DEVICE.
      device = device.trim();

      try
      {
         Util util = new Util();
         String crsHome = util.getCRSHome();
         ADVMUtil advmutil = new ADVMUtil(crsHome);
         // Canonical forms are compared, so two spellings of the same device are treated as equal.
         String canVolDevice = advmutil.getCanonicalVolume(device);

         // The device must be the one that the storage instance gives this volume.
         String volDevice = null;
         try
         {
            // Asks the storage instance, as the cluster software user, for the device it gives
            // this disk group and volume. If no such volume exists, the error is
            // VOLUME_DG_VOLNAME_NOT_EXIST.
            volDevice = new ASMCMDUtil(crsHome, null, new Version()).getVolumeDevice(m_dgName, m_volName,
                                                                                     util.getCRSUser());
         }
         catch(NotExistsException nee)
         {
            throw new VolumeException(PrCaMsgID.VOLUME_DG_VOLNAME_NOT_EXIST, nee, m_dgName, m_volName);
         }
         // A path that resolves to a different volume's device is rejected with INVALID_VOLUME,
         // naming the volume and the caller's device.
         if(!canVolDevice.equals(advmutil.getCanonicalVolume(volDevice)))
            throw new VolumeException(PrCaMsgID.INVALID_VOLUME, m_volName, device);

         CRSFactoryImpl crsFactory = CRSFactoryImpl.getInstance();
         List<ResourceAttribute> attrList = new ArrayList<ResourceAttribute>();
         // Registration uses the full resource name, the volume type, the caller's trimmed device
         // and its canonical form; the dependency attributes are appended last.
         attrList.add(crsFactory.create(ResourceType.Volume.NAME.name(), m_name));
         attrList.add(crsFactory.create(ResourceLiterals.TYPE.name(), ResourceType.Volume.NAME.toString()));
         attrList.add(crsFactory.create(ResourceType.Volume.VOLUME_DEVICE.name(), device));
         attrList.add(crsFactory.create(ResourceType.Volume.CANONICAL_VOLUME_DEVICE.name(), canVolDevice));
         createVolumeDepAttrs(attrList, device);

         m_crsResource = (CRSResourceImpl)crsFactory.create(CRSEntity.Type.Resource, attrList,
                                                             ResourceType.ACL_CREATOR.CRS_USER);
         Trace.out("Registered volume resource " + m_name + " for device " + device);
      }
      catch(CmdToolUtilException e)
      {
         // Any tool failure, including canonicalizing either device, becomes
         // VOLUME_DEVICE_NOT_EXIST naming the caller's device.
         throw new VolumeException(PrCaMsgID.VOLUME_DEVICE_NOT_EXIST, e, device);
      }
      catch(UtilException e)
      {
         throw new VolumeException(e);
      }
      catch(CRSException e)
      {
         throw new VolumeException(e);
      }
   }

   /**
    * Adds the start and stop dependencies of the volume, as the storage configuration wants them
    * now, to attrList.
    *
    * @param attrList the attributes to add to
    * @param device the volume device
    */
   void createVolumeDepAttrs(List<ResourceAttribute> attrList, String device)
   throws AlreadyExistsException, VolumeException
   {
      Trace.out("Creating the dependencies of volume " + m_name + " (" + device + ")");
      // Both flags are true, so a new registration always gets both dependency attributes.
      upgradeVolumeDepAttrs(attrList, true, true);
   }

   /**
    * Adds the start dependencies (if inclStartDep) and the stop dependencies (if inclStopDep) of
    * the volume to attrList: hard and pullup on the disk group, and in flex storage (volume proxy
    * registered) global disk group dependencies plus hard and pullup on the proxy.
    */
   void upgradeVolumeDepAttrs(List<ResourceAttribute> attrList, boolean inclStartDep, boolean inclStopDep)
   throws VolumeException
   {
      CRSFactoryImpl crsFactory;
      try
      {
         crsFactory = CRSFactoryImpl.getInstance();
      }
      catch(CRSException e)
      {
         throw new VolumeException(e);
      }
      ResourceAttribute dgAttr = crsFactory.create(ResourceType.DiskGroup.NAME.name(),
                                                   DiskGroupImpl.getResourceName(m_dgName));
      ResourceAttribute pxAttr = crsFactory.create(ResourceType.ProxyASM.NAME.name(),
                                                   ProxyASMImpl.getResourceName());
      // Flex storage is decided by whether the proxy is registered at the moment of the call.
      // Dependencies built before the proxy exists stay in the standard form until they are
      // rebuilt through this method.
      boolean flex = crsFactory.isRegistered(pxAttr.getValue(), CRSEntity.Type.Resource);
      Trace.out("Volume dependencies for " + (flex ? "flex" : "standard") + " storage");

      // Used for standard storage, where disk group dependencies carry no modifiers.
      ResourceDependency.DepModifier[] none = new ResourceDependency.DepModifier[0];
      if(inclStartDep)
      {
         List<ResourceDependency> start = new ArrayList<ResourceDependency>();
         // Worked case: standard storage yields hard and pullup on the disk group only. Flex
         // yields hard with global and uniform and pullup with global on the disk group, then hard
         // and pullup on the proxy, so the disk group dependencies come first.
         start.add(crsFactory.createResourceDependency(dgAttr, ResourceDependency.DepType.HARD_DEP, flex ?
                   new ResourceDependency.DepModifier[]{ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP,
                                                        ResourceDependency.DepModifier.UNIFORM_MODIFIER_DEP} : none));
         start.add(crsFactory.createResourceDependency(dgAttr, ResourceDependency.DepType.PULLUP_DEP, flex ?
                   new ResourceDependency.DepModifier[]{ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP} : none));
         if(flex)
         {
            start.add(crsFactory.createResourceDependency(pxAttr, ResourceDependency.DepType.HARD_DEP));
            start.add(crsFactory.createResourceDependency(pxAttr, ResourceDependency.DepType.PULLUP_DEP));
         }
         attrList.add(crsFactory.create(ResourceType.LocalResource.START_DEPENDENCIES.name(),
                      ResourceDependency.toString(start.toArray(new ResourceDependency[start.size()]))));
      }
      // The two flags let a caller regenerate just one of the two dependency attributes.
      if(inclStopDep)
      {
         List<ResourceDependency> stop = new ArrayList<ResourceDependency>();
         // The stop dependency on the disk group is always intermediate; flex adds the global
         // modifier and a hard stop dependency on the proxy.
         stop.add(crsFactory.createResourceDependency(dgAttr, ResourceDependency.DepType.HARD_DEP, flex ?
                  new ResourceDependency.DepModifier[]{ResourceDependency.DepModifier.INTERMEDIATE_MODIFIER_DEP,
                                                       ResourceDependency.DepModifier.GLOBAL_MODIFIER_DEP} :
                  new ResourceDependency.DepModifier[]{ResourceDependency.DepModifier.INTERMEDIATE_MODIFIER_DEP}));
         if(flex)
            stop.add(crsFactory.createResourceDependency(pxAttr, ResourceDependency.DepType.HARD_DEP));
         attrList.add(crsFactory.create(ResourceType.LocalResource.STOP_DEPENDENCIES.name(),
                      ResourceDependency.toString(stop.toArray(new ResourceDependency[stop.size()]))));
      }
   }

   /* PUBLIC INTERFACES */

   @Override
   public String getVolumeName()
   {
      return m_volName;
   }

   @Override
   public String getDiskGroup()
   {
      return m_dgName;
   }

   @Override
   public String getVolumeDevice() throws VolumeException
   {
      return attribute(ResourceType.Volume.VOLUME_DEVICE.name());
   }

   @Override
   public String getCanonicalVolumeDevice() throws VolumeException
   {
      return attribute(ResourceType.Volume.CANONICAL_VOLUME_DEVICE.name());
   }

   @Override
   public CRSResource crsResource() throws NotExistsException, VolumeException
   {
      try
      {
         // Turns the base class's SoftwareModuleException into RES_LOOKUP_FAILED;
         // NotExistsException passes through unchanged.
         return super.crsResource();
      }
      catch (SoftwareModuleException e)
      {
         throw new VolumeException(PrCrMsgID.RES_LOOKUP_FAILED, e, m_name, m_displayName);
      }
   }

   /**
    * Reads one attribute of the registered resource. An unregistered volume gives
    * VOLUME_RES_NOT_EXIST, and a cluster failure gives RES_LOOKUP_FAILED. A VolumeException from
    * crsResource passes through unchanged.
    */
   private String attribute(String name) throws VolumeException
   {
      try
      {
         return ((CRSResourceImpl) crsResource()).getAttribute(name).getValue();
      }
      catch (NotExistsException e)
      {
         throw new VolumeException(PrCaMsgID.VOLUME_RES_NOT_EXIST, e, m_name);
      }
      catch (CRSException e)
      {
         throw new VolumeException(PrCrMsgID.RES_LOOKUP_FAILED, e, m_name, m_displayName);
      }
   }
}
