/*
 * Holds the client settings (environment, product version, install and sideload directories,
 * timeout, flags and ignored tests) through setters that mostly return this for chaining. It also
 * builds per-DLC tables from the DLC definitions for the configured product version. The two
 * derived maps look the definitions up again on every call, from the override list if one is set
 * and otherwise from a new classpath repository. So setProductVersionKey has to run before them,
 * or the lookup uses the UNKNOWN default key. State listeners keep their insertion order and are
 * only ever handed out as copies.
 */
package com.nornetec.chops.clientmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Product;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.productdb.ClasspathBenchmarkTestDefRepository;
import com.nornetec.arielle.productdb.DlcDefinition;
import com.nornetec.arielle.productdb.DlcFlag;
import com.nornetec.chops.types.ChopsEnvironment;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.ArrayList;

public class ChopsClientConfig {

  /**
   * Each field holds its default until its setter runs; env is also overwritten by
   * setAllowNetUsage(false).
   */
  private ChopsEnvironment env = ChopsEnvironment.LIVE;
  private ProductVersionKey productVersionKey = ProductVersionKey.UNKNOWN;
  private File installDir = new File("");
  private File sideloadDir = new File("");

  /**
   * Mutable and private. getStateListeners returns copies, so this list changes only through the
   * two add methods.
   */
  private final ArrayList<ChopsStateListener> stateListeners = new ArrayList<>();

  // set this to override the built-in definitions instead of loading them from the classpath.
  @Deprecated
  private ImmutableList<DlcDefinition> overrideDlcDefinitions = null;

  /**
   * The setter applies no range check, so zero or negative values are stored as given.
   */
  private int timeoutSeconds = 30;

  /**
   * Subtracted from every definition's flag set in getFilteredDlcFlags; while empty, all flags
   * pass through unchanged.
   */
  private ImmutableSet<DlcFlag> ignoredDlcFlags = ImmutableSet.of();
  private ImmutableSet<ChopsClientFlags> clientFlags = ImmutableSet.of();
  private ImmutableList<BenchmarkTestFamily> ignoredTests = ImmutableList.of();

  public ImmutableSet<DlcFlag> getIgnoredDlcFlags() {
    return ignoredDlcFlags;
  }

  public ChopsClientConfig setIgnoredDlcFlags(ImmutableSet<DlcFlag> ignoredDlcFlags) {
    this.ignoredDlcFlags = ignoredDlcFlags;
    return this;
  }

  @JsonIgnore
  public ImmutableList<ChopsStateListener> getStateListeners() {
    // A fresh copy on each call, so a caller holding the result neither sees later additions nor
    // can change the live list.
    return ImmutableList.copyOf(stateListeners);
  }

  public ChopsEnvironment getEnv() {
    return env;
  }

  public Product getProduct() {
    return productVersionKey.getProduct();
  }

  public Version getVersion() {
    return productVersionKey.getVersion();
  }

  public File getInstallDir() {
    return installDir;
  }

  public File getSideloadDir() {
    return sideloadDir;
  }

  public ChopsClientConfig setEnv(ChopsEnvironment env) {
    this.env = env;
    return this;
  }

  public ChopsClientConfig setProductVersionKey(ProductVersionKey productVersionKey) {
    // A key whose isValid is false throws IllegalArgumentException and leaves the current key in
    // place; a null key fails on the isValid call itself.
    Preconditions.checkArgument(productVersionKey.isValid());
    this.productVersionKey = productVersionKey;
    return this;
  }

  public ChopsClientConfig setInstallDir(File installDir) {
    this.installDir = installDir;
    return this;
  }

  public ChopsClientConfig setSideloadDir(File sideloadTempDir) {
    this.sideloadDir = sideloadTempDir;
    return this;
  }

  /**
   * Computed rather than stored, so Jackson leaves it out. Each definition's name becomes a key
   * mapped to NOT_DISCOVERED, and the builder's build throws IllegalArgumentException if two
   * definitions share a name.
   */
  @JsonIgnore
  public ImmutableMap<ChopsDlcToProductBindingKey, InstallState> getDlcInstallStateMap() {
    ImmutableMap.Builder<ChopsDlcToProductBindingKey, InstallState> builder =
        new ImmutableMap.Builder<ChopsDlcToProductBindingKey, InstallState>();
    for (DlcDefinition dlcDefinition : getDlcDefinitions()) {
      builder.put(new ChopsDlcToProductBindingKey(dlcDefinition.getDlcName()),
          InstallState.NOT_DISCOVERED);
    }
    return builder.build();
  }

