// Stand-in for Minecraft's PacketCodecs (class_9135).
package net.minecraft;

public final class class_9135 {
    public static final class_9139<class_9129, Double> field_48553 = new class_9139<>() {
        @Override
        public Double decode(class_9129 buf) {
            return buf.readDouble();
        }

        @Override
        public void encode(class_9129 buf, Double value) {
            buf.writeDouble(value);
        }
    };

    private class_9135() {
    }
}
