/*
 * Gathers product and DLC manifests, sideload packages and installed DLC keys found during
 * discovery, and turns them into per-DLC UpdateInfo decisions. Callers fill it with the store
 * methods. storeManifest(ChopsVersions) stores every product manifest together with its known DLC
 * manifests. Sideloaded packages add both manifests and a DlcSideloadInfo entry. getUpdateInfo
 * then compares the DLC version bound in the current product manifest, directly or through a
 * chain, with the installed version, and picks NEW, UPDATE, ROLLBACK, NO_UPDATE, UNINSTALL or
 * UNKNOWN. The state sits in sorted tree collections that Jackson fills through the annotated
 * constructor. Lookups of missing manifests throw RuntimeException, except for the current product
 * key, which gets a dummy manifest.
 */
package com.nornetec.chops.enginemodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.nornetec.arielle.model.Version;
import com.nornetec.chops.model.ChopsDlcManifest;
import com.nornetec.chops.model.ChopsProductManifest;
import com.nornetec.chops.model.ChopsVersions;
import com.nornetec.chops.model.DisembodiedChunk;
import com.nornetec.chops.util.ManifestUtil;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.nornetec.chops.values.ChopsProductManifestKey;
import com.nornetec.chops.values.ChopsVersionsKey;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interesting stuff discovered in information sources.
 *
 */
public class DiscoveryResult {

  private static final Logger log = LoggerFactory.getLogger(DiscoveryResult.class);

  /**
   * Target product version for every update decision in this class, and the only product key for
   * which getManifest builds a dummy instead of throwing.
   */
  final ChopsProductManifestKey currentProductManifestKey;
  /**
   * Installed DLC keys, each holding a name and a version. Version lookups match by name only and
   * take the first match in tree order.
   */
  final TreeSet<ChopsDlcKey> currentlyInstalledDlcs;
  /**
   * Sorted by key; getProductVersions depends on this ordering to take a version range with
   * subMap.
   */
  final TreeMap<ChopsProductManifestKey, ChopsProductManifest> discoveredProductManifests;
  final TreeMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> discoveredDlcManifests;
  /**
   * Keyed by the exact DLC key, version included, so a DLC counts as sideloadable only for the
   * version its package carries.
   */
  final TreeMap<ChopsDlcKey, DlcSideloadInfo> sideloadables;
  /**
   * Only stored, serialized and reported by toString; the update logic here never reads it.
   */
  boolean offline;

  /**
   * Creates a dummy discovery result that knows nothing of the current product.
   */
  public DiscoveryResult() {
    // Nothing is discovered yet. Lookups for this key fall back to the dummy manifest that
    // getManifest builds, unless a manifest with that key is stored later.
    this(ChopsProductManifestKey.UNKNOWN);
  }

  public DiscoveryResult(ChopsProductManifestKey currentProductManifestKey) {
    this(
        currentProductManifestKey,
        new TreeSet<>(),
        new TreeMap<>(),
        new TreeMap<>(),
        new TreeMap<>(),
        false);
  }

  /**
   * Used by Jackson. The given collections are kept as they are, not copied, so the store methods
   * later change the caller's instances.
   */
  @JsonCreator
  public DiscoveryResult(
      @JsonProperty("currentProductManifestKey")
          ChopsProductManifestKey currentProductManifestKey,
      @JsonProperty("currentlyInstalledDlcs") TreeSet<ChopsDlcKey> currentlyInstalledDlcs,
      @JsonProperty("discoveredProductManifests")
          TreeMap<ChopsProductManifestKey, ChopsProductManifest> discoveredProductManifests,
      @JsonProperty("discoveredDlcManifests")
          TreeMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> discoveredDlcManifests,
      @JsonProperty("sideloadables")
          TreeMap<ChopsDlcKey, DlcSideloadInfo> sideloadables,
      @JsonProperty("offline") boolean offline) {
    this.currentProductManifestKey = currentProductManifestKey;
    this.currentlyInstalledDlcs = currentlyInstalledDlcs;
    this.discoveredProductManifests = discoveredProductManifests;
    this.discoveredDlcManifests = discoveredDlcManifests;
    this.sideloadables = sideloadables;
    this.offline = offline;
  }

