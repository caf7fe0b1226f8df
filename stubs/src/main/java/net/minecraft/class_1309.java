// Stand-in for Minecraft's LivingEntity (class_1309): holds items in its hands; not the real game.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    private class_1799 mainHand = class_1799.EMPTY;

    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? mainHand : class_1799.EMPTY; }

    public void setMainHand(class_1799 stack) { mainHand = stack; }
}
