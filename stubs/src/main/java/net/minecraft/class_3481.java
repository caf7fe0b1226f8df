// Stand-in for Minecraft's BlockTags (class_3481): the tags the mods read; membership is set in class_2246.
package net.minecraft;

/**
 * Holds only these few block tags, each a bare key in the minecraft namespace.
 */
public final class class_3481 {
    public static final class_6862<class_2248> field_15475 = tag("logs");
    public static final class_6862<class_2248> field_15503 = tag("leaves");
    public static final class_6862<class_2248> field_33757 = tag("features_cannot_replace");
    public static final class_6862<class_2248> field_17754 = tag("portals");
    public static final class_6862<class_2248> field_21780 = tag("wither_immune");
    public static final class_6862<class_2248> field_15471 = tag("beds");
    public static final class_6862<class_2248> field_15495 = tag("doors");
    public static final class_6862<class_2248> field_16443 = tag("wall_signs");

    private class_3481() {}

    private static class_6862<class_2248> tag(String path) { return new class_6862<>(class_2960.method_60655("minecraft", path)); }
}