  @JsonIgnore
  public ImmutableMap<ChopsDlcToProductBindingKey, UpdateInfo> getUpdateInfos() {
    // Covers the current product's bindings plus every installed DLC, and keeps all update types.
    return getUpdateInfos(
        getCurrentProductManifestKey(),
        getInterestingDlcs(),
        ImmutableSet.copyOf(UpdateType.values())
    );
  }

  public ImmutableMultimap<ChopsDlcToProductBindingKey, ChopsDlcToProductBindingKey> getChainedDlcParentMap() {
    // Goes through getCurrentProductManifest, so it uses the dummy manifest when the current
    // product has none stored.
    return getCurrentProductManifest().getChainedDlcParentMap();
  }

  @JsonIgnore
  public ImmutableMap<ChopsDlcToProductBindingKey, UpdateInfo> getAllUpdateInfos() {
    // Covers every DLC with a stored manifest, including ones the current product neither binds
    // nor has installed. The target is still the current product, so those usually come out as
    // UNKNOWN.
    return getUpdateInfos(
        getCurrentProductManifestKey(),
        getAllKnownDlcs(),
        ImmutableSet.copyOf(UpdateType.values())
    );
  }

  @JsonIgnore
  public ImmutableMap<ChopsDlcToProductBindingKey, UpdateInfo> getCurrentProductUpdateInfos(
      ImmutableSet<UpdateType> updateTypes) {
    return getUpdateInfos(
        getCurrentProductManifestKey(),
        getInterestingDlcs(),
        updateTypes
    );
  }

  @JsonIgnore
  public ImmutableMap<ChopsDlcToProductBindingKey, UpdateInfo> getCurrentProductUpdateInfos(
      UpdateType updateType) {
    // Same as the set overload, restricted to one type; e.g. passing NEW keeps only DLCs that are
    // bound but not installed.
    return getUpdateInfos(
        getCurrentProductManifestKey(),
        getInterestingDlcs(),
        ImmutableSet.of(updateType)
    );
  }

  @JsonIgnore
  public UpdateInfo getCurrentProductUpdateInfo(ChopsDlcToProductBindingKey productDlc) {
    ChopsProductManifestKey targetProductVersion = getCurrentProductManifestKey();
    return getUpdateInfo(
        targetProductVersion,
        productDlc
    );
  }

  public boolean isOffline() {
    return offline;
  }

  public void setOffline(boolean offline) {
    this.offline = offline;
  }

  @JsonIgnore
  public ChopsVersionsKey productVersionsManifestKey() {
    // Only the product part of the current key is used, so all versions of a product share one
    // versions manifest key.
    return new ChopsVersionsKey(currentProductManifestKey.getProduct());
  }

  @JsonIgnore
  public void storeCurrentlyInstalledDlcs(ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> currentlyInstalledDlcs) {
    // Records the keys as installed and stores their manifests, so both the installed-version
    // lookup and getManifest(ChopsDlcKey) can find them.
    this.currentlyInstalledDlcs.addAll(currentlyInstalledDlcs.keySet());
    storeDlcManifests(currentlyInstalledDlcs);
  }

  @JsonIgnore
  public void storeManifests(Iterable<ChopsDlcManifest<DisembodiedChunk>> dlcManifests) {
    // The iterable is turned into a map keyed by DLC key before storing.
    storeDlcManifests(ManifestUtil.toMapFilteringDupes(dlcManifests));
  }

  @JsonIgnore
  public void storeManifest(ChopsVersions  productVersionsManifest) {
    // All product manifests are stored first so the current one can be looked up. If it is absent,
    // nothing more is stored.
    storeProductManifests(productVersionsManifest.getManifestsMap());
    if (isCurrrentProductManifestValid()) {
      ChopsProductManifest productManifest = getCurrentProductManifest();
      storeManifest(productManifest);
    }
  }

