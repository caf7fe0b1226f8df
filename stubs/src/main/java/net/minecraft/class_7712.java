// Stand-in for Minecraft's DataConfiguration (class_7712): the enabled features (no data pack choice).
package net.minecraft;

public record class_7712(class_7699 enabledFeatures) {
    public static final class_7712 field_40260 = new class_7712(class_7701.field_40183);
}
