// Stand-in for Minecraft: PersistentState, saved data that is written by PersistentStateManager when dirty.
package net.minecraft;

public abstract class class_18 {
    private boolean dirty;

    /** markDirty */
    public void method_80() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