  @JsonIgnore
  public void storeManifest(ChopsProductManifest manifest) {
    // Replaces any manifest stored under the same key; the manifest's own DLC list is then stored
    // too, overwriting same-key entries.
    discoveredProductManifests.put(manifest.getKey(), manifest);
    storeDlcManifests(manifest.getAllKnownDlcs());
  }

  @JsonIgnore
  public void storeManifest(ChopsDlcManifest<DisembodiedChunk> manifest) {
    // Later stores win for a repeated key.
    discoveredDlcManifests.put(manifest.getKey(), manifest);
  }

  @JsonIgnore
  public void storeDlcManifests(Map<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> manifests) {
    for (ChopsDlcManifest<DisembodiedChunk> manifest : manifests.values()) {
      storeManifest(manifest);
    }
  }

  @JsonIgnore
  public void storeProductManifests(Map<ChopsProductManifestKey, ChopsProductManifest> manifests) {
    for (ChopsProductManifest manifest : manifests.values()) {
      storeManifest(manifest);
    }
  }

  @JsonIgnore
  public void storeManifestFromSideloadable(SideLoadablePackage sideloadable) {

    // The product manifest goes in first, together with its DLC list. The package's own DLC
    // manifest is stored last, at the end, so it replaces any same-key entry from that list.
    storeManifest(sideloadable.getProductManifest());

    // Keyed by the package's DLC key, which is what isSideloadable later checks against the target
    // version.
    sideloadables.put(
        sideloadable.getDlcManifest().getKey(),
        new DlcSideloadInfo(
            sideloadable.getOuterZipFileLocation(),
            sideloadable.getInnerZipEntryName()
        )
    );

    storeManifest(sideloadable.getDlcManifest());
  }

  private ImmutableMap<ChopsDlcToProductBindingKey, UpdateInfo> getUpdateInfos(
      ChopsProductManifestKey targetProductVersion,
      Collection<ChopsDlcToProductBindingKey> dlcBindings,
      ImmutableSet<UpdateType> updateTypes
  ) {
    ImmutableMap.Builder<ChopsDlcToProductBindingKey, UpdateInfo> builder = new ImmutableMap.Builder<>();
    for (ChopsDlcToProductBindingKey dlcBindingKey : dlcBindings) {
      UpdateInfo updateInfo = getUpdateInfo(targetProductVersion, dlcBindingKey);
      // A null set turns filtering off; the public callers here always pass a non-null set.
      if (updateTypes == null || updateTypes.contains(updateInfo.getUpdateType())) {
        // The callers pass sets, so no binding key repeats; a repeated key would make
        // ImmutableMap.Builder.build throw.
        builder.put(dlcBindingKey, updateInfo);
      }
    }
    return builder.build();
  }

  /**
   * The update info is the result of all the engine discovery. It tells the engine what to
   * do to a single DLC.
   * @param productDlcKey product/dlc pair to describe. Note that there may not actually be a product DLC with the
   *                      given name from the given product. The returned update info still contains useful data.
   * @return UpdateInfo for the given product/dlc pair. Will never return null.
   */
  @JsonIgnore
  public UpdateInfo getUpdateInfo(
      ChopsDlcToProductBindingKey productDlcKey
  ) {
    return getUpdateInfo(getCurrentProductManifestKey(), productDlcKey);
  }

