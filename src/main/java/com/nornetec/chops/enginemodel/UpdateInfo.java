/*
 * Describes one planned change for a DLC bound to a product: the binding, the kind of change, the
 * installed and target versions, classifier tags and parent bindings. Fields are final and use
 * Guava immutable collections. Equality and hashing cover every field except parents. The target
 * DLC key is derived from the binding name and the target version rather than stored.
 */
package com.nornetec.chops.enginemodel;

import com.nornetec.arielle.model.Version;
import com.nornetec.chops.values.ChopsDlcKey;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

@Immutable
public class UpdateInfo {

    @Nonnull
    private final ChopsDlcToProductBindingKey productDlc;
    @Nonnull
    private final UpdateType updateType;
    @Nonnull
    private final Version currentlyInstalledVersion;
    @Nonnull
    private final Version targetDlcVersion;
    @Nonnull
    private final ImmutableSet<UpdateClassifier> classifiers;
    @Nonnull
    private final ImmutableCollection<ChopsDlcToProductBindingKey> parents;

    /**
     * Arguments are stored as given, without copying or null checks; targetVersion becomes
     * targetDlcVersion.
     */
    public UpdateInfo(ChopsDlcToProductBindingKey productDlc,
                      UpdateType updateType,
                      Version currentlyInstalledVersion,
                      Version targetVersion,
                      ImmutableSet<UpdateClassifier> classifiers,
                      @Nonnull ImmutableCollection<ChopsDlcToProductBindingKey> parents) {
        this.productDlc = productDlc;
        this.updateType = updateType;
        this.currentlyInstalledVersion = currentlyInstalledVersion;
        this.targetDlcVersion = targetVersion;
        this.classifiers = classifiers;
        this.parents = parents;
    }

    public Version getCurrentlyInstalledVersion() {
        return currentlyInstalledVersion;
    }

    public ChopsDlcToProductBindingKey getProductDlc() {
        return productDlc;
    }

    public UpdateType getUpdateType() {
        return updateType;
    }

    /**
     * Being sideloadable is not a field of its own: it is the presence of the SIDELOADABLE
     * classifier in the set.
     */
    public boolean isSideloadable() {
        return classifiers.contains(UpdateClassifier.SIDELOADABLE);
    }

    /**
     * Follows the update type, so UPDATE_CHAINED reports true and UPDATE reports false.
     */
    public boolean isChained() {
        return updateType.isChained();
    }

    /**
     * getClass() rather than instanceof means a subclass instance never equals this class. Parents
     * are ignored here and in hashCode, keeping the two consistent, so infos that differ only in
     * parent bindings compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        UpdateInfo that = (UpdateInfo) o;

        return classifiers.equals(that.classifiers) &&
                currentlyInstalledVersion.equals(that.currentlyInstalledVersion) &&
                productDlc.equals(that.productDlc) &&
                targetDlcVersion.equals(that.targetDlcVersion) &&
                updateType == that.updateType;

    }

    @Override
    public int hashCode() {
        int result = productDlc.hashCode();
        result = 31 * result + updateType.hashCode();
        result = 31 * result + currentlyInstalledVersion.hashCode();
        result = 31 * result + classifiers.hashCode();
        result = 31 * result + targetDlcVersion.hashCode();
        return result;
    }

    /**
     * Produces binding name, type, installed version and target version, as in "X - <type> - 1.0
     * -> 2.0". The classifiers follow, joined by ", " inside brackets, and that bracket part is
     * left out when the set is empty.
     */
    @Override
    public String toString() {
        StringBuilder report = new StringBuilder();
        report.append(productDlc.getName());
        report.append(" - ");
        report.append(updateType);
        report.append(" - ");
        report.append(currentlyInstalledVersion);
        report.append(" -> ");
        report.append(targetDlcVersion);
        if (classifiers.size() > 0) {
            report.append(" (");
            report.append(Joiner.on(", ").join(classifiers));
            report.append(")");
        }
        return report.toString();
    }

    /**
     * A new key is built on every call from the binding's name and the target version.
     */
    public ChopsDlcKey getTargetDlcKey() {
        return new ChopsDlcKey(productDlc.getName(), targetDlcVersion);
    }

    public ImmutableSet<UpdateClassifier> getClassifiers() {
        return classifiers;
    }

    public Version getTargetDlcVersion() {
        return targetDlcVersion;
    }

    public ImmutableCollection<ChopsDlcToProductBindingKey> getParents() {
        return parents;
    }
}
