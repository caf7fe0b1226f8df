/*
 * Persists which route structure targets have been placed, as bits of one int. The int is stored
 * in a tag under "installed_mask" and read back as 0 when absent.
 */
package talvolio.mournpathroads;

import com.mojang.serialization.Codec;

import net.minecraft.class_10741;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_3218;

final class RouteStructureData extends class_18 {
	private static final Codec<RouteStructureData> CODEC = class_2487.field_25128.xmap(
			RouteStructureData::load,
			RouteStructureData::save
	);
	private static final class_10741<RouteStructureData> TYPE = new class_10741<>(
			"route_structure_data",
			RouteStructureData::new,
			CODEC,
			null
	);
	private int installedMask;

	private static RouteStructureData load(class_2487 tag) {
		RouteStructureData data = new RouteStructureData();
		data.installedMask = tag.method_68083("installed_mask", 0);
		return data;
	}

	private class_2487 save() {
		class_2487 tag = new class_2487();
		tag.method_10569("installed_mask", this.installedMask);
		return tag;
	}

	static RouteStructureData get(class_3218 level) {
		return level.method_17983().method_17924(TYPE);
	}

	boolean installed(int index) {
		// The bit index is the target's position in RouteStructureLifecycle's list. Java shifts
		// use only the low five bits, so index 32 shares bit 0.
		return (this.installedMask & 1 << index) != 0;
	}

	void markInstalled(int index) {
		this.installedMask |= 1 << index;
		this.method_80();
	}
}
