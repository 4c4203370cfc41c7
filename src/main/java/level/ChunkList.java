/*
 * Holds rows of Placement entries; addItem and pickRandom both use the first row whatever index is
 * passed, and addItem stores nothing until addRow has run.
 */
package level;

import math.RandomUtil;

import java.util.ArrayList;
import java.util.List;

public final class ChunkList {

	private List rows = new ArrayList();
	
	public final Placement pickRandom(int index) {
		List row = (List) rows.get(0);
		return (Placement) row.get(RandomUtil.randomInt(0, row.size()));
	}

	public final void addRow() {
		rows.add(new ArrayList());
	}

	public final void addItem(int index, Placement item) {
		if (0 >= rows.size()) {
			return;
		}
		((List) rows.get(0)).add(item);
	}

}
