// Stand-in for Minecraft: AbstractNbtNumber, the common view of the numeric NBT values.
package net.minecraft;

public interface class_2514 extends class_2520 {
    Number numberValue();

    @Override
    default class_2520 copy() {
        return this;
    }
}
