/*
 * Manages CCMB, ACFSRM and ACFSRemote as one group through a lazily created singleton, and wraps
 * command-line utilities for volumes and vaults. Each public lifecycle call first resolves the
 * mode with getACFSAppsMode, then hands it to a private worker. EXC comes from an Exascale
 * cluster, ACFSR from ASM client mode, and any other case is refused as unsupported. Workers fetch
 * every resource the mode needs before acting on any, so a missing resource aborts the call with
 * nothing changed. Per-resource "already" conditions are collected and thrown as one exception
 * after every resource was tried, and lower-level failures are wrapped in ACFSAppsException.
 */
package oracle.cluster.impl.asm;

import java.util.List;

import oracle.cluster.asm.ACFSAppsException;
import oracle.cluster.asm.ACFSAppsMode;
import oracle.cluster.asm.ACFSAppsUnsupportedException;
import oracle.cluster.asm.ACFSRM;
import oracle.cluster.asm.ACFSRemote;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.ASMFactory;
import oracle.cluster.asm.CCMB;
import oracle.cluster.asm.EDVolume;
import oracle.cluster.asm.VolumeException;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.cmdtools.ESCLIUtil;
import oracle.cluster.cmdtools.OFSUtil;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.deployment.ACFSClusterMode;
import oracle.cluster.deployment.ClusterwareInfo;
import oracle.cluster.resources.PrCaMsgID;
import oracle.cluster.resources.PrCtMsgID;
import oracle.cluster.server.Node;
import oracle.cluster.util.AlreadyDisabledException;
import oracle.cluster.util.AlreadyEnabledException;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.AlreadyStoppedException;
import oracle.cluster.util.CompositeOperationException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;
import oracle.ops.mgmt.trace.Trace;

/**
 * Instances carry no fields of their own. The only shared state is the static CRS home written by
 * the constructor, which this class reads only to build the OFSUtil in getACFSClusterMode.
 */
public class ACFSFactoryImpl {

  /**
   * Assigned only by getInstance. It stays null when the constructor throws, so a later call tries
   * the construction again.
   */
  private static ACFSFactoryImpl s_instance;
  /**
   * Written only by the constructor, which completes at most once because getInstance caches the
   * first instance that succeeds.
   */
  private static String s_crsHome;


  /**
   * Private, so instances come only from getInstance. A UtilException while reading the CRS home
   * is wrapped, and no instance is cached.
   */
  private ACFSFactoryImpl() throws ACFSAppsException {
    try {
      Util util = new Util();
      s_crsHome = util.getCRSHome();
    } catch (UtilException ue) {
      throw new ACFSAppsException(ue);
    }
  }

  /**
   * Synchronized on the class, so two first callers cannot both run the constructor. Later calls
   * return the cached instance without reading the CRS home again.
   */
  public static synchronized ACFSFactoryImpl getInstance() throws ACFSAppsException {
    if (s_instance == null) {
      s_instance = new ACFSFactoryImpl();
    }

    return s_instance;
  }

