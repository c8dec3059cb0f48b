/* Stand-in for Google Analytics v4: builds an event hit (the parameter names of the real one). */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class EventBuilder {
		private final Map<String, String> hit = new HashMap<String, String>();

		public EventBuilder() {
			hit.put("&t", "event");
		}

		public EventBuilder setCategory(String s) {
			hit.put("&ec", s);
			return this;
		}

		public EventBuilder setAction(String s) {
			hit.put("&ea", s);
			return this;
		}

		public EventBuilder setLabel(String s) {
			hit.put("&el", s);
			return this;
		}

		public Map<String, String> build() {
			return hit;
		}
	}
}
