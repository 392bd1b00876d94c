/*
 * Stand-in for the org.arabidopsis.ahocorasick matcher, which no repository serves. It is not that
 * library: it offers only the members the desktop web browser calls (add, prepare, search) and hands
 * the matching on to org.ahocorasick:ahocorasick. Keywords and text are bytes; they are read as
 * ISO-8859-1, one char per byte, so matching stays byte for byte.
 */
package org.arabidopsis.ahocorasick;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.ahocorasick.trie.Emit;
import org.ahocorasick.trie.Trie;

/**
 * Multi-keyword matcher: add keywords with an output each, prepare once, then search texts. A search
 * gives one result per text position where keywords end, with the outputs of those keywords.
 */
public class AhoCorasick {

	private final Map<String, Set<Object>> _outputsByKeyword = new LinkedHashMap<>();
	private Trie _trie;

	/**
	 * Adds a keyword and the output that a match of it reports. Not allowed after prepare().
	 */
	public void add(byte[] keyword, Object output) {
		if (_trie != null) {
			throw new IllegalStateException("can't add keywords after prepare()");
		}
		_outputsByKeyword.computeIfAbsent(toText(keyword), k -> new LinkedHashSet<>()).add(output);
	}

	/**
	 * Builds the automaton from the keywords added so far. An empty keyword matches nothing.
	 */
	public void prepare() {
		_trie = Trie.builder().addKeywords(_outputsByKeyword.keySet()).build();
	}

	/**
	 * Results in the order of their position in the text; the iterator is empty when no keyword is
	 * found.
	 */
	public Iterator<SearchResult> search(byte[] bytes) {
		if (_trie == null) {
			throw new IllegalStateException("can't search until prepare()");
		}
		Map<Integer, Set<Object>> outputsByEnd = new TreeMap<>();
		for (Emit emit : _trie.parseText(toText(bytes))) {
			outputsByEnd.computeIfAbsent(emit.getEnd() + 1, k -> new LinkedHashSet<>()).addAll(_outputsByKeyword.get(emit.getKeyword()));
		}
		List<SearchResult> results = new ArrayList<>(outputsByEnd.size());
		for (Set<Object> outputs : outputsByEnd.values()) {
			results.add(new SearchResult(outputs));
		}
		return results.iterator();
	}

	private static String toText(byte[] bytes) {
		return new String(bytes, StandardCharsets.ISO_8859_1);
	}
}
