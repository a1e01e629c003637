/*
 * Manages one volume in a vault through the ESCLIUtil command helper: it creates, attaches,
 * detaches and removes the volume and answers questions about its attachment. The state is the
 * name, vault, volume id and size. Attach, detach, remove and the attachment queries all look the
 * volume up by m_volID, so either create or the constructor that takes a String id must run before
 * them. Each CmdToolUtilException is traced and rethrown as a VolumeException.
 */
package oracle.cluster.impl.asm;

import oracle.cluster.asm.EDVolume;
import oracle.cluster.asm.VolumeException;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.cmdtools.ESCLIUtil;
import oracle.cluster.resources.PrCtMsgID;
import oracle.cluster.util.AlreadyAttachedException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotAttachedException;
import oracle.ops.mgmt.trace.Trace;

public class EDVolumeImpl implements EDVolume
{
    /**
     * m_name and m_vault identify the volume for the existence check in create and appear in error
     * messages; m_name is also passed when attaching.
     */
    String m_name = null;
    String m_vault = null;
    String m_volID = null;
    Integer m_sizeMB = null;    
    /**
     * Each constructor builds this helper, and if that fails it throws VolumeException, so any
     * object that gets constructed holds a non-null helper.
     */
    ESCLIUtil escli = null;

    /**
     * m_volID and m_sizeMB stay null here, so the id-based calls only work after create has
     * succeeded on this object.
     */
    public EDVolumeImpl(String name, String vault) throws VolumeException {
        try{
            escli = new ESCLIUtil();
            m_name = name;
            m_vault = vault;
        }
        catch(CmdToolUtilException cte)
        {
            Trace.out("Failed to initialize EDVolumeImpl: "+ cte.getMessage());
            throw new VolumeException(cte);
        }
    }

    public EDVolumeImpl(String name, String vault, Integer volID, Integer sizeMB) throws VolumeException {
        try{
            escli = new ESCLIUtil();
            m_name = name;
            m_vault = vault;
            m_sizeMB = sizeMB;
        }
        catch(CmdToolUtilException cte)
        {
            Trace.out("Failed to initialize EDVolumeImpl: "+ cte.getMessage());
            throw new VolumeException(cte);
        }
    }

     /**
      * Use this for a volume that already exists: the id and size are stored as given, and the
      * utility is not asked for anything beyond building the helper.
      */
     public EDVolumeImpl(String name, String vault, String volID, Integer sizeMB) throws VolumeException {
        try{
            escli = new ESCLIUtil();
            m_name = name;
            m_vault = vault;
            m_volID = volID;
            m_sizeMB = sizeMB;
        }
        catch(CmdToolUtilException cte)
        {
            Trace.out("Failed to initialize EDVolumeImpl: "+ cte.getMessage());
            throw new VolumeException(cte);
        }
    }

    @Override
    public void create(Integer sizeMB) throws AlreadyExistsException, VolumeException
    {
        try{
            // The existence check by name within the vault runs first, so a duplicate name in the
            // same vault raises AlreadyExistsException and no second volume is created; that
            // exception is not a CmdToolUtilException, so it reaches the caller unwrapped.
            if (escli.volumeExists(m_name, m_vault))
                throw new AlreadyExistsException(PrCtMsgID.EDVOLUME_ALREADY_EXISTS,
                                                 new Object[]{m_name, m_vault});

            // The utility returns the new volume id as a string, and every later call depends on
            // it; the size is recorded only after creation succeeds, so a failure leaves the
            // earlier values in place.
            m_volID =escli.createVolumeMBStr(m_name, m_vault, sizeMB);
            m_sizeMB = sizeMB;
        }
        catch(CmdToolUtilException ce)
        {
            Trace.out("Failed to create the volume: "+ ce.getMessage());
            throw new VolumeException(ce);
        }
    }

    @Override
    public void attach() throws AlreadyAttachedException, VolumeException
    {
        try{
            // Attaching a volume that is already attached is rejected up front with
            // AlreadyAttachedException instead of being passed on to the utility.
            if(escli.isVolumeAttached(m_volID))
                throw new AlreadyAttachedException(PrCtMsgID.EDVOL_ALREADY_ATTACHED, new Object[]{m_name});

            escli.attachVolumeCluster(m_name, m_volID);
        }
        catch(CmdToolUtilException ce)
        {
            Trace.out("Failed to attach the volume: "+ ce.getMessage());
            throw new VolumeException(ce);
        }
    }