  @JsonIgnore
  private UpdateInfo getUpdateInfo(
      ChopsProductManifestKey targetProductVersion,
      ChopsDlcToProductBindingKey dlcBindingKey
  ) {

    // An invalid (default) Version means "absent": not bound in the target, or not installed.
    final Version dlcVerInTarget = getBoundDlcVersion(targetProductVersion, dlcBindingKey);
    final Version dlcVerInSource = getCurrentlyInstalledDlcVersion(dlcBindingKey);

    final boolean chained;
    final boolean sideloadable;
    final ImmutableSet<UpdateClassifier> classifiers;

    {
      ImmutableSet.Builder<UpdateClassifier> classifiersBuilder = new ImmutableSet.Builder<>();
      // Sideload and chain checks need a target version; without one both stay false.
      if (dlcVerInTarget.isValid()) {
        // Builds the exact DLC key at the target version, e.g. name plus target 1.3, so a package
        // stored for 1.2 would not count.
        sideloadable = isSideloadable(new ChopsDlcKey(dlcBindingKey.getName(), dlcVerInTarget));
        // A valid target version that is not directly bound must have come from the chained lookup
        // in getBoundDlcVersion.
        chained = !isDirectlyBoundDlc(targetProductVersion, dlcBindingKey);
      } else {
        sideloadable = false;
        chained = false;
      }
      if (sideloadable) {
        classifiersBuilder.add(UpdateClassifier.SIDELOADABLE);
      }
      classifiers = Sets.immutableEnumSet(classifiersBuilder.build());
    }

    ImmutableCollection<ChopsDlcToProductBindingKey> parents;
    if (chained) {
      // Parents are looked up only for chained DLCs; the others get an empty list.
      parents = getChainedDlcParents(targetProductVersion, dlcBindingKey);
    } else {
      parents = ImmutableList.of();
    }

    // Decision table, for example: installed and target equal gives NO_UPDATE. Installed above
    // target, as Version.isGreaterThan decides, gives ROLLBACK; otherwise UPDATE. Installed with
    // no target gives UNINSTALL or UNKNOWN. Not installed with a target gives NEW; with neither it
    // gives UNKNOWN.
    if (dlcVerInSource.isValid()) {
      if (dlcVerInTarget.isValid()) { // upgrading, or rolling back?

        if (dlcVerInSource.equals(dlcVerInTarget)) {
          return new UpdateInfo(
              dlcBindingKey,
              UpdateType.NO_UPDATE.setChained(chained),
              dlcVerInSource,
              dlcVerInTarget,
              classifiers,
              parents
          );
        }

        if (dlcVerInSource.isGreaterThan(dlcVerInTarget)) {
          return new UpdateInfo(
              dlcBindingKey,
              UpdateType.ROLLBACK.setChained(chained),
              dlcVerInSource,
              dlcVerInTarget,
              classifiers,
              parents
          );
        }

        return new UpdateInfo(
            dlcBindingKey,
            UpdateType.UPDATE.setChained(chained),
            dlcVerInSource,
            dlcVerInTarget,
            classifiers,
            parents
        );
      } else { // uninstall (DLC not in target) or unknown (current product manifest not available)

        // Every caller in this class passes the current product key as the target. A DLC missing
        // from a discovered manifest is therefore a real removal. With only the dummy manifest,
        // the missing binding tells nothing, so the result is UNKNOWN instead of uninstalling.
        if (isCurrrentProductManifestValid()) {
          return new UpdateInfo(
              dlcBindingKey,
              UpdateType.UNINSTALL.setChained(chained),
              dlcVerInSource,
              dlcVerInTarget,
              classifiers,
              parents
          );
        } else {
          return new UpdateInfo(
              dlcBindingKey,
              UpdateType.UNKNOWN.setChained(chained),
              dlcVerInSource,
              dlcVerInTarget,
              classifiers,
              parents
          );
        }
      }

    } else { // new installation or unknown (DLC not installed and not in target)
      if (dlcVerInTarget.isValid()) {
        return new UpdateInfo(
            dlcBindingKey,
            UpdateType.NEW.setChained(chained),
            dlcVerInSource,
            dlcVerInTarget,
            classifiers,
            parents
        );
      } else {
        // Reached, for example, by getAllUpdateInfos for a DLC known only from a stored manifest
        // that the current product does not bind.
        return new UpdateInfo(
            dlcBindingKey,
            UpdateType.UNKNOWN.setChained(chained),
            dlcVerInSource,
            dlcVerInTarget,
            classifiers,
            parents
        );
      }
    }

  }

