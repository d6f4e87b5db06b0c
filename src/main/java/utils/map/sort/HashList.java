/*
 * Files each added value under the key its KeySort returns. It keeps one list per key in a HashMap
 * and the keys in a separate list, and the positions in that list are the indices the getters
 * take.
 */
package utils.map.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Values grouped in lists under the key that a KeySort gives them; keys keep insertion order
 * until sorted.
 */
public class HashList<K, V> {

	private KeySort<K, V> keySort;
	private List<K> keys = new ArrayList<K>();
	private HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	public void add(V value) {
		K key = keySort.getKey(value);
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
			// A key is added to the key list only with its first value, so keys there stay unique.
			keys.add(key);
		}
		list.add(value);
	}

	public int size() {
		return keys.size();
	}

	public K getKeyIndex(int index) {
		return keys.get(index);
	}

	public List<V> getValueListIndex(int index) {
		return map.get(keys.get(index));
	}

	public V getValueIndex(int index, int valueIndex) {
		return getValueListIndex(index).get(valueIndex);
	}

	public int indexOfKey(K key) {
		return keys.indexOf(key);
	}

	public void sortKeyComparator(Comparator<K> comparator) {
		// Only the key order changes; each key's values keep the order in which they were added.
		Collections.sort(keys, comparator);
	}

}
