/*
 * Identifies a DLC manifest by name, version and special mode, and maps it to its encoded/JSON
 * string, storage folder, manifest file name and package file name. The encoded form is the name,
 * an underscore, then the version in file-name form, and the @JsonCreator string constructor
 * splits it back. The special mode is not part of that string, so it always comes back as NONE.
 */
package com.nornetec.chops.values;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.nornetec.arielle.model.Version;
import com.nornetec.arielle.util.VersionNumberUtil;
import com.nornetec.chops.constants.ChopsConstants;
import com.nornetec.chops.types.ChopsManifestKeyType;
import com.google.common.base.CharMatcher;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.ComparisonChain;

import java.util.Iterator;
import java.util.Locale;

public final class ChopsDlcKey implements ChopsManifestKey<ChopsDlcKey>, Comparable<ChopsDlcKey> {
  /**
   * Built by the private constructor, so it skips the checks that the public constructors run.
   */
  public static final ChopsDlcKey UNKNOWN_INSTANCE = new ChopsDlcKey();
  
  /**
   * Matches every character that is not an ASCII letter or digit.
   */
  private static final CharMatcher matchNonAsciiDigitsAndLetters = CharMatcher.ascii()
      .and(CharMatcher.javaLetterOrDigit()).negate();

  private final String name;
  private final Version version;
  private final SpecialMode specialMode;

  public ChopsDlcKey(ChopsDlcKey modeKey, Version version) {
    this(modeKey.name, version, modeKey.specialMode);
  }

  public ChopsDlcKey(String name, Version version, SpecialMode specialMode) {
    super();
    Preconditions.checkNotNull(name);
    Preconditions.checkNotNull(version);
    Preconditions.checkArgument(version.isValid(), "Chops DLC Key requires a valid version");
    this.name = name;
    this.version = version;
    this.specialMode = specialMode;
    // Only an empty name can still fail here, because the version was checked just above.
    if (!isValid()) {
      throw new IllegalArgumentException("Trying to construct invalid ChopsDlcKey " + this);
    }
  }

  private ChopsDlcKey() {
    name = "UNKNOWN_DLC_NAME";
    version = new Version();
    specialMode = SpecialMode.NONE;
  }

  @JsonCreator
  public ChopsDlcKey(String input) {
    super();
    Iterable<String> parts = Splitter.on("_").split(input);
    Iterator<String> iterator = parts.iterator();

    // The name is the text before the first '_' and the version is everything after it, so later
    // underscores stay in the version: "foo_1_2" gives name "foo" and version string "1_2". Input
    // with no '_' keeps the whole input as the name with a default Version, and this constructor
    // does not call isValid.
    this.name = iterator.next();
    if (iterator.hasNext()) {
      String versionString = input.substring(name.length() + 1);
      this.version = new Version(VersionNumberUtil.normalizedVersionNumberFromFileName(versionString));
    } else {
      this.version = new Version();
    }
    this.specialMode = SpecialMode.NONE;
  }

  public ChopsDlcKey(String dlc, Version version) {
    this(dlc, version, SpecialMode.NONE);
  }
  
  public boolean isValid() {
    return version.isValid() && name.length() > 0;
  }

  /**
   * encodedDlckey is used whole as the name, not split; the version and mode come from
   * manifestKey.
   */
  public ChopsDlcKey(ChopsDlcKey manifestKey, String encodedDlckey) {
    this(encodedDlckey, manifestKey.getVersion(), manifestKey.specialMode);
  }

  @Override
  @JsonValue
  public String toEncodedValue() {
    // Round-trips through the string constructor only when the name contains no '_', because
    // parsing splits at the first one.
    return name + "_" + VersionNumberUtil.normalizeVersionNumberToFileName(version.toString());
  }

  @JsonIgnore
  public String getName() {
    return name;
  }

  @JsonIgnore
  public Version getVersion() {
    return version;
  }

  @Override
  public int compareTo(ChopsDlcKey that) {
    // Orders by name, then version, then mode in declaration order (NONE first), over the same
    // fields as equals and hashCode.
    return ComparisonChain.start().compare(this.name, that.name)
        .compare(this.version, that.version).compare(this.specialMode, that.specialMode).result();
  }

  @Override
  public String toFolder() {
    // Every version of one DLC shares this folder, and ChopsDlcToProductBindingKey builds the same
    // path from the same name.
    return "dlcmanifests" + ChopsConstants.FILE_SEPARATOR + this.toDlcFolderPrefix() + this.getName();
  }
  
  private String toDlcFolderPrefix() {
      return getType().getLowerCaseName() + "-";
  }

  @Override
  public ChopsManifestKeyType getType() {
    return ChopsManifestKeyType.DLC;
  }

  @JsonIgnore
  public ChopsDlcToProductBindingKey getChopsDlcToProductBindingKey() {
    return new ChopsDlcToProductBindingKey(this.getName());
  }

  @Override
  public String toFileName() {
    return toEncodedValue() + ".manifest";
  }
  
  @Override
  public String toString() {
    return "DlcKey{" + name + " ver " + version.getWithoutExtraZeroes()
        + (specialMode != SpecialMode.NONE ? " " + specialMode : "") + "}";
  }

  public String getFilePackageName() {
    // For example "My DLC!" lower-cases to "my dlc!" and becomes "my-dlc": edge runs are dropped
    // and inner runs collapse to one '-'.
    String lc = name.toLowerCase(Locale.ROOT);
    // Mangle the name so that only ASCII letters and digits remain, separated by '-'.
    String mangledName = matchNonAsciiDigitsAndLetters.trimAndCollapseFrom(lc, '-');
    return mangledName + "-" + this.getVersion().getPackageFileString();
  }

  @Override
  public SpecialMode getSpecialMode() {
    return specialMode;
  }

  @Override
  public ChopsDlcKey parseEncoded(String encoded) {
    return new ChopsDlcKey(encoded);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ChopsDlcKey)) return false;

    ChopsDlcKey that = (ChopsDlcKey) o;

    if (name != null ? !name.equals(that.name) : that.name != null) return false;
    if (specialMode != that.specialMode) return false;
    return !(version != null ? !version.equals(that.version) : that.version != null);

  }

  @Override
  public int hashCode() {
    int result = name != null ? name.hashCode() : 0;
    result = 31 * result + (version != null ? version.hashCode() : 0);
    result = 31 * result + (specialMode != null ? specialMode.hashCode() : 0);
    return result;
  }
}