  public ImmutableCollection<ChopsDlcToProductBindingKey> getChainedDlcParents(
      ChopsProductManifestKey targetProductVersion,
      ChopsDlcToProductBindingKey dlcBindingKey
  ) {
    ChopsProductManifest prodManifest = getManifest(targetProductVersion);
    // Throws for a product key with no stored manifest unless it is the current one. An unknown
    // binding key gives an empty collection from the multimap.
    return prodManifest.getChainedDlcParentMap().get(dlcBindingKey);
  }

  @JsonIgnore
  private Version getBoundDlcVersion(
      ChopsProductManifestKey productKey,
      ChopsDlcToProductBindingKey productDlcBindingKey
  ) {
    // A direct binding wins; the chained lookup runs only when there is none.
    Version currentDlcVersion = getDirectlyBoundDlcVersion(productKey, productDlcBindingKey);
    if (!currentDlcVersion.isValid()) {
      currentDlcVersion = getChainedDlcVersion(productKey, productDlcBindingKey);
    }
    return currentDlcVersion;
  }

  private Version getChainedDlcVersion(
      ChopsProductManifestKey productKey,
      ChopsDlcToProductBindingKey productDlcBindingKey
  ) {
    ChopsDlcManifest<DisembodiedChunk> chainedManifest = getManifest(productKey).getChainedDlc(productDlcBindingKey);
    // No chained manifest maps to an invalid Version, which getUpdateInfo treats as "not in
    // target".
    return chainedManifest == null ? new Version() : chainedManifest.getVersion();
  }

  @JsonIgnore
  private boolean isDirectlyBoundDlc(
      ChopsProductManifestKey productKey,
      ChopsDlcToProductBindingKey productDlcBindingKey
  ) {
    ChopsProductManifest prodManifest = getManifest(productKey);
    return prodManifest.getDlc(productDlcBindingKey) != null;
  }

  @JsonIgnore
  private Version getDirectlyBoundDlcVersion(
      ChopsProductManifestKey productKey,
      ChopsDlcToProductBindingKey productDlcBindingKey
  ) {
    ChopsProductManifest prodManifest = getManifest(productKey);
    ChopsDlcManifest<DisembodiedChunk> currentDlc = prodManifest.getDlc(productDlcBindingKey);
    return currentDlc == null ? new Version() : currentDlc.getVersion();
  }

  @JsonIgnore
  private Version getCurrentlyInstalledDlcVersion(ChopsDlcToProductBindingKey productDlc) {
    // Matches by name alone, whatever the version or product in the binding key. If several
    // versions of one name are installed, the first in TreeSet order is returned.
    for (ChopsDlcKey installedKey : currentlyInstalledDlcs) {
      if (productDlc.getName().equals(installedKey.getName())) {
        return installedKey.getVersion();
      }
    }
    return new Version();
  }

  public TreeSet<ChopsDlcKey> getCurrentlyInstalledDlcs() {
    return currentlyInstalledDlcs;
  }

  public ChopsProductManifestKey getCurrentProductManifestKey() {
    return currentProductManifestKey;
  }

  @JsonIgnore
  public ChopsProductManifest getCurrentProductManifest() {
    // Never returns null: a dummy manifest stands in when the current product has none stored.
    return getManifest(currentProductManifestKey);
  }

  public boolean isCurrrentProductManifestValid() {
    // Decides between UNINSTALL and UNKNOWN in getUpdateInfo.
    return discoveredProductManifests.containsKey(currentProductManifestKey);
  }

  @JsonIgnore
  public ChopsProductManifest getManifest(ChopsProductManifestKey productKey) {

    ChopsProductManifest manifest;

    // The dummy is not stored, so every call builds a new one, and isCurrrentProductManifestValid
    // stays false.
    if (!discoveredProductManifests.containsKey(productKey)) {
      if (productKey.equals(currentProductManifestKey)) {
        log.info("No valid manifest for current product version. Generating a dummy. {}.", currentProductManifestKey);
        manifest =  new ChopsProductManifest(currentProductManifestKey);
      } else {
        // Only non-current product keys can fail here, e.g. getProductVersions keys taken from the
        // stored map never do.
        throw new RuntimeException("No product manifest info for " + productKey);
      }
    } else {
      manifest = discoveredProductManifests.get(productKey);
    }

    return manifest;
  }

