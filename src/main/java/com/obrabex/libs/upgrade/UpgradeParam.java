package com.obrabex.libs.upgrade;

/**
 * What an upgrade check compares: the running version name against the lowest supported and the
 * highest released one (dotted numbers such as "2.1.9"), plus the package URL and the change
 * notes. Upgrade type: 0 = forced (below lowest), 1 = optional (below highest), 2 = none.
 */
public class UpgradeParam {
    static final int TYPE_FORCED = 0;
    static final int TYPE_OPTIONAL = 1;
    static final int TYPE_NONE = 2;

    private String currentVersionName;
    private String lowestVersionName;
    private String highestVersionName;
    private String apkUrl;
    private String upgradeDetail;

    public UpgradeParam(String currentVersionName, String lowestVersionName, String highestVersionName,
            String apkUrl, String upgradeDetail) {
        this.currentVersionName = currentVersionName;
        this.lowestVersionName = lowestVersionName;
        this.highestVersionName = highestVersionName;
        this.apkUrl = apkUrl;
        this.upgradeDetail = upgradeDetail;
    }

    public int getUpgradeType() {
        if (compare(currentVersionName, lowestVersionName) < 0) {
            return TYPE_FORCED;
        }
        if (compare(currentVersionName, highestVersionName) < 0) {
            return TYPE_OPTIONAL;
        }
        return TYPE_NONE;
    }

    public String getCurrentVersionName() {
        return currentVersionName;
    }

    public String getHighestVersionName() {
        return highestVersionName;
    }

    public String getUpgradeDetail() {
        return upgradeDetail;
    }

    String getApkUrl() {
        return apkUrl;
    }

    /**
     * Compares dotted versions part by part as numbers: "2.1.10" > "2.1.9"; a missing or
     * non-numeric part counts as 0.
     */
    static int compare(String a, String b) {
        String[] pa = a == null ? new String[0] : a.trim().split("\\.");
        String[] pb = b == null ? new String[0] : b.trim().split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? number(pa[i]) : 0;
            int vb = i < pb.length ? number(pb[i]) : 0;
            if (va != vb) {
                return va < vb ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
