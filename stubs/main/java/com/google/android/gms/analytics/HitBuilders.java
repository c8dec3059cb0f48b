/* Stand-in for Google Analytics v4: builds an event hit. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class EventBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder setCategory(String s) {
			// Unlike this stub, the library stores these under its own hit-parameter keys.
			hit.put("category", s);
			return this;
		}

		public EventBuilder setAction(String s) {
			hit.put("action", s);
			return this;
		}

		public EventBuilder setLabel(String s) {
			hit.put("label", s);
			return this;
		}

		public Map<String, String> build() {
			return hit;
		}
	}
}
