/*
 * Stand-in for the factory of the clusterware's native system interface: hands out the one
 * NativeSystem of this process.
 */
package oracle.ops.mgmt.nativesystem;

public class SystemFactory {

    private static final NativeSystem s_system = new NativeSystem();

    public NativeSystem CreateSystem() {
        return s_system;
    }
}
