package utils.map.sort;

/**
 * Gives the key under which a HashList files a value.
 */
public interface KeySort<K, V> {

	public K getKey(V value);

}
