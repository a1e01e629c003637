/*
 * Read-only accessors for a primary volume's disk group, resize increment, striping and
 * redundancy.
 */
package oracle.cluster.asm;

/**
 * Primary volume attributes.
 */
public interface PrimaryADVMInfo extends ADVMInfo {
  String getDiskgroup();

  long getResizeIncrement();

  int getStripeColumns();

  String getRedundancy();

  long getStripeWidth();
}