    @Override
    public Boolean isAttached() throws VolumeException
    {
        try {
            return escli.isVolumeAttached(m_volID);
        }
        catch(CmdToolUtilException ce)
        {
            Trace.out("Failed to check whether volume is attached:" + ce.getMessage());
            throw new VolumeException(ce);
        }
    }
    
    @Override
    public void detach() throws NotAttachedException, VolumeException
    {
        try {
            if(!escli.isVolumeAttached(m_volID))
                throw new NotAttachedException(PrCtMsgID.EDVOL_NOT_ATTACHED, new Object[]{m_name});

            // A detach works on the attachment rather than the volume, so the attachment id is
            // looked up from the volume id first.
            escli.detachVolume(escli.getAttachmentID(m_volID));
        }
        catch(CmdToolUtilException ce)
        {
            Trace.out("Failed to detach the volume: "+ ce.getMessage());
            throw new VolumeException(ce);
        }
    }

    @Override
    public void remove() throws AlreadyAttachedException, VolumeException
    {
        try {
            // A volume that is still attached cannot be removed; the caller has to detach it
            // first.
            if(escli.isVolumeAttached(m_volID))
                throw new AlreadyAttachedException(PrCtMsgID.EDVOL_STILL_ATTACHED, new Object[]{m_name});

            escli.removeVolume(m_volID);
        }
        catch(CmdToolUtilException ce)
        {
            Trace.out("Failed to remove the volume : "+ ce.getMessage());
            throw new VolumeException(ce);
        }
    }

    @Override
    public Integer getAttachmentID() throws NotAttachedException, VolumeException
    {
        throw new VolumeException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR, "edvolumeimpl-DM-1");
    }

    @Override
    public String getAttachmentId() throws NotAttachedException, VolumeException
    {
        try {
            // Like getVolumeDevice and getAttachmentName, this checks for an attachment first, so
            // an unattached volume gives NotAttachedException rather than whatever the utility
            // would return.
            if(!escli.isVolumeAttached(m_volID))
                throw new NotAttachedException(PrCtMsgID.EDVOL_NOT_ATTACHED, new Object[]{m_name});
      
            return escli.getAttachmentID(m_volID);
        }
        catch(CmdToolUtilException ce)
        {
            Trace.out("Failed get the attachment id: "+ ce.getMessage());
            throw new VolumeException(ce);
        }
    }

    @Override
    public String getVolumeDevice() throws NotAttachedException, VolumeException
    {
        try {
            if(!escli.isVolumeAttached(m_volID))
                throw new NotAttachedException(PrCtMsgID.EDVOL_NOT_ATTACHED, new Object[]{m_name});

            return escli.getAttachmentDevice(m_volID);
        }
        catch(CmdToolUtilException ce)
        {
            Trace.out("Failed get the volume device: "+ ce.getMessage());
            throw new VolumeException(ce);
        }       
    }

    @Override
    public String getAttachmentName() throws NotAttachedException, VolumeException
    {
        try {
            if(!escli.isVolumeAttached(m_volID))
                throw new NotAttachedException(PrCtMsgID.EDVOL_NOT_ATTACHED, new Object[]{m_name});

            return escli.getAttachmentName(m_volID);
        }
        catch(CmdToolUtilException ce)
        {
            Trace.out("Failed get the attachment id: "+ ce.getMessage());
            throw new VolumeException(ce);
        }
    }

    @Override
    public String getName() throws VolumeException
    {
        return m_name;
    }
    
    @Override
    public String getVault() throws VolumeException
    {
        return m_vault;
    }
    
    @Override
    public Integer getID() throws VolumeException
    {
       throw new VolumeException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR, "edvolumeimpl-DM-2");
    }    
    
    @Override
    public String getId() throws VolumeException
    {
        // Returns the stored id without asking the utility, so it is null until create succeeds or
        // the String-id constructor has set it.
        return m_volID;
    }
    
    @Override
    public Integer getSize() throws VolumeException
    {
        // Returns the size recorded by create or a constructor, or null when neither has set it.
        return m_sizeMB;
    }

 }
