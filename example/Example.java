/*
 * Creates and starts a cluster storage instance with count 2 and prints its name, count and
 * spfile, then lists the running instances with their nodes. It then creates a vault, creates a
 * 1024 MB volume in that vault, attaches the volume, and prints every vault and volume.
 */
import java.util.List;

import oracle.cluster.asm.ACFSFactory;
import oracle.cluster.asm.ASMInstance;
import oracle.cluster.asm.ClusterASM;
import oracle.cluster.asm.EDVolume;
import oracle.cluster.impl.asm.ASMFactoryImpl;
import oracle.ops.mgmt.cluster.Version;

/** Registers the storage instance and a vault volume on the stand-ins, and prints what comes back. */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        // Set first, before either factory is obtained.
        System.setProperty("cluster.facts", "example/exascale.properties");

        ASMFactoryImpl asmFactory = ASMFactoryImpl.getInstance();
        ClusterASM asm = asmFactory.createClusterASM("+DATA/orapwasm", "+DATA/spfile.ora", 2, new Version(), false);
        asm.start();
        System.out.println("storage instance " + asm.getUserAssignedName() + ", count " + asm.getCount()
            + ", spfile " + asm.getSPFile());
        // With false, the client details that getASMStatus(true) fills in are left unset.
        for (ASMInstance inst : asmFactory.getASMStatus(false))
            System.out.println("  running: " + inst.getUserAssignedName() + " on " + inst.node().getName());

        ACFSFactory acfsFactory = ACFSFactory.getInstance();
        // The vault is created before the volume that names it.
        acfsFactory.createVault("vault1");
        // The size is in MB, as the printout below labels it.
        EDVolume vol = acfsFactory.createEDVolume("vol1", "vault1", 1024);
        vol.attach();
        System.out.println("vaults " + acfsFactory.getVaults());
        List<EDVolume> vols = acfsFactory.getEDVolumes();
        for (EDVolume v : vols)
            System.out.println("  volume " + v.getName() + " in " + v.getVault() + ", " + v.getSize()
                + " MB, attached " + v.isAttached() + " at " + v.getVolumeDevice());
    }
}
