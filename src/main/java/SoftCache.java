/*
 * Holds a cached object through a soft reference, so the collector may clear it; the object is
 * handed back only when the caller passes 100, and isActive is true only for 100.
 */
import java.lang.ref.SoftReference;

final class SoftCache extends Cacheable2 {

	private SoftReference	reference;

	final Object getReference(int i) {
		try {
			if (i != 100)
				return null;
			// Returns null once the collector has cleared the referent.
			return reference.get();
		} catch (RuntimeException runtimeexception) {
			throw runtimeexception;
		}
	}

	final boolean isActive(int i) {
		try {
			if (i == 100)
				return true;
			return false;
		} catch (RuntimeException runtimeexception) {
			throw runtimeexception;
		}
	}

	SoftCache(Object obj, int i) {
		super(i);
		try {
			reference = new SoftReference(obj);
		} catch (RuntimeException runtimeexception) {
			throw runtimeexception;
		}
	}
}