  @JsonIgnore
  public ChopsDlcManifest<DisembodiedChunk> getManifest(ChopsDlcKey dlcKey) {
    if (!discoveredDlcManifests.containsKey(dlcKey)) {
      throw new RuntimeException("No dlc manifest info for " + dlcKey);
    }
    return discoveredDlcManifests.get(dlcKey);
  }

  @JsonIgnore
  public DlcSideloadInfo getSideloadableInfo(ChopsDlcKey dlcKey) {
    if (!sideloadables.containsKey(dlcKey)) {
      throw new RuntimeException("No sideloadable info for " + dlcKey);
    }
    return sideloadables.get(dlcKey);
  }

  @JsonIgnore
  public boolean isSideloadable(ChopsDlcKey dlcKey) {
    return sideloadables.containsKey(dlcKey);
  }

  @JsonIgnore
  public boolean isSideloadable(Iterable<ChopsDlcKey> chain) {
    for (ChopsDlcKey key : chain) {
      if (!isSideloadable(key)) {
        return false;
      }
    }
    return true;
  }

  @JsonIgnore
  public Set<ChopsDlcToProductBindingKey> getInterestingDlcs() {
    // A live, unmodifiable view. A binding both in the manifest and installed appears once, and
    // changes to currentlyInstalledDlcs show up in it.
    return Sets.union(
        getCurrentProductManifest().getBindingKeys(),
        getCurrentlyInstalledProductDlcs());
  }

  /**
   * Converts every stored DLC key to its binding key; equal binding keys are added once by the set
   * builder.
   */
  private ImmutableSet<ChopsDlcToProductBindingKey> getAllKnownDlcs() {
    ImmutableSet.Builder<ChopsDlcToProductBindingKey> builder = new ImmutableSet.Builder<>();
    for (ChopsDlcKey key : discoveredDlcManifests.keySet()) {
      builder.add(key.getChopsDlcToProductBindingKey());
    }
    return builder.build();
  }

  @JsonIgnore
  private Set<ChopsDlcToProductBindingKey> getCurrentlyInstalledProductDlcs() {
    ImmutableSet.Builder<ChopsDlcToProductBindingKey> builder = new ImmutableSet.Builder<>();
    for (ChopsDlcKey key : currentlyInstalledDlcs) {
      builder.add(key.getChopsDlcToProductBindingKey());
    }
    return builder.build();
  }

  @JsonIgnore
  public ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> getDlcChain(ChopsDlcKey dlcKey) {
    ChopsDlcManifest<DisembodiedChunk> rootManifest = getManifest(dlcKey);
    ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> map = ImmutableMap.of(dlcKey, rootManifest);
    for (ChopsDlcKey key : rootManifest.getChainedDlcs()) {
      if (!key.equals(dlcKey)) {
        map = ManifestUtil.toMapFilteringDupes(Iterables.concat(map.values(), getDlcChain(key).values()));
      }
    }
    return map;
  }

  @JsonIgnore
  public ImmutableList<ChopsProductManifestKey> getProductVersions() {
    ChopsProductManifestKey productManifestKey = getCurrentProductManifestKey();
    return getProductVersions(productManifestKey);
  }

  @JsonIgnore
  public ImmutableList<ChopsProductManifestKey> getProductVersions(ChopsProductManifestKey productManifestKey) {
    // Relies on the map's key order: keys from minVersion inclusive up to maxVersion exclusive,
    // returned in ascending order.
    return ImmutableList.copyOf(
        discoveredProductManifests.subMap(productManifestKey.minVersion(), productManifestKey.maxVersion()).keySet()
    );
  }

