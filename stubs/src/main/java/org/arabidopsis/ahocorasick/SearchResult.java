/*
 * Stand-in for the org.arabidopsis.ahocorasick search result (see AhoCorasick in this package): the
 * outputs of the keywords that end at one position of the searched bytes.
 */
package org.arabidopsis.ahocorasick;

import java.util.Set;

public class SearchResult {

	private final Set<Object> _outputs;

	SearchResult(Set<Object> outputs) {
		_outputs = outputs;
	}

	public Set<Object> getOutputs() {
		return _outputs;
	}
}