  /**
   * Creates the resources the mode needs: CCMB and ACFSRM for EXC and ACFSR, plus ACFSRemote for
   * ACFSR. Any other mode creates nothing. A resource that already exists is recorded and the rest
   * are still attempted, so one AlreadyExistsException at the end lists every existing resource.
   * Any other SoftwareModuleException triggers a forced cleanup of those this call created before
   * it is wrapped.
   */
  public void createACFSApps(ACFSAppsMode cmMode) throws AlreadyExistsException, ACFSAppsException {
    // These flags record only what this call created itself, so the failure cleanup never removes
    // a resource that existed before the call.
    boolean ccmbCreated = false, acfsRMCreated = false, acfsRemoteCreated = false;
    try {
      ASMFactory asm = ASMFactory.getInstance();

      // Gathers each AlreadyExistsException, so one resource that already exists does not stop the
      // creation of the others.
      CompositeOperationException coe = new CompositeOperationException();

      if (cmMode.equals(ACFSAppsMode.EXC) || cmMode.equals(ACFSAppsMode.ACFSR)) {
        try {
          // The flag is true only in EXC mode. Example: in ACFSR, CCMB and ACFSRM are created with
          // false, and ACFSRemote follows.
          asm.createCCMB(cmMode.equals(ACFSAppsMode.EXC));
          ccmbCreated = true;
        } catch (AlreadyExistsException aee) {
          Trace.out("CCMB resource already exists");
          coe.addException(aee, true);
        }

        try {
          asm.createACFSRM(cmMode.equals(ACFSAppsMode.EXC));
          acfsRMCreated = true;
        } catch (AlreadyExistsException aee) {
          Trace.out("ACFSRM resource already exists");
          coe.addException(aee, true);
        }
      }

      if (cmMode.equals(ACFSAppsMode.ACFSR)) {
        try {
          // Always passes false here, because this branch runs only in ACFSR mode.
          asm.createACFSRemote(cmMode.equals(ACFSAppsMode.EXC));
          acfsRemoteCreated = true;
        } catch (AlreadyExistsException aee) {
          Trace.out("ACFSRemote resource already exists");
          coe.addException(aee, true);
        }
      }

      // A non-empty result map means at least one resource already existed. Example: in ACFSR with
      // only CCMB present, ACFSRM and ACFSRemote are still created, and then one
      // AlreadyExistsException is built from the collected message.
      if (!coe.getResultMap().isEmpty()) {
        throw new AlreadyExistsException(coe.getMessage());
      }
    } catch (SoftwareModuleException sme) {
      Trace.out("Failed to create acfsapps :" + sme.getMessage());
      // Cleanup runs only on the SoftwareModuleException path, and removes only the resources that
      // this call created.
      cleanACFSApps(ccmbCreated, acfsRMCreated, acfsRemoteCreated);

      // The original failure is wrapped and thrown after cleanup, however much the cleanup managed
      // to remove.
      throw new ACFSAppsException(sme);
    }
  }

  /**
   * No node list is passed, so the worker calls the no-argument start on each resource.
   */
  public void startACFSApps() throws AlreadyRunningException, NotExistsException, ACFSAppsException, ACFSAppsUnsupportedException {
    /*
     * Get ACFSApps mode
     */
    ACFSAppsMode cmMode = getACFSAppsMode();

    startACFSapps(cmMode, null /* nodeList */);
  }

  /**
   * A null or empty list is refused before the mode is read. The worker treats null as the no-list
   * case, so it must never receive one from this form.
   */
  public void startACFSApps(List<Node> nodeList) throws AlreadyRunningException, NotExistsException, ACFSAppsException, ACFSAppsUnsupportedException {
    if (nodeList == null || nodeList.isEmpty()) {
      throw new ACFSAppsException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR, "startACFSApps-error_1");
    }

    /*
     * Get ACFSApps mode
     */
    ACFSAppsMode cmMode = getACFSAppsMode();

