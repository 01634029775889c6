// Stand-in for the Enhydra Shark workflow engine (not rebuilt): only what PlusWorkflow calls.
package org.enhydra.shark;

import java.util.List;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfAssignment;
import org.enhydra.shark.api.client.wfmodel.WfAssignmentIterator;

/** Assignments read already; the iterator walks them. */
class WfAssignmentIteratorImpl implements WfAssignmentIterator {
	private final List<WfAssignment> items;
	private int next;

	WfAssignmentIteratorImpl(List<WfAssignment> items) {
		this.items = items;
	}

	public int how_many(SharkTransaction t) {
		return items.size();
	}

	public int how_many() {
		return items.size();
	}

	public WfAssignment get_next_object(SharkTransaction t) {
		return get_next_object();
	}

	public WfAssignment get_next_object() {
		return next < items.size() ? items.get(next++) : null;
	}

	public WfAssignment[] get_next_n_sequence(int maxNumber) {
		int n = maxNumber <= 0 ? items.size() - next : Math.min(maxNumber, items.size() - next);
		WfAssignment[] a = items.subList(next, next + n).toArray(new WfAssignment[n]);
		next += n;
		return a;
	}
}
