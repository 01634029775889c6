// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark;

import java.util.List;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfActivity;
import org.enhydra.shark.api.client.wfmodel.WfActivityIterator;

/** Activities read already; the iterator walks them. */
class WfActivityIteratorImpl implements WfActivityIterator {
	private final List<WfActivity> items;
	private int next;

	WfActivityIteratorImpl(List<WfActivity> items) {
		this.items = items;
	}

	public int how_many(SharkTransaction t) {
		return items.size();
	}

	public int how_many() {
		return items.size();
	}

	public WfActivity get_next_object(SharkTransaction t) {
		return get_next_object();
	}

	public WfActivity get_next_object() {
		return next < items.size() ? items.get(next++) : null;
	}

	public WfActivity[] get_next_n_sequence(int maxNumber) {
		int n = maxNumber <= 0 ? items.size() - next : Math.min(maxNumber, items.size() - next);
		WfActivity[] a = items.subList(next, next + n).toArray(new WfActivity[n]);
		next += n;
		return a;
	}
}
