package ixbevik.liband.mapaymentsgoogleplay;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

/** A store's billing: which managed SKUs are owned, and buying one. */
public abstract class MaPayments {

	public ArrayList<String> managed = new ArrayList<String>();
	public volatile boolean available;
	// null until the store has answered
	private volatile HashSet<String> owned;
	private final AtomicBoolean updated = new AtomicBoolean();

	/** Asks the store again for what is owned. */
	public abstract void resume();

	public abstract void purchase(String sku);

	// Both billing libraries run their own purchase screens, so no activity result is theirs.
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** True once after the owned set changed. */
	public boolean wasUpdated() {
		return updated.getAndSet(false);
	}

	/** 1 owned, 0 not owned, -1 not known yet. */
	public int has(String sku) {
		HashSet<String> o = owned;
		return o == null ? -1 : o.contains(sku) ? 1 : 0;
	}

	protected void setOwned(ArrayList<String> skus) {
		HashSet<String> o = new HashSet<String>(skus);
		o.retainAll(managed);
		if (!o.equals(owned)) {
			owned = o;
			updated.set(true);
		}
	}
}