  /**
   * Has the same keys as getDlcInstallStateMap, each paired with that definition's flags minus
   * ignoredDlcFlags; duplicate names make build throw here as well.
   */
  @JsonIgnore
  public ImmutableMap<ChopsDlcToProductBindingKey, ImmutableSet<DlcFlag>> getDlcFlags() {
    ImmutableMap.Builder<ChopsDlcToProductBindingKey, ImmutableSet<DlcFlag>> builder =
        new ImmutableMap.Builder<ChopsDlcToProductBindingKey, ImmutableSet<DlcFlag>>();
    for (DlcDefinition dlcDefinition : getDlcDefinitions()) {
      builder.put(new ChopsDlcToProductBindingKey(dlcDefinition.getDlcName()),
          getFilteredDlcFlags(dlcDefinition));
    }
    return builder.build();
  }

  private ImmutableSet<DlcFlag> getFilteredDlcFlags(DlcDefinition dlcDefinition) {
    // Sets.difference returns a live view, so it is copied into a fixed set; for example, flags
    // {A, B, C} with ignored {B} give {A, C}.
    return ImmutableSet.copyOf(Sets.difference(dlcDefinition.getFlags(), ignoredDlcFlags));
  }

  private ImmutableList<DlcDefinition> getDlcDefinitions() {
    ImmutableList<DlcDefinition> list;
    if (overrideDlcDefinitions == null) {
      // A new repository is created and queried on each call, so calling both derived maps
      // performs two lookups.
      ClasspathBenchmarkTestDefRepository repository = new ClasspathBenchmarkTestDefRepository();
      list = repository.findDlcDefinitions(getProductVersionKey());
    } else {
      list = overrideDlcDefinitions;
    }
    return list;
  }

  public ChopsClientConfig addStateListener(ChopsStateListener stateListener) {
    stateListeners.add(stateListener);
    return this;
  }

  public ChopsClientConfig addStateListenerFirst(ChopsStateListener stateListener) {
    // Inserts at index 0, ahead of every listener added earlier; after two calls, the later one
    // comes first in getStateListeners.
    stateListeners.add(0, stateListener);
    return this;
  }

  @JsonIgnore
  public ChopsProductManifestKey getChopsProductManifestKey() {
    return new ChopsProductManifestKey(productVersionKey);
  }

  public int getTimeoutSeconds() {
    return timeoutSeconds;
  }

  public void setTimeoutSeconds(int timeoutSeconds) {
    this.timeoutSeconds = timeoutSeconds;
  }

  @JsonIgnore
  public void setAllowNetUsage(boolean val) {
    env = val ? env : ChopsEnvironment.NO_NET;
  }

  public ProductVersionKey getProductVersionKey() {
    return productVersionKey;
  }

  /**
   * Passing null makes getDlcDefinitions go back to the classpath lookup.
   */
  public void setOverrideDlcDefinitions(ImmutableList<DlcDefinition> overrideDlcDefinitions) {
    this.overrideDlcDefinitions = overrideDlcDefinitions;
  }

  public ImmutableSet<ChopsClientFlags> getClientFlags() {
    return clientFlags;
  }

  public void setClientFlags(ImmutableSet<ChopsClientFlags> clientFlags) {
    this.clientFlags = clientFlags;
  }

  public void addClientFlags(ImmutableSet<ChopsClientFlags> flags) {
    // Sets.union keeps the existing flags first and collapses duplicates, then the view is frozen;
    // {X} plus {X, Y} gives {X, Y}.
    clientFlags = ImmutableSet.copyOf(Sets.union(clientFlags, flags));
  }

  public void setIgnoredTests(ImmutableList<BenchmarkTestFamily> ignoredTests) {
    this.ignoredTests = ignoredTests;
  }

  public ImmutableList<BenchmarkTestFamily> getIgnoredTests() {
    return ignoredTests;
  }

}