  @JsonIgnore
  public ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> getManifestsForKeys(Collection<ChopsDlcKey> dlcKeys) {
    ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder = new ImmutableMap.Builder<>();
    for (ChopsDlcKey key : dlcKeys) {
      // Throws if any key has no stored manifest. A key listed twice makes build() throw because
      // map keys must be unique.
      builder.put(key, getManifest(key));
    }
    return builder.build();
  }

  @JsonIgnore
  public ImmutableList<ChopsDlcManifest<DisembodiedChunk>> getManifestsForKeysAsList(Collection<ChopsDlcKey> dlcKeys) {
    ImmutableList.Builder<ChopsDlcManifest<DisembodiedChunk>> builder = new ImmutableList.Builder<>();
    for (ChopsDlcKey key : dlcKeys) {
      // Unlike getManifestsForKeys, keeps duplicates and the input order.
      builder.add(getManifest(key));
    }
    return builder.build();
  }

  @JsonIgnore
  public ImmutableMap<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> getManifests(
      Collection<UpdateInfo> updateInfos) {
    ImmutableMap.Builder<ChopsDlcKey, ChopsDlcManifest<DisembodiedChunk>> builder = new ImmutableMap.Builder<>();
    for (UpdateInfo info : updateInfos) {
      // Uses the target version's key, so the result holds the manifests to install, not the
      // installed ones.
      ChopsDlcKey dlcKey = info.getTargetDlcKey();
      builder.put(dlcKey, getManifest(dlcKey));
    }
    return builder.build();
  }

  @JsonIgnore
  public static ImmutableList<ChopsDlcKey> getTargetDlcKeys(Collection<UpdateInfo> updateInfos) {
    ImmutableList.Builder<ChopsDlcKey> builder = new ImmutableList.Builder<>();
    for (UpdateInfo info : updateInfos) {
      builder.add(info.getTargetDlcKey());
    }
    return builder.build();
  }

  public ChopsDlcManifest<DisembodiedChunk> getTargetManifest(UpdateInfo updateInfo) {
    return getManifest(updateInfo.getTargetDlcKey());
  }

  public Set<ChopsDlcKey> getAllDiscoveredDlcManifestKeys() {
    // A live view: manifests stored later appear in it.
    return discoveredDlcManifests.keySet();
  }

  @Override public String toString() {

    StringBuilder report = new StringBuilder();

    // Runs the full update computation on each call, so printing can be costly with many DLCs.
    for (UpdateInfo updateInfo : getUpdateInfos().values()) {
      report.append(" ");
      report.append(updateInfo.toString());
      report.append("\n");
    }

    return MoreObjects.toStringHelper(this)
                     .add("currentProductManifestKey", currentProductManifestKey)
                     .add("offline", offline)
                     .add("currentlyInstalledDlcs", currentlyInstalledDlcs)
                     .add("discoveredProductManifests", discoveredProductManifests.size())
                     .add("sideloadables", sideloadables.keySet())
                     .add("discoveredDlcManifests", discoveredDlcManifests.size())
                     .toString() + "\n" + report;
  }

  /**
   * Removes only the first installed key with a matching binding. Returning right after the
   * removal means the TreeSet is never iterated after it changes.
   */
  public boolean setNotIntalled(ChopsDlcToProductBindingKey notIntalled) {
    for( ChopsDlcKey currentlyInstalledDlc : currentlyInstalledDlcs ) {
      if (currentlyInstalledDlc.getChopsDlcToProductBindingKey().equals(notIntalled)) {
        currentlyInstalledDlcs.remove(currentlyInstalledDlc);
        return true;
      }
    }
    return false;
  }
  
  public boolean setInstalled(ChopsDlcToProductBindingKey installed) {
    // Only a DLC bound directly to the current product can be marked installed; the version added
    // is the one that manifest carries.
    ChopsDlcManifest<DisembodiedChunk> manifest = getCurrentProductManifest().getDlc(installed);
    if (manifest == null) {
      return false;
    } else {
      currentlyInstalledDlcs.add(manifest.getKey());
      return true;
    }
  }
}
