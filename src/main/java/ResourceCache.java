/**
 * Loads Definition records by id from an Archive and keeps them in a CacheTable, so a cached id is
 * not read again. On a miss, load reads the group and file mapped from the id, decodes the bytes,
 * caches the result and returns it; preload mode fills the cache without returning anything. reset
 * clears the static loader, and errors in load, reset and the constructor are rethrown through
 * ErrorWrapper.wrap with their arguments.
 */
final class ResourceCache {
	private Archive source;
	/**
	 * Guarded by locking on itself in load, for both the lookup and the insert.
	 */
	private CacheTable cacheTable = new CacheTable(128);
	static int hits;
	static int loadCount;
	static int slotA = 0;
	static int currentId = -1;
	static AssetLoader loader;
	static int slotB;
	static int slotC;
	private static final String[] messages;

	final Definition load(int id, boolean preload) {
		try {
			loadCount++;
			Definition cached;
			synchronized (cacheTable) {
				cached = (Definition) cacheTable.get(id, 77);
			}
			try {
				// A hit is returned even when preload is true; only a miss makes a preload call
				// return null.
				if (cached != null)
					return cached;
			} catch (RuntimeException runtimeexception) {
				throw runtimeexception;
			}
			// The lock is not held during the read and decode, so two threads that miss on the
			// same id can both load it.
			byte[] bytes = source.getData(-117, GroupMapper.groupOf(id, true), FileMapper.fileOf(id, (byte) -106));
			Definition loaded = new Definition();
			l1 : {
				ByteReader reader;
				boolean keep;
				l2 : {
					RuntimeException runtimeexception;
					try {
						// When there is no data, decoding is skipped, and the blank Definition is
						// still cached and returned.
						if (bytes == null)
							break l1;
						try {
							reader = new ByteReader(bytes);
							// keep is the inverse of preload and is passed on to decode.
							keep = !preload;
							break l2;
						} catch (RuntimeException caught) {
							runtimeexception = caught;
						}
					} catch (RuntimeException outer) {
						try {
							throw outer;
						} catch (RuntimeException rethrown) {
							runtimeexception = rethrown;
						}
					}
					throw runtimeexception;
				}
				loaded.decode(reader, keep);
			}
			synchronized (cacheTable) {
				cacheTable.put(id, 16383, loaded);
			}
			try {
				// Preload callers get null, and the decoded record lives only in the cache.
				if (preload)
					return null;
				return loaded;
			} catch (RuntimeException runtimeexception) {
				throw runtimeexception;
			}
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, new StringBuffer(messages[4]).append(id).append(',').append(preload).append(')').toString());
		}
	}

	public static void reset(int value) {
		try {
			loader = null;
			// A nonzero value recurses once with 0, which clears loader again and returns, so
			// every call ends with loader null.
			if (value == 0)
				return;
			reset(0);
		} catch (RuntimeException runtimeexception) {
			throw ErrorWrapper.wrap(runtimeexception, new StringBuffer(messages[3]).append(value).append(')').toString());
		}
	}

	ResourceCache(Config config, int index, Archive source) {
		try {
			this.source = source;
			// With no archive the constructor stops here and makes no request.
			if (this.source == null)
				return;
			// Requests the last index: for an archive whose getSize returns 10, the request is for
			// 9.
			int last = -1 + this.source.getSize(-1);
			this.source.request((byte) 27, last);
		} catch (RuntimeException runtimeexception) {
			StringBuffer stringbuffer;
			String string;
			l1 : {
				try {
					stringbuffer = new StringBuffer(messages[1]);
					// The message records only whether config and source were null, plus the
					// index.
					if (config != null) {
						string = messages[0];
						break l1;
					}
				} catch (RuntimeException rethrown) {
					throw rethrown;
				}
				string = messages[2];
			}
			StringBuffer nextBuffer;
			String nextString;
			l2 : {
				try {
					nextBuffer = stringbuffer.append(string).append(',').append(index).append(',');
					if (source != null) {
						nextString = messages[0];
						break l2;
					}
				} catch (RuntimeException rethrown) {
					throw rethrown;
				}
				nextString = messages[2];
			}
			throw ErrorWrapper.wrap(runtimeexception, nextBuffer.append(nextString).append(')').toString());
		}
	}

	static {
		messages = new String[] { (ResourceCache.decodeString(ResourceCache.decodeChars(""))), (ResourceCache.decodeString(ResourceCache.decodeChars(""))), (ResourceCache.decodeString(ResourceCache.decodeChars(""))), (ResourceCache.decodeString(ResourceCache.decodeChars(""))), (ResourceCache.decodeString(ResourceCache.decodeChars(""))) };
	}

	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 109;
		return chars;
	}

	private static String decodeString(char[] chars) {
		int length = chars.length;
		for (int index = 0; length > index; index++) {
			char[] target = chars;
			int position = index;
			char c = target[position];
			int key;
			switch (index % 5) {
			default:
				key = 109;
				break;
			case 0:
				key = 39;
				break;
			case 1:
				key = 103;
				break;
			case 2:
				key = 112;
				break;
			case 3:
				key = 29;
				break;
			}
			target[position] = (char) (c ^ key);
			continue;
		}
		return new String(chars).intern();
	}
}