    startACFSapps(cmMode, nodeList);
  }

  /**
   * Shared worker for both start forms, where a null nodeList selects the no-argument start. A
   * mode other than EXC or ACFSR starts nothing and returns normally.
   */
  private void startACFSapps(ACFSAppsMode cmMode, List<Node> nodeList) throws AlreadyRunningException, NotExistsException, ACFSAppsException {
    try {
      ASMFactory asm = ASMFactory.getInstance();

      CompositeOperationException coe = new CompositeOperationException();

      // Computed once, so all three resources get the same form of start in one call.
      boolean isNodeList = (nodeList != null);

      CCMB ccmb = null;
      ACFSRM acfsrm = null;
      ACFSRemote acfsremote = null;

      // Lookup phase. Every resource the mode needs is fetched before any is started, so one
      // missing resource leaves them all untouched.
      if (cmMode.equals(ACFSAppsMode.EXC) || cmMode.equals(ACFSAppsMode.ACFSR)) {
        try {
          ccmb = asm.getCCMB();
        } catch (NotExistsException nee) {
          Trace.out("CCMB exception: " + nee.getMessage());
          coe.addException(nee, false);
        }

        try {
          acfsrm = asm.getACFSRM();
        } catch (NotExistsException nee) {
          Trace.out("ACFSRM exception: " + nee.getMessage());
          coe.addException(nee, false);
        }

        if (cmMode.equals(ACFSAppsMode.ACFSR)) {
          try {
            acfsremote = asm.getACFSRemote();
          } catch (NotExistsException nee) {
            Trace.out("ACFSRemote exception: " + nee.getMessage());
            coe.addException(nee, false);
          }
        }

        // Thrown before any start. Example: in EXC with ACFSRM missing, CCMB is found but is not
        // started, and a NotExistsException results.
        if (!coe.getResultMap().isEmpty()) {
          throw new NotExistsException(coe.getMessage());
        }

        // Start phase, in the order CCMB, ACFSRM, then ACFSRemote. An AlreadyRunningException is
        // recorded and the sequence goes on.
        try {
          if (isNodeList) {
            ccmb.start(nodeList);
          } else {
            ccmb.start();
          }
        } catch (AlreadyRunningException are) {
          Trace.out("CCMB exception: " + are.getMessage());
          coe.addException(are, true);
        }

        try {
          if (isNodeList) {
            acfsrm.start(nodeList);
          } else {
            acfsrm.start();
          }
        } catch (AlreadyRunningException are) {
          Trace.out("ACFSRM exception: " + are.getMessage());
          coe.addException(are, true);
        }

        if (cmMode.equals(ACFSAppsMode.ACFSR)) {
          try {
            if (isNodeList) {
              acfsremote.start(nodeList);
            } else {
              acfsremote.start();
            }
          } catch (AlreadyRunningException are) {
            Trace.out("ACFSRemote exception: " + are.getMessage());
            coe.addException(are, true);
          }
        }

        // Reached only when every lookup succeeded, so every collected entry here is an
        // already-running case. Resources that were not running have been started by this point.
        if (!coe.getResultMap().isEmpty()) {
          throw new AlreadyRunningException(coe.getMessage());
        }
      }

    } catch (SoftwareModuleException | CompositeOperationException e) {
      // A SoftwareModuleException from the factory or from a start call, and a
      // CompositeOperationException, reach the caller as ACFSAppsException.
      throw new ACFSAppsException(e);
    }
  }

  /**
   * Stops without a node list. The force flag goes unchanged to each resource's stop.
   */
  public void stopACFSApps(boolean force) throws AlreadyStoppedException, NotExistsException, ACFSAppsException, ACFSAppsUnsupportedException {
    /*
     * Get ACFSApps mode
     */
    ACFSAppsMode cmMode = getACFSAppsMode();

    stopACFSApps(cmMode, null /* nodeList */, force);
  }

  /**
   * A null or empty list is refused, because the worker would read null as the no-list stop.
   */
  public void stopACFSApps(List<Node> nodeList, boolean force) throws AlreadyStoppedException, NotExistsException, ACFSAppsException, ACFSAppsUnsupportedException {
    if (nodeList == null || nodeList.isEmpty()) {
      throw new ACFSAppsException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR, "stopACFSApps-error_1");
    }

    /*
     * Get ACFSApps mode
     */
    ACFSAppsMode cmMode = getACFSAppsMode();

    stopACFSApps(cmMode, nodeList, force);
  }

  /**
   * Same two phases as the start worker. It fetches every resource and throws NotExistsException
   * if any is missing, then stops CCMB, ACFSRM and ACFSRemote in that order while collecting
   * AlreadyStoppedException.
   */
  private void stopACFSApps(ACFSAppsMode cmMode, List<Node> nodeList, boolean force) throws AlreadyStoppedException, NotExistsException, ACFSAppsException {
    try {
      ASMFactory asm = ASMFactory.getInstance();

      CompositeOperationException coe = new CompositeOperationException();

      // A null list selects stop(force), and a list selects stop(nodeList, force) for every
      // resource alike.
      boolean isNodeList = (nodeList != null);

      CCMB ccmb = null;
      ACFSRM acfsrm = null;
      ACFSRemote acfsremote = null;

      if (cmMode.equals(ACFSAppsMode.EXC) || cmMode.equals(ACFSAppsMode.ACFSR)) {
        try {
          ccmb = asm.getCCMB();
        } catch (NotExistsException nee) {
          Trace.out("CCMB exception: " + nee.getMessage());
          coe.addException(nee, false);
        }

        try {
          acfsrm = asm.getACFSRM();
        } catch (NotExistsException nee) {
          Trace.out("ACFSRM exception: " + nee.getMessage());
          coe.addException(nee, false);
        }

        if (cmMode.equals(ACFSAppsMode.ACFSR)) {
          try {
            acfsremote = asm.getACFSRemote();
          } catch (NotExistsException nee) {
            Trace.out("ACFSRemote exception: " + nee.getMessage());
            coe.addException(nee, false);
          }
        }

        // Nothing has been stopped when this is thrown.
        if (!coe.getResultMap().isEmpty()) {
          throw new NotExistsException(coe.getMessage());
        }

        try {
          if (isNodeList) {
            ccmb.stop(nodeList, force);
          } else {
            ccmb.stop(force);
          }
        } catch (AlreadyStoppedException ase) {
          Trace.out("CCMB exception: " + ase.getMessage());
          coe.addException(ase, true);
        }

        try {
          if (isNodeList) {
            acfsrm.stop(nodeList, force);
          } else {
            acfsrm.stop(force);
          }
        } catch (AlreadyStoppedException ase) {
          Trace.out("ACFSRM exception: " + ase.getMessage());
          coe.addException(ase, true);
        }

        if (cmMode.equals(ACFSAppsMode.ACFSR)) {
          try {
            if (isNodeList) {
              acfsremote.stop(nodeList, force);
            } else {
              acfsremote.stop(force);
            }
          } catch (AlreadyStoppedException ase) {
            Trace.out("ACFSRemote exception: " + ase.getMessage());
            coe.addException(ase, true);
          }
        }

        // Thrown only after every stop was tried, so resources that were running are stopped even
        // when another was already stopped.
        if (!coe.getResultMap().isEmpty()) {
          throw new AlreadyStoppedException(coe.getMessage());
        }
      }

    } catch (SoftwareModuleException | CompositeOperationException e) {
      throw new ACFSAppsException(e);
    }
  }

  /**
   * Remove has no node-list form and takes only the force flag.
   */
  public void removeACFSApps(boolean force) throws NotExistsException, AlreadyRunningException, ACFSAppsException, ACFSAppsUnsupportedException {
    /*
     * Get ACFSApps mode
     */
    ACFSAppsMode cmMode = getACFSAppsMode();

    removeACFSApps(cmMode, force);
  }

  /**
   * Fetches every resource first, then removes CCMB, ACFSRM and ACFSRemote in that order. An
   * AlreadyRunningException from one remove is collected, so the rest are still attempted.
   */
  private void removeACFSApps(ACFSAppsMode cmMode, boolean force) throws NotExistsException, AlreadyRunningException, ACFSAppsException {
    try {
      ASMFactory asm = ASMFactory.getInstance();

      CompositeOperationException coe = new CompositeOperationException();

      CCMB ccmb = null;
      ACFSRM acfsrm = null;
      ACFSRemote acfsremote = null;

      if (cmMode.equals(ACFSAppsMode.EXC) || cmMode.equals(ACFSAppsMode.ACFSR)) {
        try {
          ccmb = asm.getCCMB();
        } catch (NotExistsException nee) {
          Trace.out("CCMB exception: " + nee.getMessage());
          coe.addException(nee, false);
        }

        try {
          acfsrm = asm.getACFSRM();
        } catch (NotExistsException nee) {
          Trace.out("ACFSRM exception: " + nee.getMessage());
          coe.addException(nee, false);
        }

        if (cmMode.equals(ACFSAppsMode.ACFSR)) {
          try {
            acfsremote = asm.getACFSRemote();
          } catch (NotExistsException nee) {
            Trace.out("ACFSRemote exception: " + nee.getMessage());
            coe.addException(nee, false);
          }
        }

        // A missing resource aborts before any remove, so a partial group is never removed by this
        // path.
        if (!coe.getResultMap().isEmpty()) {
          throw new NotExistsException(coe.getMessage());
        }

        try {
          ccmb.remove(force);
        } catch (AlreadyRunningException are) {
          Trace.out("CCMB exception: " + are.getMessage());
          coe.addException(are, true);
        }

        try {
          acfsrm.remove(force);
        } catch (AlreadyRunningException are) {
          Trace.out("ACFSRM exception: " + are.getMessage());
          coe.addException(are, true);
        }

        if (cmMode.equals(ACFSAppsMode.ACFSR)) {
          try {
            acfsremote.remove(force);
          } catch (AlreadyRunningException are) {
            Trace.out("ACFSRemote exception: " + are.getMessage());
            coe.addException(are, true);
          }
        }

        // Means at least one remove raised AlreadyRunningException. Any other remove that returned
        // normally has already run.
        if (!coe.getResultMap().isEmpty()) {
          throw new AlreadyRunningException(coe.getMessage());
        }
      }

    } catch (SoftwareModuleException sme) {
      // This catch lists only SoftwareModuleException, which is wrapped as in the other workers.
      throw new ACFSAppsException(sme);
    }
  }

  /**
   * Enables without a node list, so each resource gets its no-argument enable.
   */
  public void enableACFSApps() throws AlreadyEnabledException, NotExistsException, ACFSAppsException, ACFSAppsUnsupportedException {
    /*
     * Get ACFSApps mode
     */
    ACFSAppsMode cmMode = getACFSAppsMode();

    enableACFSApps(cmMode, null /* nodeList */);
  }

  /**
   * A null or empty list is refused before the mode lookup, keeping null reserved for the no-list
   * form.
   */
  public void enableACFSApps(List<Node> nodeList) throws AlreadyEnabledException, NotExistsException, ACFSAppsException, ACFSAppsUnsupportedException {
    if (nodeList == null || nodeList.isEmpty()) {
      throw new ACFSAppsException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR, "enableACFSApps-error_1");
    }

    /*
     * Get ACFSApps mode
     */
    ACFSAppsMode cmMode = getACFSAppsMode();

    enableACFSApps(cmMode, nodeList);
  }

  /**
   * Same two phases as the start worker. Every lookup comes first, then enable runs on CCMB,
   * ACFSRM and ACFSRemote in that order, with AlreadyEnabledException collected.
   */
  private void enableACFSApps(ACFSAppsMode cmMode, List<Node> nodeList) throws AlreadyEnabledException, NotExistsException, ACFSAppsException {
    try {
      ASMFactory asm = ASMFactory.getInstance();

      CompositeOperationException coe = new CompositeOperationException();

      boolean isNodeList = (nodeList != null);

      CCMB ccmb = null;
      ACFSRM acfsrm = null;
      ACFSRemote acfsremote = null;

      if (cmMode.equals(ACFSAppsMode.EXC) || cmMode.equals(ACFSAppsMode.ACFSR)) {
        try {
          ccmb = asm.getCCMB();
        } catch (NotExistsException nee) {
          Trace.out("CCMB exception: " + nee.getMessage());
          coe.addException(nee, false);
        }

        try {
          acfsrm = asm.getACFSRM();
        } catch (NotExistsException nee) {
          Trace.out("ACFSRM exception: " + nee.getMessage());
          coe.addException(nee, false);
        }

        if (cmMode.equals(ACFSAppsMode.ACFSR)) {
          try {
            acfsremote = asm.getACFSRemote();
          } catch (NotExistsException nee) {
            Trace.out("ACFSRemote exception: " + nee.getMessage());
            coe.addException(nee, false);
          }
        }

        // No enable has been called when a missing resource is reported here.
        if (!coe.getResultMap().isEmpty()) {
          throw new NotExistsException(coe.getMessage());
        }

        try {
          if (isNodeList) {
            ccmb.enable(nodeList);
          } else {
            ccmb.enable();
          }
        } catch (AlreadyEnabledException aee) {
          Trace.out("CCMB exception: " + aee.getMessage());
          coe.addException(aee, true);
        }

        try {
          if (isNodeList) {
            acfsrm.enable(nodeList);
          } else {
            acfsrm.enable();
          }
        } catch (AlreadyEnabledException aee) {
          Trace.out("ACFSRM exception: " + aee.getMessage());
          coe.addException(aee, true);
        }

        if (cmMode.equals(ACFSAppsMode.ACFSR)) {
          try {
            if (isNodeList) {
              acfsremote.enable(nodeList);
            } else {
              acfsremote.enable();
            }
          } catch (AlreadyEnabledException aee) {
            Trace.out("ACFSRemote exception: " + aee.getMessage());
            coe.addException(aee, true);
          }
        }

        // Reports resources that were already enabled, once every enable call has been tried.
        if (!coe.getResultMap().isEmpty()) {
          throw new AlreadyEnabledException(coe.getMessage());
        }
      }

    } catch (SoftwareModuleException | CompositeOperationException e) {
      throw new ACFSAppsException(e);
    }
  }

  /**
   * Disables without a node list, so each resource gets its no-argument disable.
   */
  public void disableACFSApps() throws AlreadyDisabledException, NotExistsException, ACFSAppsException, ACFSAppsUnsupportedException {
    /*
     * Get ACFSApps mode
     */
    ACFSAppsMode cmMode = getACFSAppsMode();

    disableACFSApps(cmMode, null /* nodeList */);
  }

  /**
   * A null or empty list is refused, because the worker would read null as the no-list disable.
   */
  public void disableACFSApps(List<Node> nodeList) throws AlreadyDisabledException, NotExistsException, ACFSAppsException, ACFSAppsUnsupportedException {
    if (nodeList == null || nodeList.isEmpty()) {
      throw new ACFSAppsException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR, "disableACFSApps-error_1");
    }

    /*
     * Get ACFSApps mode
     */
    ACFSAppsMode cmMode = getACFSAppsMode();

    disableACFSApps(cmMode, nodeList);
  }

  /**
   * Same two phases as the enable worker. Lookup of every resource comes first, then disable in
   * the order CCMB, ACFSRM and ACFSRemote, collecting AlreadyDisabledException.
   */
  private void disableACFSApps(ACFSAppsMode cmMode, List<Node> nodeList) throws AlreadyDisabledException, NotExistsException, ACFSAppsException {
    try {
      ASMFactory asm = ASMFactory.getInstance();

      CompositeOperationException coe = new CompositeOperationException();

      boolean isNodeList = (nodeList != null);

      CCMB ccmb = null;
      ACFSRM acfsrm = null;
      ACFSRemote acfsremote = null;

      if (cmMode.equals(ACFSAppsMode.EXC) || cmMode.equals(ACFSAppsMode.ACFSR)) {
        try {
          ccmb = asm.getCCMB();
        } catch (NotExistsException nee) {
          Trace.out("CCMB exception: " + nee.getMessage());
          coe.addException(nee, false);
        }

        try {
          acfsrm = asm.getACFSRM();
        } catch (NotExistsException nee) {
          Trace.out("ACFSRM exception: " + nee.getMessage());
          coe.addException(nee, false);
        }

        if (cmMode.equals(ACFSAppsMode.ACFSR)) {
          try {
            acfsremote = asm.getACFSRemote();
          } catch (NotExistsException nee) {
            Trace.out("ACFSRemote exception: " + nee.getMessage());
            coe.addException(nee, false);
          }
        }

        // Thrown before any disable call, so a missing resource leaves the others as they were.
        if (!coe.getResultMap().isEmpty()) {
          throw new NotExistsException(coe.getMessage());
        }

        try {
          if (isNodeList) {
            ccmb.disable(nodeList);
          } else {
            ccmb.disable();
          }
        } catch (AlreadyDisabledException ade) {
          Trace.out("CCMB exception: " + ade.getMessage());
          coe.addException(ade, true);
        }

        try {
          if (isNodeList) {
            acfsrm.disable(nodeList);
          } else {
            acfsrm.disable();
          }
        } catch (AlreadyDisabledException ade) {
          Trace.out("ACFSRM exception: " + ade.getMessage());
          coe.addException(ade, true);
        }

        if (cmMode.equals(ACFSAppsMode.ACFSR)) {
          try {
            if (isNodeList) {
              acfsremote.disable(nodeList);
            } else {
              acfsremote.disable();
            }
          } catch (AlreadyDisabledException ade) {
            Trace.out("ACFSRemote exception: " + ade.getMessage());
            coe.addException(ade, true);
          }
        }

        // Thrown only after every disable was tried. Resources that were enabled are disabled by
        // now.
        if (!coe.getResultMap().isEmpty()) {
          throw new AlreadyDisabledException(coe.getMessage());
        }
      }

    } catch (SoftwareModuleException | CompositeOperationException e) {
      throw new ACFSAppsException(e);
    }
  }

  /**
   * Return whether this is a Exascale cluster or not.
   *
   * @return true on an Exascale system
   */
  public boolean isExascaleSystem() {
    // A new ClusterwareInfo is built on every call, so the answer is not cached here.
    return (new ClusterwareInfo()).isExascaleSystem();
  }

  /**
   * The mode decides the group. EXC and ACFSR both use CCMB and ACFSRM, and only ACFSR adds
   * ACFSRemote.
   */
  public ACFSAppsMode getACFSAppsMode() throws ACFSAppsUnsupportedException, ACFSAppsException {
    try {
      // Exascale is checked first, so an Exascale cluster gets EXC whether or not it is in client
      // mode.
      if (isExascaleSystem()) {
        return ACFSAppsMode.EXC;
      }

      // Block ACFSApps on non-exascale systems that are not in client mode
      if (!ASMFactory.isClientMode()) {
        // A non-Exascale cluster outside client mode gets no mode at all. Every public lifecycle
        // call therefore fails here before any resource is touched.
        throw new ACFSAppsUnsupportedException(PrCaMsgID.ACFSAPPS_UNSUPPORTED);
      }

      // Reached only on a non-Exascale cluster that is in client mode.
      return ACFSAppsMode.ACFSR;
    } catch (ASMException ae) {
      throw new ACFSAppsException(ae);
    }
  }

  public ACFSClusterMode getACFSClusterMode() throws ACFSAppsException {
    try {
      // Uses the CRS home captured when the singleton was built. The mode is traced before it is
      // returned.
      OFSUtil ofs = new OFSUtil(s_crsHome);
      ACFSClusterMode clusterMode = ofs.getACFSClusterMode();

      Trace.out("ACFSClusterMode: " + clusterMode);
      return clusterMode;
    } catch (CmdToolUtilException ce) {
      Trace.out("Failed to get ACFSClusterMode: " + ce.getMessage());
      throw new ACFSAppsException(ce);
    }
  }

  /**
   * Checks the arguments, builds an EDVolumeImpl for the name and vault, and asks it to create
   * itself with the size in MB. The same object is returned once the create has finished.
   */
  public EDVolume createEDVolume(String volName, String vault, Integer sizeMB) throws ACFSAppsException, AlreadyExistsException, InvalidArgsException {
    // Rejects a null or empty name or vault and any size below 1. Example: sizeMB 0 or null gives
    // InvalidArgsException before any volume object is built.
    if (volName == null || volName.isEmpty() || vault == null || vault.isEmpty() || (sizeMB == null || (sizeMB.intValue() < 1))) {
      throw new InvalidArgsException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] {"creatVol-error_1"});
    }

    try {
      EDVolume edvVolume = new EDVolumeImpl(volName, vault);

      edvVolume.create(sizeMB);

      return edvVolume;
    } catch (VolumeException ve) {
      Trace.out("Failed to create volume: " + ve.getMessage());
      // A VolumeException from construction or create is traced and wrapped.
      throw new ACFSAppsException(ve);
    }
  }

  /**
   * A new ESCLIUtil is built per call, and its volume list is returned as the utility gives it.
   */
  public List<EDVolume> getEDVolumes() throws ACFSAppsException {
    try {
      ESCLIUtil escli = new ESCLIUtil();

      return escli.getVolumes();
    } catch (CmdToolUtilException e) {
      Trace.out("Failed to get volumes: " + e.getMessage());
      throw new ACFSAppsException(e);
    }
  }

  /**
   * Looks a volume up by name and vault. Both must be non-empty before the utility is asked.
   */
  public EDVolume getEDVolume(String volName, String vault) throws InvalidArgsException, NotExistsException, ACFSAppsException {
    if (volName == null || volName.isEmpty() || vault == null || vault.isEmpty()) {
      throw new InvalidArgsException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] {"getVol-error_1"});
    }

    try {
      ESCLIUtil escli = new ESCLIUtil();

      return escli.getVolume(volName, vault);
    } catch (CmdToolUtilException e) {
      Trace.out("Failed to get volume: " + e.getMessage());
      throw new ACFSAppsException(e);
    }
  }

  /**
   * Looks a volume up by device. A null or empty device is refused before any utility is built.
   */
  public EDVolume getEDVolume(String device) throws InvalidArgsException, NotExistsException, ACFSAppsException {
    if (device == null || device.isEmpty()) {
      throw new InvalidArgsException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] {"getVol-error_2"});
    }

    try {
      ESCLIUtil escli = new ESCLIUtil();

      return escli.getVolume(device);
    } catch (CmdToolUtilException e) {
      Trace.out("Failed to get volume: " + e.getMessage());
      throw new ACFSAppsException(e);
    }
  }

  /**
   * Returns only vault names from ESCLIUtil. A command failure is traced and becomes
   * ACFSAppsException.
   */
  public List<String> getVaults() throws ACFSAppsException {
    try {
      ESCLIUtil escli = new ESCLIUtil();

      return escli.getVaultNames();
    } catch (CmdToolUtilException e) {
      Trace.out("Failed to get the vaults: " + e.getMessage());
      throw new ACFSAppsException(e);
    }
  }

  /**
   * The name is checked before any command runs. An ESCLIUtil failure is traced and wrapped.
   */
  public void createVault(String vaultName) throws AlreadyExistsException, InvalidArgsException, ACFSAppsException {
    if (vaultName == null || vaultName.isEmpty()) {
      throw new InvalidArgsException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] {"createVault-error_1"});
    }

    try {
      ESCLIUtil escli = new ESCLIUtil();

      escli.createVault(vaultName);
    } catch (CmdToolUtilException e) {
      Trace.out("Failed to create the vault: " + e.getMessage());
      throw new ACFSAppsException(e);
    }
  }

  /**
   * The name is checked before any command runs. A removal failure from ESCLIUtil is traced and
   * wrapped.
   */
  public void removeVault(String vaultName) throws NotExistsException, InvalidArgsException, ACFSAppsException {
    if (vaultName == null || vaultName.isEmpty()) {
      throw new InvalidArgsException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR, new Object[] {"removeVault-error_1"});
    }

    try {
      ESCLIUtil escli = new ESCLIUtil();

      escli.removeVault(vaultName);
    } catch (CmdToolUtilException e) {
      Trace.out("Failed to remove the vault: " + e.getMessage());
      throw new ACFSAppsException(e);
    }
  }

  /**
   * Best-effort forced removal, after a failed create, of the resources flagged as created by it.
   * Each resource is attempted on its own, so a missing or running one does not stop the others.
   * Errors are only traced, so the caller's original failure is the one that gets thrown.
   */
  private void cleanACFSApps(boolean ccmbCreated, boolean acfsRMCreated, boolean acfsRemoteCreated) {
    Trace.out("ACFSApps cleaning up ...");

    try {
      ASMFactory asm = ASMFactory.getInstance();

      try {
        // Each removal has its own try, so a NotExists or AlreadyRunning failure on one does not
        // skip the next. The removal order is CCMB, ACFSRemote, then ACFSRM.
        if (ccmbCreated) asm.getCCMB().remove(true /* force */);
      } catch (NotExistsException | AlreadyRunningException e) {
        Trace.out("Exception ignored cleanACFSapps :" + e.getMessage());
      }

      try {
        if (acfsRemoteCreated) asm.getACFSRemote().remove(true /* force */);
      } catch (NotExistsException | AlreadyRunningException e) {
        Trace.out("Exception ignored cleanACFSapps :" + e.getMessage());
      }

      try {
        if (acfsRMCreated) asm.getACFSRM().remove(true /* force */);
      } catch (NotExistsException | AlreadyRunningException e) {
        Trace.out("Exception ignored cleanACFSapps :" + e.getMessage());
      }
    } catch (SoftwareModuleException e) {
      // Any other SoftwareModuleException, including one from ASMFactory.getInstance, ends the
      // cleanup here and skips any removal not yet reached. It is only traced.
      Trace.out("Exception ignored cleanACFSapps :" + e.getMessage());
    }
  }
}
