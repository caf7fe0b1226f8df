// Stand-in for Minecraft: NbtList. Elements may differ in type; such a list is written as a list of
// compounds, each non-compound element wrapped as {"": element}, and unwrapped again when read.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    public class_2499() {
    }

    public class_2499(List<? extends class_2520> items) {
        this.items.addAll(items);
    }

    @Override
    public class_2520 get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        return items.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        items.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        return items.remove(index);
    }

    @Override
    public byte getType() {
        return LIST;
    }

    @Override
    public class_2499 copy() {
        class_2499 copy = new class_2499();
        for (class_2520 item : items) {
            copy.items.add(item.copy());
        }
        return copy;
    }

    /** The type id written for the elements: END when empty, COMPOUND when they differ. */
    public byte elementType() {
        byte type = items.isEmpty() ? END : items.getFirst().getType();
        for (class_2520 item : items) {
            if (item.getType() != type) {
                return COMPOUND;
            }
        }
        return type;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        byte type = elementType();
        out.writeByte(type);
        out.writeInt(items.size());
        for (class_2520 item : items) {
            if (type == COMPOUND && (!(item instanceof class_2487) || isWrapper(item))) {
                class_2487 wrapper = new class_2487();
                wrapper.put("", item);
                item = wrapper;
            }
            item.write(out);
        }
    }

    /** True for a compound whose only key is "": how a list of compounds carries other elements. */
    public static boolean isWrapper(class_2520 element) {
        return element instanceof class_2487 compound && compound.size() == 1 && compound.contains("");
    }
}
